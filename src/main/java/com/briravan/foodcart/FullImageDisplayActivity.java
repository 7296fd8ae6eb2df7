/*
 * showFullScreenImage puts the picture's URL in the IMAGE_URL extra and starts this screen with a
 * fade. onCreate reads the URL back and has Glide load it into iv_full_image, with the toolbar
 * reduced to its back arrow.
 */
package com.briravan.foodcart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;
import com.bumptech.glide.Glide;

/**
 * Shows one picture (a product's full-size image) on the whole screen; back closes it.
 */
public class FullImageDisplayActivity extends BackNavigation {

    private static final String TAG = "FULL_IMAGE_DISPLAY";
    /**
     * Extra key shared by showFullScreenImage and onCreate. It is private, so showFullScreenImage
     * is the only way for other classes to pass a URL in.
     */
    private static final String IMAGE_URL = "IMAGE_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        toolbar.findViewById(R.id.ll_img).setVisibility(View.GONE);
        ImageUtil.changeImageColorToWhite(this, (ImageView) toolbar.findViewById(R.id.iv_back));
        toolbar.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // fitCenter scales the whole image to fit inside the view while keeping its aspect ratio.
        Glide.with(this).load(getIntent().getStringExtra(IMAGE_URL)).fitCenter().into((ImageView) findViewById(R.id.iv_full_image));
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    public static void showFullScreenImage(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, FullImageDisplayActivity.class);
        intent.putExtra(IMAGE_URL, imageUrl);
        activity.startActivity(intent);
        // Replaces the default opening transition of the started screen.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
