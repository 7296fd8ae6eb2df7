/*
 * Displays the configured terms-and-conditions text in a WebView built at runtime, followed by up
 * to three policy links whose URLs come from the config. onCreate reads ConfigUtil, fills the
 * toolbar through initToolbar, loads the WebView into the ll_web_view container, and then fills
 * each link TextView that has a non-empty URL. startPolicyActivity opens the screen with a
 * bottom-enter animation, and the overridden finish plays the matching exit on any path that calls
 * finish.
 */
package com.briravan.foodcart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class PolicyActivity extends BackNavigation {
    LinearLayout ll_policy_paragraph;
    ConfigUtil configUtil;
    private static final String TAG = "POLICY_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long start_time = LoggingWithTime.startTime();

        configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();

        setContentView(R.layout.activity_policy);

        // toolbar is not declared in this class, so it comes from BackNavigation and must already
        // be set when initToolbar runs.
        initToolbar(configUtil.getPolicyTitle());

        ll_policy_paragraph = ((LinearLayout) findViewById(R.id.ll_web_view));
        WebView web_view = new WebView(this);
        WebSettings settings = web_view.getSettings();
        web_view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultFontSize(13);
        // The WebView uses a hardware layer on KitKat and above and a software layer on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        String content = "";
        // The two-argument fromHtml exists from API 24 (N), so older devices use the
        // single-argument form. The WebView then loads the string form of the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content = String.valueOf(android.text.Html.fromHtml("<![CDATA[<body style=\"text-align:justify;color:#222222; \">" + configUtil.getTermsAndConditionsText() + "</body>]]>", Html.FROM_HTML_MODE_LEGACY));
        }else {
            content = String.valueOf(android.text.Html.fromHtml("<![CDATA[<body style=\"text-align:justify;color:#222222; \">" + configUtil.getTermsAndConditionsText() + "</body>]]>"));
        }
        // With a null base URL, the content is loaded as UTF-8 HTML before the WebView is added to
        // the container.
        web_view.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        ll_policy_paragraph.addView(web_view);

        // Each link is filled only when its URL is non-null and non-empty, otherwise the TextView
        // keeps its layout text. LinkMovementMethod lets the anchor that Html.fromHtml produces
        // respond to taps.
        if (configUtil.getVianddPolocyUrl1() != null && !configUtil.getVianddPolocyUrl1().isEmpty()) {
            TextView policy_link_client = (TextView)findViewById(R.id.policy_link1);
            policy_link_client.setClickable(true);
            policy_link_client.setMovementMethod(LinkMovementMethod.getInstance());
            String client_link = "<a href= "+configUtil.getVianddPolocyUrl1()+" > Privacy Policy </a>";
            policy_link_client.setText(Html.fromHtml(client_link));
        }

        if (configUtil.getVianddPolocyUrl2() != null && !configUtil.getVianddPolocyUrl2().isEmpty()) {
            TextView policy_link_viandd = (TextView)findViewById(R.id.policy_link2);
            policy_link_viandd.setClickable(true);
            policy_link_viandd.setMovementMethod(LinkMovementMethod.getInstance());
            String viand_link = "<a href= "+ configUtil.getVianddPolocyUrl2() +" > EULA Policy </a>";
            policy_link_viandd.setText(Html.fromHtml(viand_link));
        }

        if (configUtil.getVianddPolocyUrl3() != null && !configUtil.getVianddPolocyUrl3().isEmpty()) {
            TextView policy_link_others = (TextView)findViewById(R.id.policy_link3);
            policy_link_others.setClickable(true);
            policy_link_others.setMovementMethod(LinkMovementMethod.getInstance());
            // The label of the third link is built from the app_name string resource.
            String other_link = "<a href = "+configUtil.getVianddPolocyUrl3()+">"+getResources().getString(R.string.app_name) + " Policy</a>";
            policy_link_others.setText(Html.fromHtml(other_link));
        }

        LoggingWithTime.getRunDurnation(TAG, "onCreate", start_time);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        long start_time = LoggingWithTime.startTime();

        // The home item closes the screen through finish(), so the exit animation runs; every
        // other item goes to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();

                LoggingWithTime.getRunDurnation(TAG, "onOptionsItemSelected", start_time);
                return true;

            default:

                LoggingWithTime.getRunDurnation(TAG, "onOptionsItemSelected", start_time);
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every call plays fade_in and bottom_exit after super.finish(), the counterpart of the
     * bottom_enter set by startPolicyActivity.
     */
    @Override
    public void finish() {

        long start_time = LoggingWithTime.startTime();

        super.finish();

        overridePendingTransition(R.anim.fade_in, R.anim.bottom_exit);

        LoggingWithTime.getRunDurnation(TAG, "finish", start_time);
    }

    /**
     * Hides the image slot and the description, tints the back arrow white, shows an empty title
     * for null or empty input, and sends taps on the back area to onBackPressed.
     */
    public void initToolbar(String str_title) {

        long start_time = LoggingWithTime.startTime();

        toolbar.findViewById(R.id.ll_img).setVisibility(View.GONE);
        toolbar.findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
        LinearLayout ll_back =  (LinearLayout)toolbar.findViewById(R.id.ll_back);
        ImageView iv_back = (ImageView)toolbar.findViewById(R.id.iv_back);
        TextView tv_title = (TextView)toolbar.findViewById(R.id.tv_title);

        ImageUtil.changeImageColorToWhite(this, iv_back);

        if (str_title != null && !str_title.isEmpty()) {
            tv_title.setText(str_title);
        } else {
            tv_title.setText("");
        }

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LoggingWithTime.getRunDurnation(TAG, "initToolbar", start_time);
    }

    /**
     * Starts the screen without asking for a result; the entering animation is set on the calling
     * activity right after startActivity.
     */
    public static void startPolicyActivity(Activity activity) {

        long start_time = LoggingWithTime.startTime();

        Intent i = new Intent(activity, PolicyActivity.class);
        activity.startActivity(i);

        activity.overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);

        LoggingWithTime.getRunDurnation(TAG, "startPolicyActivity", start_time);
    }
}
