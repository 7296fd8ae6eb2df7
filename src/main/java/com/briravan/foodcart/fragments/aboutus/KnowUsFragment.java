/*
 * Builds the about page. The host AboutActivity is captured in onCreate. onCreateView wires up to
 * three store phone rows, the version text, a share row and a logo link, and onActivityCreated
 * adds a WebView that renders configured HTML. Phone numbers come from the store selected in
 * CatalogueSingleton: a row is hidden when its number is null or empty, and the whole contact
 * block is hidden when all three rows are. Tapping a number goes through makeCall, which asks for
 * the call permission when needed and otherwise hands the call to the activity.
 */
package com.briravan.foodcart.fragments.aboutus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravan.foodcart.AboutActivity;
import com.briravan.foodcart.NavigationDrawer;
import com.briravan.foodcart.R;
import com.briravan.foodcart.SplashActivity;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class KnowUsFragment extends Fragment{

	private static final String TAG="KNOWUS_FRAGMENT";
	LinearLayout ll_know_us_paragraph;
	TextView tv_version_no;
	CardView crd_photo;
	CardView crd_video;
    ConfigUtil configUtil;
    /**
     * Set from getActivity in onCreate; the cast fails with ClassCastException if the host is not
     * an AboutActivity, and both makeCall and the WebView need it.
     */
    AboutActivity activity;

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		long startTime = LoggingWithTime.startTime();
		super.onCreate(savedInstanceState);
		this.activity=(AboutActivity)getActivity();
		LoggingWithTime.getRunDurnation(TAG,"onCreate",startTime);
        // Config is read once here and used later by the logo click handler and for the WebView
        // content.
        configUtil=ConfigSingleton.getConfigSingleton().getConfigUtil();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		long startTime = LoggingWithTime.startTime();
		final View view = inflater.inflate(R.layout.fragment_know_us, container, false);
		ll_know_us_paragraph=(LinearLayout)view.findViewById(R.id.ll_web_view);
		tv_version_no=(TextView)view.findViewById(R.id.version_no);
		crd_photo=(CardView)view.findViewById(R.id.photo_Card);
		crd_video=(CardView)view.findViewById(R.id.video_Card);

		ll_phone_number_one = (LinearLayout) view.findViewById(R.id.ll_knowsus_phone_number_one);
		ll_phone_number_two = (LinearLayout) view.findViewById(R.id.ll_knowsus_phone_number_two);
		ll_phone_number_three = (LinearLayout) view.findViewById(R.id.ll_knowsus_phone_number_three);

		tv_phone_no_1 = (TextView) view.findViewById(R.id.tv_knows_us_phone_no_1);
		tv_phone_no_2 = (TextView) view.findViewById(R.id.tv_knows_us_phone_no_2);
		tv_phone_no_3 = (TextView) view.findViewById(R.id.tv_knows_us_phone_no_3);
		// Becomes true when any of the three numbers is shown; if it stays false, the whole
		// contact section is hidden. For example, a store with a main number, an empty first
		// alternate and a null second one shows only row one and keeps the section.
		boolean show_contact_us_layout = false;
		// May be null when no store is selected; each check below tests it before reading a
		// number, so a null store hides every row.
		final Store store= CatalogueSingleton.getCatalogueSingleton().getSelectedStore();
		if(store!=null&&store.getPhoneNo()!=null&&!store.getPhoneNo().isEmpty()){
			tv_phone_no_1.setText(store.getPhoneNo());
			// The listener reads the number again from the captured store at click time rather
			// than from the text view.
			ll_phone_number_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeCall(store.getPhoneNo());
				}
			});
			show_contact_us_layout = true;
		} else {
			ll_phone_number_one.setVisibility(View.GONE);
		}

		if(store!=null&&store.getAltPhoneNo1()!=null&&!store.getAltPhoneNo1().isEmpty()){
			tv_phone_no_2.setText(store.getAltPhoneNo1());
			ll_phone_number_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeCall(store.getAltPhoneNo1());
				}
			});
			show_contact_us_layout = true;
		} else {
			ll_phone_number_two.setVisibility(View.GONE);
		}

		if(store!=null&&store.getAltPhoneNo2()!=null&&!store.getAltPhoneNo2().isEmpty()){
			tv_phone_no_3.setText(store.getAltPhoneNo2());
			ll_phone_number_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeCall(store.getAltPhoneNo2());
				}
			});
			show_contact_us_layout = true;
		} else {
			ll_phone_number_three.setVisibility(View.GONE);
		}

		if (!show_contact_us_layout) {
			view.findViewById(R.id.ll_contact_us).setVisibility(View.GONE);
		}

		// Shows the static version string kept by SplashActivity.
		tv_version_no.setText(SplashActivity.version_no);
		RelativeLayout rl_share_layout = (RelativeLayout)view.findViewById(R.id.rl_share_layout);
		rl_share_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationDrawer.shareThisApp(getActivity());
			}
		});
		ImageView vianddLogo = (ImageView)view.findViewById(R.id.img_splash);
		vianddLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// startActivity throws ActivityNotFoundException if no installed app handles the
				// parsed URI.
				i.setData(Uri.parse(configUtil.getVianddUrl()));
				startActivity(i);
			}
		});

		LoggingWithTime.getRunDurnation(TAG,"onCreateView",startTime);
        return view;
    }
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		long startTime = LoggingWithTime.startTime();
		super.onActivityCreated(savedInstanceState);
		// The WebView is built in code with the activity as context and added to the placeholder
		// layout at the end, so ll_know_us_paragraph must already be set by onCreateView.
		WebView webView = new WebView(activity);
		WebSettings ws = webView.getSettings();
		webView.setBackgroundColor(Color.parseColor("#F3F3F3"));
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDefaultFontSize(13);
		// Hardware layer from KitKat up, software layer on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		String knowUsHtml;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			// The markup is passed through Html.fromHtml and then turned back into a String. The
			// CDATA section keeps it whole, so the WebView is given the same HTML.
			knowUsHtml = String.valueOf(Html.fromHtml("<![CDATA[<body style=\"text-align:justify;color:#222222; \">"
					+ configUtil.getKnowUsContent() + "</body>]]>",Html.FROM_HTML_MODE_LEGACY));

		}else {
			// The same markup goes through the older single-argument fromHtml, used before Android
			// N.
			knowUsHtml = String.valueOf(Html.fromHtml("<![CDATA[<body style=\"text-align:justify;color:#222222; \">"
					+ configUtil.getKnowUsContent() + "</body>]]>"));
		}
		// With a null base URL, relative links in the content resolve against about:blank.
		webView.loadDataWithBaseURL(null, knowUsHtml, "text/html","utf-8", null);
		ll_know_us_paragraph.addView(webView);
		LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Declared after the methods but assigned in onCreateView; the click listeners and visibility
	 * changes there depend on them.
	 */
	LinearLayout ll_phone_number_one, ll_phone_number_two, ll_phone_number_three;
	TextView tv_phone_no_1, tv_phone_no_2, tv_phone_no_3;

	private void makeCall(String mobileNo){
		long startTime = LoggingWithTime.startTime();
		// The number is stored on the activity before the permission check, so it is recorded even
		// when the call must wait for the permission dialog.
		activity.setSelectedPhoneNumber(mobileNo);
		// The runtime permission is checked only on Android M and later; on older versions the
		// call goes straight to the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Requested through the fragment with RequestCodes.PERMISSIONS_REQUEST_PHONE_CALL, so
			// the result arrives tagged with that code.
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, RequestCodes.PERMISSIONS_REQUEST_PHONE_CALL);
		} else {
			activity.makeCall(mobileNo);
		}
		LoggingWithTime.getRunDurnation(TAG,"makeCall",startTime);
	}
}
