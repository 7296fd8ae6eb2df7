/*
 * Shows the configured terms text in a WebView that is added to a container. Up to three policy
 * links are set, each only when its configured URL is non-empty. startTermsActivity opens the
 * screen with the bottom-enter animation, finish applies the same pair on exit, and each step's
 * duration is logged through LoggingWithTime.
 */
package com.briravan.foodcart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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

public class TermsAndConditions extends BackNavigation {


    private static final String TAG = "TERMS_CONDITIONS";
    ConfigUtil configUtil;
    LinearLayout ll_policy_paragraph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTimeStamp = LoggingWithTime.startTime();
        setContentView(R.layout.activity_terms_and_conditions);

        configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
        initToolbar(configUtil.getTermsAndConditionsTitle());
        ll_policy_paragraph = (LinearLayout) findViewById(R.id.ll_web_view);

        // Created in code and added to ll_web_view below, not declared in the layout.
        WebView web_view_content = new WebView(this);
        WebSettings webviewsetting = web_view_content.getSettings();

        web_view_content.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // LOAD_NO_CACHE loads content fresh each time instead of using the cache.
        webviewsetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webviewsetting.setDefaultFontSize(13);

        // Hardware layer on KitKat and later, software layer on older releases.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            web_view_content.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            web_view_content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        String content;

        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY is used from Android N on, and the
        // one-argument form before that; both get the same wrapped text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            content = String.valueOf(Html.fromHtml("<![CDATA[<body style=\"text-align:justify;color:#222222; \">"+ configUtil.getTermsAndConditionsText()+"</body>]]>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            content = String.valueOf(Html.fromHtml("<![CDATA[<body style=\"text-align:justify;color:#222222; \">"+ configUtil.getTermsAndConditionsText()+"</body>]]>"));
        }

        // The result of fromHtml has been converted to a String before loadDataWithBaseURL receives
        // it as text/html in UTF-8.
        web_view_content.loadDataWithBaseURL(null, content ,"text/html", "utf-8", null);
        ll_policy_paragraph.addView(web_view_content);

        // Each URL getter must return non-null, since isEmpty is called on it. The URL goes into
        // href without quotes, so it must hold no spaces or '>'.
        if (!configUtil.getVianddPolocyUrl1().isEmpty()) {
            TextView terms_link_client = (TextView) findViewById(R.id.terms_link1);
            terms_link_client.setClickable(true);
            // LinkMovementMethod is what lets a tap on the anchor span open its link.
            terms_link_client.setMovementMethod(LinkMovementMethod.getInstance());
            String text_client = "<a href= " + configUtil.getVianddPolocyUrl1() + " > Privacy Policy </a>";
            terms_link_client.setText(Html.fromHtml(text_client));
        }

        if (!configUtil.getVianddPolocyUrl2().isEmpty()) {
            TextView terms_link_viandd = (TextView) findViewById(R.id.terms_link2);
            terms_link_viandd.setClickable(true);
            terms_link_viandd.setMovementMethod(LinkMovementMethod.getInstance());
            String text_viandd = "<a href= " + configUtil.getVianddPolocyUrl2() + " > EULA Policy </a>";
            terms_link_viandd.setText(Html.fromHtml(text_viandd));
        }

        if (!configUtil.getVianddPolocyUrl3().isEmpty()) {
            TextView terms_link_others = (TextView) findViewById(R.id.terms_link3);

            terms_link_others.setClickable(true);
            terms_link_others.setMovementMethod(LinkMovementMethod.getInstance());
            // The third link's label comes from the app_name string resource instead of fixed
            // text.
            String text_others = "<a href = " + configUtil.getVianddPolocyUrl3() + ">" + getResources().getString(R.string.app_name) + " Policy</a>";
            terms_link_others.setText(Html.fromHtml(text_others));
        }
        LoggingWithTime.getRunDurnation(TAG,"onCreate",startTimeStamp);
    }

    /**
     * overridePendingTransition is called right after super.finish so the exit uses the
     * bottom-enter and fade-out animation pair.
     */
    @Override
    public void finish() {
        super.finish();
        long startTimeStamp = LoggingWithTime.startTime();
        overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG,"finish",startTimeStamp);
    }

    /**
     * Hides the toolbar's image and description. A null or empty title shows blank, the back arrow
     * is tinted white, and tapping the back area acts like the back button.
     */
    public void initToolbar(String str_title) {
        long startTimeStamp = LoggingWithTime.startTime();
        toolbar.findViewById(R.id.ll_img).setVisibility(View.GONE);
        toolbar.findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
        LinearLayout ll_back = (LinearLayout) toolbar.findViewById(R.id.ll_back);
        ImageView iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) toolbar.findViewById(R.id.tv_title);

        ImageUtil.changeImageColorToWhite(this,iv_back);
        if (str_title != null && !str_title.isEmpty()) {
            tv_title.setText(str_title);
        } else {
            tv_title.setText("");
        }
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsAndConditions.this.onBackPressed();
            }
        });
        LoggingWithTime.getRunDurnation(TAG,"initToolbar",startTimeStamp);
    }
    /**
     * Entry point for opening this screen; the transition is applied on the calling activity.
     */
    public static void startTermsActivity(Activity activity) {
        long startTimeStamp = LoggingWithTime.startTime();
        activity.startActivity(new Intent(activity, TermsAndConditions.class));
        activity.overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG,"startTermsActivity",startTimeStamp);
    }
}
