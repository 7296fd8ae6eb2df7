/*
 * Tints an ImageView with a color resource, either a fixed primary-dark or white, or any resource
 * id the caller passes, by applying it as the view's color filter.
 */
package com.briravan.foodcart.util;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.briravan.foodcart.R;

public class ImageUtil {

    public static void changeImageColorToPrimary(Context context, ImageView icon) {
        // Context.getColor exists from API 23; older devices read the color through
        // Resources.getColor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            icon.setColorFilter(context.getColor(R.color.primary_dark));
        } else {
            icon.setColorFilter(context.getResources().getColor(R.color.primary_dark));
        }
    }

    public static void changeImageColorToWhite(Context context, ImageView icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            icon.setColorFilter(context.getColor(R.color.whitecolor));
        } else {
            icon.setColorFilter(context.getResources().getColor(R.color.whitecolor));
        }
    }

    /**
     * colorCode is a color resource id, not a packed color value; it is resolved through the
     * context before tinting.
     */
    public static void changeImageColor(Context context, ImageView icon, int colorCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            icon.setColorFilter(context.getColor(colorCode));
        } else {
            icon.setColorFilter(context.getResources().getColor(colorCode));
        }
    }
}
