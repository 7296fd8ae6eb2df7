/*
 * Builds the app's modal dialogs and the phone-call helper. Most builders follow the same steps:
 * create a Dialog whose back press dismisses it, drop the title bar, inflate a layout, widen the
 * window to full width and centre it, fill in the texts, wire the buttons, then call show().
 * Caller-supplied listeners run on the positive buttons before the dialog is dismissed. The
 * phone-number dialog routes every tap through makeCall, which checks the call permission before
 * starting the call intent. The feedback dialog validates the ratings, fills the order's FeedBack
 * and submits it in the background.
 */
package com.briravan.foodcart.util.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.OrderAdapter;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.SubmitFeedback;
import com.briravan.foodcart.dto.FeedBack;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.fragments.catelog.CustomizationFragment;

public class Dialogs {

    /**
     * Builds a non-cancelable dialog whose only way out is the back key. Back dismisses the dialog
     * and forwards the press to the activity. The button opens the configured app URL in a viewer
     * and does not dismiss the dialog, so the dialog is still up when the user returns.
     */
    public static void createForcedUpdateDialog(final Activity context, String message) {
        final Dialog dialog = new Dialog(context) {
            @Override
            public void onBackPressed() {
                this.dismiss();
                context.onBackPressed();
            }
        };
        dialog.setCancelable(false);
        // requestWindowFeature has to run before setContentView; Android throws if it is requested
        // after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        // Copying the current window attributes first keeps the window's other settings, so only
        // the size and gravity change when setAttributes applies them.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        final TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_title.setText(context.getString(R.string.app_update_title));
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(message);
        Button button = (Button) dialog.findViewById(R.id.dialog_ok);
        button.setText(context.getString(R.string.btn_update));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(ConfigSingleton.getConfigSingleton().getConfigUtil().getAppUrl()));
                context.startActivity(browserIntent);
            }

        });
        dialog.show();
    }

    /**
     * Only hands the product to CustomizationFragment to start a new customization.
     */
    public static void createCustomizableDialog(MainActivity activity,
                                         final StoreProduct product) {
        CustomizationFragment.createFragment(activity, product);
    }

    /**
     * Reopens an existing customization, identified by its product key, through
     * CustomizationFragment.
     */
    public static void createCustomizableDialog(MainActivity activity,
                                                     final String product_key) {
        CustomizationFragment.createEditCustomizationFragment(activity, product_key);
    }

    /**
     * Builds a two-button prompt. The left button (id dialog_ok) is relabelled as cancel and only
     * dismisses. The right button shows positiveButtonResId and runs onPositiveClick before
     * dismissing, so the callback runs while the dialog is still open.
     */
    public static void createViewCartDialog(final Activity activity,
                                            String message, int positiveButtonResId,
                                            final View.OnClickListener onPositiveClick) {
        final Dialog dialog = new Dialog(activity) {
            @Override
            public void onBackPressed() {
                this.dismiss();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_with_two_buttons);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // The title and divider are set INVISIBLE rather than GONE, so they still take up their
        // space in the layout.
        View tv_title = dialog.findViewById(R.id.dialog_title);
        tv_title.setVisibility(View.INVISIBLE);
        View hr_line = dialog.findViewById(R.id.ll_hr_line);
        hr_line.setVisibility(View.INVISIBLE);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(message);
        Button cancel_button = (Button) dialog.findViewById(R.id.dialog_ok);
        cancel_button.setText(activity.getString(R.string.btn_cancel));
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button button_view_cart = (Button) dialog.findViewById(R.id.dialog_continue);
        button_view_cart.setText(activity.getString(positiveButtonResId));
        button_view_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClick.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same layout and button wiring as createViewCartDialog, but with a fixed
     * revoke-offer message and a continue label.
     */
    public static void createRevokeOffersDialog(final Activity activity,
                                                final View.OnClickListener continue_click_listener) {
        final Dialog dialog = new Dialog(activity) {
            @Override
            public void onBackPressed() {
                this.dismiss();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_with_two_buttons);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        View tv_title = dialog.findViewById(R.id.dialog_title);
        tv_title.setVisibility(View.INVISIBLE);
        View hr_line = dialog.findViewById(R.id.ll_hr_line);
        hr_line.setVisibility(View.INVISIBLE);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(activity.getString(R.string.dialog_revoke_offer_message));
        Button cancel_button = (Button) dialog.findViewById(R.id.dialog_ok);
        cancel_button.setText(activity.getString(R.string.btn_cancel));
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button button_continue = (Button) dialog.findViewById(R.id.dialog_continue);
        button_continue.setText(activity.getString(R.string.btn_continue));
        button_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_click_listener.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * If neither alternate number is set, calls the main number directly and builds no dialog.
     * Otherwise it lists the main number plus each non-empty alternate. Empty alternates are
     * hidden with GONE, and tapping a number calls it and dismisses the dialog.
     */
    public static void getPhoneNumberDialogue(final Context context, final Store store) {
        String altphone1, altphone2;
        boolean createDialog = true;
        altphone1 = store.getAltPhoneNo1();
        altphone2 = store.getAltPhoneNo2();

        if ((altphone1 == null || altphone1.isEmpty()) && (altphone2 == null || altphone2.isEmpty())) {
            createDialog = false;
            makeCall(context, store.getPhoneNo());
        }
        if (createDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(R.layout.phone_number_layout);
            builder.setTitle("Choose one ");
            final AlertDialog dialog = builder.create();
            // Shows the AlertDialog before looking up its views, because its content, including
            // the custom layout, is only installed when it is first shown. Until then findViewById
            // would return null.
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            TextView tv_phone_no_1 = (TextView) dialog.findViewById(R.id.tv_phone_number1);
            TextView tv_phone_no_2 = (TextView) dialog.findViewById(R.id.tv_phone_number2);
            TextView tv_phone_no_3 = (TextView) dialog.findViewById(R.id.tv_phone_number3);

            tv_phone_no_1.setText(store.getPhoneNo());
            altphone1 = store.getAltPhoneNo1();
            if (altphone1 != null && !altphone1.isEmpty()) {
                tv_phone_no_2.setText(store.getAltPhoneNo1());
            } else {
                tv_phone_no_2.setVisibility(View.GONE);
            }
            altphone2 = store.getAltPhoneNo2();
            if (altphone2 != null && !altphone2.isEmpty()) {
                tv_phone_no_3.setText(store.getAltPhoneNo2());
            } else {
                tv_phone_no_3.setVisibility(View.GONE);
            }

            tv_phone_no_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeCall(context, store.getPhoneNo());
                    dialog.dismiss();
                }
            });
            tv_phone_no_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeCall(context, store.getAltPhoneNo1());
                    dialog.dismiss();
                }
            });
            tv_phone_no_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeCall(context, store.getAltPhoneNo2());
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the tel-style URI by formatting the number into the phone_number string resource.
     * ACTION_CALL dials without asking the user and needs CALL_PHONE. Without that permission the
     * method only shows a toast and does not request it.
     */
    public static void makeCall(Context context, String phoneNumber) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {
            String number = String.format(context.getString(R.string.phone_number), phoneNumber);
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(number));
            context.startActivity(callIntent);
        } else {
            Toast.makeText(context, context.getString(R.string.call_permission_needed),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a non-cancelable notice. The continue button only dismisses it, while the back key
     * dismisses it and also forwards the press to the activity.
     */
    public static void createOrderDineDialog(final Activity context) {
        final Dialog dialog = new Dialog(context) {
            @Override
            public void onBackPressed() {
                this.dismiss();
                context.onBackPressed();
            }
        };
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        final TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_title.setText(R.string.btn_checkout);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(R.string.checkout_warn_process);
        Button button = (Button) dialog.findViewById(R.id.dialog_ok);
        button.setText(context.getString(R.string.btn_continue));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void createOrderFeedbackDialog(final Activity activity, final Order order,
                                                  final OrderAdapter orderAdapter) {
        final Dialog dialog_feedback = new Dialog(activity) {
            @Override
            public void onBackPressed() {
                this.dismiss();
            }
        };
        dialog_feedback.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_feedback.setContentView(R.layout.dialog_feedback);
        // These layout parameters are applied only just before show, further down.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog_feedback.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        // If the order has no FeedBack, a new one is attached to it here, so the order keeps that
        // object even if the dialog is closed without submitting.
        FeedBack feedBack;
        if (order.getComment() == null){
            feedBack = new FeedBack();
            order.setComment(feedBack);
        } else{
            feedBack = order.getComment();
        }
        final EditText editText = (EditText) dialog_feedback.findViewById(R.id.et_feedback_comment);
        final RatingBar appRatingBar = (RatingBar) dialog_feedback
                .findViewById(R.id.app_rating_bar);
        final RatingBar foodRatingBar = (RatingBar) dialog_feedback
                .findViewById(R.id.food_rating_bar);
        final RatingBar serviceRatingBar = (RatingBar) dialog_feedback
                .findViewById(R.id.service_rating_bar);
        Button submitFeedback = (Button) dialog_feedback.findViewById(R.id.dialog_ok);
        final FeedBack back = feedBack;
        submitFeedback.setOnClickListener(new com.briravan.foodcart.util.OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Each rating is truncated to an int, so a half star below one counts as 0 and
                // fails the first check.
                int appRating = (int) appRatingBar.getRating();
                int foodRating = (int) foodRatingBar.getRating();
                int serviceRating = (int) serviceRatingBar.getRating();
                String initComment = editText.getText().toString();
                String comment = editText.getText().toString().trim();
                // The checks run in order. Any zero rating fails first. Next, a comment is
                // required unless all three ratings are above 2. Last, a comment of only
                // whitespace is rejected. For example, ratings 5, 5, 2 with an empty comment give
                // the second message, and 5, 5, 5 with "  " gives the third.
                if (appRating==0 || foodRating==0 || serviceRating==0){
                    Toast.makeText(activity, activity.getResources().
                            getString(R.string.feedback_error_message_1), Toast.LENGTH_SHORT).show();
                } else if (!(appRating>2 && foodRating>2 && serviceRating>2) && comment.isEmpty()) {
                    Toast.makeText(activity, activity.getResources()
                            .getString(R.string.feedback_error_message_2), Toast.LENGTH_SHORT).show();
                } else if (!initComment.isEmpty() && comment.isEmpty()) {
                    Toast.makeText(activity, activity.getResources()
                            .getString(R.string.feedback_error_message_3), Toast.LENGTH_SHORT).show();
                } else {
                    // The shared FeedBack is changed only after validation passes, so a rejected
                    // attempt leaves earlier values in place.
                    back.setAppRating(appRating);
                    back.setFoodRating(foodRating);
                    back.setServiceRating(serviceRating);
                    back.setComment(comment);
                    Toast.makeText(activity, "Thank you for the feedback! Keep ordering!",
                            Toast.LENGTH_LONG).show();
                    // Submission runs as an AsyncTask. onPostExecute runs on the main thread,
                    // where the adapter is refreshed so the order list reflects the feedback.
                    SubmitFeedback submitFeedback = new SubmitFeedback(activity,
                            order.getOrderId(), back) {
                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            orderAdapter.notifyDataSetChanged();
                        }
                    };
                    submitFeedback.execute();
                    // The dialog closes right after execute, without waiting for the result.
                    dialog_feedback.dismiss();
                }
            }
        });
        appRatingBar.setFocusable(true);
        dialog_feedback.getWindow().setAttributes(lp);
        dialog_feedback.show();
    }
}
