/*
 * Lists a user's dine-in reservations, coloring each row's status and hiding the cancel and
 * reschedule buttons for cancelled and completed ones. getDineInListTask clears the list and fills
 * it from a DineInListTask on first use or when forced; after that, the dataFetchedFromServer flag
 * stops unforced calls from reloading. Row actions reach outside the adapter. Cancel runs a
 * DineInCancelTask and marks the row cancelled on success. Reschedule sends the reservation to
 * MainActivity. Call finds the saved store, records it on the activity, and then either asks for
 * the phone permission or opens the number dialog.
 */
package com.briravan.foodcart.adapters;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.DineInCancelTask;
import com.briravan.foodcart.asynctasks.DineInListTask;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.dto.ReservationStatus;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.StoreStorage;
import com.briravan.foodcart.util.dialogs.Dialogs;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.text.SimpleDateFormat;
import java.util.List;

public class ReservationsAdapter extends RecyclerView.Adapter<ReservationsAdapter.UpcomingHolder> {

    private static final String TAG = "RESERVATIONS_ADAPTER";

    private List<Reservation> reservationList;
    private OrdersActivity activity;
    private User user;
    private ProgressBar progressBar;
    private TextView tvNoReservations;
    /**
     * Set once a list task finishes. While it is true, getDineInListTask reloads only when forced.
     */
    private boolean dataFetchedFromServer = false;

    /**
     * The list is kept as passed, not copied, and getDineInListTask clears and refills it in
     * place. The no-reservations text may be null, and every use checks for that.
     */
    public ReservationsAdapter(final OrdersActivity activity, List<Reservation> reservationList,
                               User user, ProgressBar progressBar, TextView tv_no_reservations) {
        this.reservationList = reservationList;
        this.activity = activity;
        this.user = user;
        this.progressBar = progressBar;
        this.tvNoReservations = tv_no_reservations;
    }

    @Override
    public UpcomingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dinein_history_item_layout, parent, false);
        return new UpcomingHolder(view);
    }

    @Override
    public void onBindViewHolder(final UpcomingHolder holder, int position) {
        long startTime = LoggingWithTime.startTime();
        final Reservation reservation = reservationList.get(holder.getAdapterPosition());
        // A pattern of day, short month and 12-hour time, e.g. "5 Mar, 7:30 PM" in an English
        // locale; month names follow the default locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM, h:mm a");

        // Status is matched as a string against each enum's toString. A status outside these four
        // sets nothing here, so a recycled row keeps the buttons, divider and status text of
        // whatever it showed before.
        if (reservation.getStatus().equals(ReservationStatus.CANCELLED.toString())) {
            holder.ll_dineIn_buttons.setVisibility(View.GONE);
            holder.ll_divider.setVisibility(View.GONE);
            // Cancelled and completed take their label from the config's text for the raw status;
            // confirmed and pending use app string resources.
            holder.tv_status.setText(ConfigSingleton.getConfigSingleton().getConfigUtil()
                    .getEnumValue(reservation.getStatus()));
            holder.tv_status.setTextColor(activity.getResources()
                    .getColor(R.color.dinein_status_red_color));
        } else if (reservation.getStatus().equals(ReservationStatus.CONFIRMED.toString())) {
            holder.ll_dineIn_buttons.setVisibility(View.VISIBLE);
            holder.ll_divider.setVisibility(View.VISIBLE);
            holder.tv_status.setText(activity.getResources().getString(R.string.confirmed_status));
            holder.tv_status.setTextColor(activity.getResources()
                    .getColor(R.color.dinein_status_green_color));
        } else if (reservation.getStatus()
                .equals(ReservationStatus.PENDING_VENDOR_CONFIRMATION.toString())) {
            holder.ll_dineIn_buttons.setVisibility(View.VISIBLE);
            holder.ll_divider.setVisibility(View.VISIBLE);
            holder.tv_status.setText(activity.getResources().getString(R.string.pending_approval));
            holder.tv_status.setTextColor(activity.getResources()
                    .getColor(R.color.dinein_status_orange_color));
        } else if (reservation.getStatus().equals(ReservationStatus.COMPLETED.toString())) {
            holder.ll_dineIn_buttons.setVisibility(View.GONE);
            holder.ll_divider.setVisibility(View.GONE);
            holder.tv_status.setText(ConfigSingleton.getConfigSingleton().getConfigUtil()
                    .getEnumValue(reservation.getStatus()));
            holder.tv_status.setTextColor(activity.getResources()
                    .getColor(R.color.dinein_status_blue_color));
        }

        holder.tv_dineIn_timing.setText(dateFormatter.format(reservation.getTime()));
        // A reservation without a store shows a blank name.
        holder.tv_store_name.setText(reservation.getStore() != null ? reservation.getStore().getName() : "");
        holder.tv_no_of_persons.setText(String.format(activity.getString(R.string.no_of_persons),
                reservation.getNoOfSeats()));

        // The call icon shows, with its listener, only when a store is attached.
        if (reservation.getStore() != null) {
            holder.img_call.setVisibility(View.VISIBLE);
            holder.img_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store is looked up in local storage by id instead of using the
                    // reservation's embedded store. If no saved store matches, the click does
                    // nothing.
                    List<Store> stores = StoreStorage.getAllStores(activity);
                    for (final Store store : stores) {
                        if (store.getStoreId().equals(reservation.getStore().getStoreId())) {
                            // Saved before makeCall because makeCall may only request the
                            // permission and return, leaving the activity to place the call later.
                            activity.setSelectedStoreToCall(store);
                            makeCall(store);
                            break;
                        }
                    }
                }
            });
        } else {
            holder.img_call.setVisibility(View.INVISIBLE);
        }

        // A token id of 0 means there is no token. INVISIBLE rather than GONE keeps the row's
        // layout the same either way. A token of 12, for example, is shown through the
        // formatted_token string.
        if (reservation.getTokenId() != 0) {
            holder.tv_token.setVisibility(View.VISIBLE);
            holder.tv_token.setText(String.format(activity.getString(R.string.formatted_token),
                    reservation.getTokenId()));
        } else {
            holder.tv_token.setVisibility(View.INVISIBLE);
        }

        holder.tv_dineIn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("Do you want to cancel this reservation ?");

                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The "Yes" button starts a server cancel for this reservation's id; the
                        // row updates only when the task reports true.
                        DineInCancelTask dineInCancelTask
                                = new DineInCancelTask(activity, reservation.getReservationId()) {
                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                dialog.dismiss();
                                if (aBoolean) {
                                    Toast.makeText(activity, "Cancelled successfully", Toast.LENGTH_SHORT)
                                            .show();
                                    // The reservation object is changed in place, and rebinding
                                    // the row sends it through the cancelled branch, which hides
                                    // its buttons. On a false result nothing changes and no
                                    // message appears.
                                    reservation.setStatus(ReservationStatus.CANCELLED.toString());
                                    notifyItemChanged(holder.getAdapterPosition());
                                }
                                super.onPostExecute(aBoolean);
                            }
                        };
                        dineInCancelTask.execute();
                    }
                });
                alertDialog.show();
            }
        });
        // The slot picker lives in MainActivity, under this screen: it comes back to the front
        // and opens the picker for this reservation, its number of people and its store.
        holder.tv_reschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP with SINGLE_TOP brings the existing MainActivity to the front and
                // finishes the screens above it, this one included. The extra keys must match
                // those MainActivity reads.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("DINEIN_ID", reservation.getReservationId());
                intent.putExtra("NO_OF_SEATS", reservation.getNoOfSeats());
                intent.putExtra("STORE_ID", reservation.getStore().getStoreId());
                activity.startActivity(intent);
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", startTime);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return reservationList != null ? reservationList.size() : 0;
    }

    class UpcomingHolder extends RecyclerView.ViewHolder {

        TextView tv_dineIn_timing;
        TextView tv_store_name;
        TextView tv_no_of_persons;
        TextView tv_dineIn_cancel;
        TextView tv_reschedule;
        TextView tv_token;
        ImageView img_call;
        LinearLayout ll_dineIn_buttons;
        TextView tv_status;
        View ll_divider;

        UpcomingHolder(View itemView) {
            super(itemView);
            tv_dineIn_timing = itemView.findViewById(R.id.txt_dine_list_item_time);
            tv_store_name = itemView.findViewById(R.id.txt_dine_list_item_store_name);
            tv_no_of_persons = itemView.findViewById(R.id.txt_dine_list_item_user_name);
            tv_dineIn_cancel = itemView.findViewById(R.id.txt_dine_list_item_cancel);
            tv_reschedule = itemView.findViewById(R.id.txt_dine_list_item_reshed);
            img_call = itemView.findViewById(R.id.img_dine_in_list_item_call);
            tv_token = itemView.findViewById(R.id.tv_token);
            ll_dineIn_buttons = itemView.findViewById(R.id.ll_dinein_buttons);
            tv_status = itemView.findViewById(R.id.txt_dine_list_item_status);
            ll_divider = itemView.findViewById(R.id.ll_dine_in_list_item_divider);
        }
    }

    /**
     * Loads only on the first call or when forcedRefresh is true; e.g. a first call fetches, a
     * second call with false does nothing, and one with true fetches again. Existing rows are
     * cleared and redrawn at once, so stale entries disappear while the task runs with the given
     * progress bar.
     */
    public void getDineInListTask(final boolean forcedRefresh) {
        long startTime = LoggingWithTime.startTime();
        if (!dataFetchedFromServer || forcedRefresh) {
            reservationList.clear();
            notifyDataSetChanged();
            DineInListTask dineInListTask = new DineInListTask(activity,
                    user.getUserAccountId(), progressBar) {
                @Override
                protected void onPostExecute(List<Reservation> reservations) {
                    super.onPostExecute(reservations);
                    // An empty result shows the no-reservations text when one was given, and any
                    // other result hides it; an empty list is otherwise left as is.
                    if (reservations.size() <= 0 && tvNoReservations != null) {
                        tvNoReservations.setVisibility(View.VISIBLE);
                    } else {
                        if (tvNoReservations != null) {
                            tvNoReservations.setVisibility(View.GONE);
                        }
                        // Results are appended to the list cleared before the task started.
                        reservationList.addAll(reservations);
                    }
                    notifyDataSetChanged();
                    // The flag is set even for an empty result, so an empty list is not fetched
                    // again unless forced.
                    dataFetchedFromServer = true;
                }
            };
            dineInListTask.execute();
        }
        LoggingWithTime.getRunDurnation(TAG, "getDineInListTask", startTime);
    }

    private void makeCall(Store store) {
        long startTime = LoggingWithTime.startTime();
        // Runtime permission checks apply only from Android M (API 23) on; on older versions the
        // permission is granted at install, so the dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            // The request code must match the activity's permission result handler, which uses
            // the store saved by setSelectedStoreToCall.
            activity.requestPermissions(new String[] { Manifest.permission.CALL_PHONE },
                    RequestCodes.PERMISSIONS_REQUEST_PHONE_CALL);
        } else {
            // With the permission in place, the store goes straight to
            // Dialogs.getPhoneNumberDialogue.
            Dialogs.getPhoneNumberDialogue(activity, store);
        }
        LoggingWithTime.getRunDurnation(TAG, "makeCall", startTime);
    }
}
