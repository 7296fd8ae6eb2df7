/*
 * Shows a dine-in booking screen for one store: a strip of dates, a row of party-size choices and
 * a grid of time slots with their free-seat status. Picking a date (index 0, today, at first)
 * fetches that date's slots in the background into the shared availableSlots map, and the slot
 * adapter copies the map's keys into its own list. Changing the party size or the date clears any
 * chosen slot and hides the Book button. Tapping a slot with enough free seats selects it and
 * shows Book, which books a new reservation or passes the slot to the reschedule confirmation
 * screen, sending users without a stored account to login first.
 */
package com.briravan.foodcart.fragments.dinein;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.asynctasks.BookAppAsync;
import com.briravan.foodcart.asynctasks.DineInBookingTask;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.dto.ReservationStatus;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.UserProfile;
import com.briravan.foodcart.fragments.util.HomeFragment;
import com.briravan.foodcart.storage.StoreStorage;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.KeyBoardHide;
import com.briravan.foodcart.util.logging.LoggingWithTime;
import com.briravan.foodcart.util.uielements.AutoFitGridView;
import com.briravan.foodcart.util.uielements.CustomSpinner;
import com.briravan.foodcart.util.uielements.HorizontalRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters here: onCreate reads the arguments, onActivityCreated builds both
 * adapters, and onResume depends on dateAdapter already existing.
 */
public class DineInSlots extends HomeFragment implements View.OnClickListener {

    private static final String TAG = "DINEIN_SLOT";
    /**
     * Request action passed to the login screen when Book is tapped with no stored user.
     */
    private static final String ACTION_CONTINUE = "ACTION_CONTINUE";
    private AvailableSlotsAdapter availableSlotsAdapter;
    /**
     * Party size the slots are checked against; zero until set from arguments or by the person
     * selector, which starts it at 1.
     */
    private int noOfSeats;
    /**
     * Upper bound for both the fixed person buttons and the spinner's list.
     */
    private static final int MAX_NO_OF_PERSONS = 20;
    /**
     * Key of the chosen slot, an epoch-milliseconds string as parsed in onBindViewHolder and
     * onClick; null whenever no slot is selected.
     */
    private String selected_slot;
    private TextView tv_noappointslot;
    private View newBookReservationView;
    private Button btnContinue;
    /**
     * True while the party size came from the spinner, so the next pick knows whether to clear the
     * spinner's highlight or the highlighted button's.
     */
    private boolean selectedFromSpinner;
    private LinearLayout selected_persons_layout;
    /**
     * Slot key to free-seat count for the current date, filled by the background fetch and read by
     * AvailableSlotsAdapter; insertion order sets the grid order.
     */
    private LinkedHashMap<String, Integer> availableSlots;
    private boolean dineIn_reschedule = false;
    /**
     * Set just before the spinner gets its adapter so the first selection callback, which the
     * adapter itself triggers, is ignored.
     */
    private boolean loadingFirstTime;
    private String dineInId;
    private DatesAdapter dateAdapter;
    /**
     * Set only when the arguments carry a store id that matches a stored store; otherwise
     * slotStore falls back to the activity's selected store.
     */
    private Store reservationStore;

    private static final String NO_OF_SEATS = "NO_OF_SEATS";
    private static final String DINEIN_ID = "DINEIN_ID";
    private static final String IS_RESCHEDUELD = "IS_RESCHEDUELD";
    private static final String STORE_ID = "STORE_ID";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        availableSlots = new LinkedHashMap<>();
        // Without arguments, as from getDineInSlotFragment, noOfSeats stays 0, dineIn_reschedule
        // false and reservationStore null.
        if (getArguments() != null) {
            noOfSeats = getArguments().getInt(NO_OF_SEATS);
            dineInId = getArguments().getString(DINEIN_ID);
            dineIn_reschedule = getArguments().getBoolean(IS_RESCHEDUELD);
            // A reschedule stays at the reservation's own store, whatever store is selected.
            for (Store store : StoreStorage.getAllStores(activity)) {
                if (store.getStoreId().equals(getArguments().getString(STORE_ID))) {
                    reservationStore = store;
                }
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        newBookReservationView = inflater.inflate(R.layout.fragment_dine_in_slots, container, false);
        // The inflated layout is handed to HomeFragment's onCreateView as its parent view, and
        // whatever that returns becomes the fragment's view.
        return super.onCreateView(inflater, (ViewGroup) newBookReservationView, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding the dates also rebinds the selected date, and binding it starts a fresh slot
        // fetch, so slots reload each time the screen resumes.
        dateAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        hideSearchIcon();

        LinearLayout ll_dineIn_persons = (LinearLayout) newBookReservationView.findViewById(R.id.ll_dinein_persons);
        tv_noappointslot = (TextView) newBookReservationView.findViewById(R.id.tv_bookapp_noappslots);

        // Book is shown here, but the first bound date calls viewAvailableSlots, which hides it
        // again until a slot is tapped.
        btnContinue = getBottomButton();
        btnContinue.setText(getString(R.string.btn_book_reservation));
        btnContinue.setVisibility(View.VISIBLE);
        btnContinue.setOnClickListener(this);

        activity.hideNavigationItemsDineIN();

        // A reschedule keeps the party size passed in the arguments, so the person selector is
        // hidden and never built.
        if (dineIn_reschedule) {
            ll_dineIn_persons.setVisibility(View.GONE);
        } else {
            ll_dineIn_persons.setVisibility(View.VISIBLE);
            initPersonSelectionLayout();
        }


        final AutoFitGridView rv_availableSlots = (AutoFitGridView) newBookReservationView.findViewById(R.id.rv_book_app);
        availableSlotsAdapter = new AvailableSlotsAdapter(activity);
        rv_availableSlots.setAdapter(availableSlotsAdapter);

        displayAvailableDates();
        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }


    /**
     * Builds date strings from today onward, one per day; getMaximum gives the largest
     * day-of-month any month can have, 31 for the Gregorian calendar, so the strip covers 31 days.
     * They are kept as yyyy-MM-dd strings and parsed back to midnight dates in DatesAdapter.
     */
    private void displayAvailableDates() {
        long startTime = LoggingWithTime.startTime();
        final Calendar calendar = Calendar.getInstance();
        int dayCount = calendar.getMaximum(Calendar.DAY_OF_MONTH);
        final List<String> allDays = new ArrayList<>();
        final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < dayCount; i++) {
            allDays.add(mFormat.format(calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
        }

        HorizontalRecyclerView rv_dateRecyclerView = (HorizontalRecyclerView) newBookReservationView.findViewById(R.id.recycle_new_dine_in_dates);
        dateAdapter = new DatesAdapter(activity, allDays);
        rv_dateRecyclerView.setAdapter(dateAdapter);
        LoggingWithTime.getRunDurnation(TAG, "displayAvailableDates", startTime);
    }

    private void initPersonSelectionLayout() {

        final LinearLayout ll_persons_layout = (LinearLayout) newBookReservationView.findViewById(R.id.ll_persons_layout);
        // Layout width is only known after measurement, so build the selectors afterwards
        ll_persons_layout.post(new Runnable() {
            @Override
            public void run() {
                addPersonSelectionBasedOnWidth(ll_persons_layout);
            }
        });
    }

    /**
     * Fills the row with as many fixed person buttons as fit and puts a spinner holding the
     * remaining sizes up to MAX_NO_OF_PERSONS in the space left over.
     */
    private void addPersonSelectionBasedOnWidth(final LinearLayout ll_persons_layout) {

        long startTime = LoggingWithTime.startTime();
        loadingFirstTime = true;
        final int item_width = (int) getResources().getDimension(R.dimen.forty_eight_padding);
        int count;
        int spinnerWidth;
        int i;
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final LinearLayout ll_persons_dropdown =
                (LinearLayout) inflater.inflate(R.layout.layout_select_persons_dropdown, null);
        LinearLayout ll_single_person_layout =
                (LinearLayout) inflater.inflate(R.layout.layout_select_seats_recycler_item, null);
        // The first inflated button starts highlighted and noOfSeats starts at 1, so one person is
        // the default choice.
        ll_single_person_layout.setBackgroundResource(R.drawable.rectangle_border_selected);
        selected_persons_layout = ll_single_person_layout;
        noOfSeats = 1;
        count = ll_persons_layout.getMeasuredWidth() / item_width;
        // Example with item_width 100 and a measured width of 530: count is 5 and remainingSpace
        // 30.
        int remainingSpace = ll_persons_layout.getMeasuredWidth() - (count * item_width);
        spinnerWidth = remainingSpace;
        // remainingSpace is the remainder of dividing by item_width, so this branch is taken for
        // any non-negative width; in the example count drops to 4 and spinnerWidth grows to 130.
        if (remainingSpace < item_width) {
            count--;
            spinnerWidth += item_width;
        }
        // A leftover under a quarter of an item gives up one more button: with width 510 the
        // leftover is 10, so count ends at 3 and spinnerWidth at 210.
        if (remainingSpace < (item_width / 4)) {
            count--;
            spinnerWidth += item_width;
        }
        // After this loop i is one past the last button, or 20 once MAX_NO_OF_PERSONS is reached;
        // with the 530 example it is 5.
        for (i = 1; i <= count && i < MAX_NO_OF_PERSONS; i++) {
            TextView tv_no_of_seats = (TextView) ll_single_person_layout.findViewById(R.id.tv_no_of_seats);
            tv_no_of_seats.setText(String.valueOf(i));
            // Each button has its own listener; it reads the party size back from its label rather
            // than capturing i.
            ll_single_person_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedFromSpinner) {
                        ll_persons_dropdown.setBackgroundResource(R.drawable.rectangle_border);
                    } else if (selected_persons_layout != null) {
                        selected_persons_layout.setBackgroundResource(R.drawable.rectangle_border);
                    }

                    selected_persons_layout = (LinearLayout) v;

                    String strNoOfSeats = String.valueOf(((TextView) selected_persons_layout.findViewById(R.id.tv_no_of_seats)).getText());
                    if (!strNoOfSeats.isEmpty()) {
                        noOfSeats = Integer.parseInt(strNoOfSeats.trim());
                    }

                    if (availableSlotsAdapter != null) {
                        // notifyDataChanged also drops the chosen slot, so a slot picked for the
                        // old party size is never kept for the new one.
                        availableSlotsAdapter.notifyDataChanged();
                    }
                    selected_persons_layout.setBackgroundResource(R.drawable.rectangle_border_selected);
                    selectedFromSpinner = false;
                }
            });

            ll_persons_layout.addView(ll_single_person_layout);
            // A fresh item is inflated for the next pass; the one just added keeps its label and
            // listener.
            ll_single_person_layout = (LinearLayout) inflater.inflate(R.layout.layout_select_seats_recycler_item, null);
        }

        // The spinner is added only when the fixed buttons stopped short of MAX_NO_OF_PERSONS.
        if (i != MAX_NO_OF_PERSONS) {
            ll_persons_layout.addView(ll_persons_dropdown, spinnerWidth, item_width);
            final CustomSpinner spinner = (CustomSpinner) ll_persons_dropdown.findViewById(R.id.sp_no_of_seats);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                spinner.setDropDownWidth(spinnerWidth);
            }

            final List<Integer> persons = new ArrayList<>();
            // Continues from the first size that has no button, so the 530 example lists 5 through
            // 20 and no size appears twice.
            for (; i <= MAX_NO_OF_PERSONS; i++) {
                persons.add(i);
            }
            ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(activity, android.R.layout.simple_spinner_dropdown_item, persons) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return setCentered(super.getView(position, convertView, parent));
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return setCentered(super.getDropDownView(position, convertView, parent));
                }

                // Centres the text of both the closed spinner and its dropdown rows to match the
                // fixed buttons.
                private View setCentered(View view) {
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setGravity(Gravity.CENTER);
                    return view;
                }
            };
            spinner.setAdapter(dataAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The first callback comes from setting the adapter, not from the user
                    if (!loadingFirstTime) {
                        if (!selectedFromSpinner && selected_persons_layout != null) {
                            selected_persons_layout.setBackgroundResource(R.drawable.rectangle_border);
                        }
                        // Maps the spinner position back to a size, so position 0 in the example
                        // gives 5 seats.
                        noOfSeats = persons.get(position);

                        if (availableSlotsAdapter != null) {
                            availableSlotsAdapter.notifyDataChanged();
                        }
                        selectedFromSpinner = true;
                        ll_persons_dropdown.setBackgroundResource(R.drawable.rectangle_border_selected);
                    } else {
                        loadingFirstTime = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        LoggingWithTime.getRunDurnation(TAG, "addPersonSelectionBasedOnWidth", startTime);

    }

    /** The store whose slots are shown: the reservation's on a reschedule, else the selected one. */
    private Store slotStore() {
        return reservationStore != null ? reservationStore : activity.getSelectedStore();
    }

    public void viewAvailableSlots(Date date) {
        long startTime = LoggingWithTime.startTime();
        // A new date drops the earlier choice, because slot keys belong to one date, and Book hides
        // until one of its slots is picked.
        selected_slot = null;
        btnContinue.setVisibility(View.GONE);
        // Slot keys depend on the store, so a reschedule queries the reservation's store and not
        // the one selected in the app.
        BookAppAsync bookAppAsync = new BookAppAsync(activity, slotStore().getStoreId(), date) {
            @Override
            protected void onPostExecute(Map<String, Integer> timeSlots) {
                super.onPostExecute(timeSlots);

                // The map is cleared even when the fragment is no longer visible, so stale slots
                // from an earlier date are never kept.
                availableSlots.clear();
                // Results that arrive after the fragment has left the screen are dropped without
                // touching its views.
                if (isVisible()) {
                    if (timeSlots == null || timeSlots.size() == 0) {
                        tv_noappointslot.setVisibility(View.VISIBLE);
                    } else {
                        // Copying in the result's iteration order keeps the slot grid in the order
                        // the fetch returned.
                        availableSlots.putAll(timeSlots);
                        tv_noappointslot.setVisibility(View.GONE);
                    }
                    availableSlotsAdapter.notifyDataChanged();
                }
            }
        };
        bookAppAsync.execute();
        LoggingWithTime.getRunDurnation(TAG, "viewAvailableSlots", startTime);
    }

    /**
     * Reuses a fragment already registered under TAG, or creates one with no arguments, meaning a
     * new booking at the selected store.
     */
    public static void getDineInSlotFragment(FragmentManager manager) {

        long startTime = LoggingWithTime.startTime();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new DineInSlots();
            }
            // Skips the transaction when that fragment is already on screen, so the same screen is
            // not pushed onto the back stack twice.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

        }
        LoggingWithTime.getRunDurnation(TAG, "getDineInSlotFragment", startTime);
    }

    public static void getDineInSlotRescheduleFragment(FragmentManager manager, boolean reschedule, int no_of_seats, String dineInId, String storeId) {
        long startTime = LoggingWithTime.startTime();
        if (manager != null) {
            // A new instance each time, so the visibility check below always passes for it.
            Fragment fragment = new DineInSlots();
            Bundle bundle = new Bundle();
            bundle.putBoolean(IS_RESCHEDUELD, reschedule);
            bundle.putInt(NO_OF_SEATS, no_of_seats);
            bundle.putString(DINEIN_ID, dineInId);
            bundle.putString(STORE_ID, storeId);
            fragment.setArguments(bundle);
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                // Tagging the fragment and its back-stack entry lets getDineInSlotFragment find it
                // by TAG.
                transaction.addToBackStack(TAG);
                transaction.commit();
                // Runs the transaction at once instead of waiting for the next main-thread pass.
                manager.executePendingTransactions();
            }

        }
        LoggingWithTime.getRunDurnation(TAG, "getDineInSlotRescheduleFragment", startTime);
    }

    @Override
    public void onClick(View v) {
        long startTime = LoggingWithTime.startTime();
        if (v.getId() == btnContinue.getId()) {
            if (activity.getStoredUser() != null) {
                if (dineIn_reschedule) {
                    // Rescheduling books nothing here; party size, slot, reservation id and store
                    // go to the confirmation screen.
                    DineInConformation.getDineConformationRescheduleFragment(getFragmentManager(), noOfSeats, selected_slot, dineIn_reschedule, dineInId, slotStore());
                } else {
                    KeyBoardHide.hideKeyBoard(activity);
                    // noOfSeats is 0 only when it was never set, since the person selector starts
                    // it at 1.
                    if (noOfSeats == 0) {
                        Toast.makeText(activity, getString(R.string.select_no_of_people), Toast.LENGTH_SHORT).show();
                    } else {
                        Reservation dineIn = new Reservation();
                        dineIn.setUserProfile(new UserProfile());
                        dineIn.getUserProfile().setUserAccountId(activity.getStoredUser().getUserAccountId());
                        dineIn.setStore(new Store());
                        // A new booking always uses the store currently selected in the app.
                        dineIn.getStore().setStoreId(activity.getSelectedStore().getStoreId());
                        dineIn.setNoOfSeats(noOfSeats);
                        // selected_slot holds the slot's epoch-milliseconds key, which becomes the
                        // reservation time.
                        dineIn.setTime(Long.parseLong(selected_slot));
                        dineIn.setStatus(ReservationStatus.CONFIRMED.toString());

                        DineInBookingTask dineInBookingTask = new DineInBookingTask(activity, dineIn) {
                            @Override
                            protected void onPostExecute(String s) {
                                // After the booking task finishes, the reservation list opens
                                // before the task's own post-execute handling runs.
                                OrdersActivity.startReservationList(activity);
                                super.onPostExecute(s);
                            }
                        };
                        dineInBookingTask.execute();
                    }
                }
            } else {
                LoginActivity.startLoginActivity(this, activity, ACTION_CONTINUE);
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "onClick", startTime);
    }

    /**
     * Lays out the slot grid from a key list that mirrors availableSlots and tracks a single
     * selected position, where -1 means none.
     */
    private class AvailableSlotsAdapter extends
            RecyclerView.Adapter<AvailableSlotsAdapter.AvailableSlotsHolder> {

        Context context;
        List<String> reservationSlots;
        private int selectedPosition;
        /**
         * Cached so seat thresholds use the capacity of the store whose slots are shown; refreshed
         * in notifyDataChanged.
         */
        private Store store;

        AvailableSlotsAdapter(Context context) {
            this.context = context;
            if (this.reservationSlots == null) {
                this.reservationSlots = new ArrayList<>();
            }
            this.selectedPosition = -1;
            this.store = slotStore();

        }

        @Override
        public AvailableSlotsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AvailableSlotsHolder(LayoutInflater.from(context).inflate(R.layout.time_slots_layout, null));
        }

        @Override
        public int getItemCount() {
            return this.reservationSlots.size();
        }

        @Override
        public void onBindViewHolder(final AvailableSlotsHolder holder, int adapterPosition) {
            long startTime = LoggingWithTime.startTime();
            final int position = holder.getAdapterPosition();
            if (selectedPosition != -1 && selectedPosition == position) {
                holder.layout.setBackgroundResource(R.drawable.rectangle_border_selected);
            } else {
                holder.layout.setBackgroundResource(R.drawable.rectangle_border);
            }
            String slotTime = reservationSlots.get(position);
            // A key missing from the map counts as zero free seats and is shown as full.
            Integer freeSeats = availableSlots.get(slotTime);
            final int seats = freeSeats != null ? freeSeats : 0;

            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(Long.parseLong(reservationSlots.get(position)));
            Date value = cal.getTime();
            String text = new SimpleDateFormat("h:mma").format(value);
            holder.itemText.setText(text);
            // Full slots are greyed and lose their click listener, since holders are reused and
            // may carry one from an earlier bind.
            if (seats <= 0) {
                holder.itemText.setTextColor(getResources().getColor(R.color.card_description_text_color));
                holder.tv_status.setTextColor(getResources().getColor(R.color.card_description_text_color));
                holder.tv_status.setText(getString(R.string.reserve_full_status));
                ImageUtil.changeImageColor(context, holder.iv_status, R.color.card_description_text_color);
                holder.layout.setOnClickListener(null);
            } else {
                // Integer division sets the threshold: with a capacity of 10 it is 5, so 4 free
                // seats shows limited and 5 shows available.
                if (seats < (store.getReservationCapacity() / 2)) {
                    holder.itemText.setTextColor(getResources().getColor(R.color.card_heading_text_color));
                    holder.tv_status.setTextColor(getResources().getColor(R.color.dinein_status_orange_color));
                    holder.tv_status.setText(getString(R.string.reserve_limited_status));
                    ImageUtil.changeImageColor(context, holder.iv_status, R.color.dinein_status_orange_color);
                } else {
                    holder.itemText.setTextColor(getResources().getColor(R.color.card_heading_text_color));
                    holder.tv_status.setTextColor(getResources().getColor(R.color.dinein_status_green_color));
                    holder.tv_status.setText(getString(R.string.reserve_available_status));
                    ImageUtil.changeImageColor(context, holder.iv_status, R.color.dinein_status_green_color);
                }
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (seats > 0) {
                            // The slot must seat the whole party: with noOfSeats 6 and 4 free
                            // seats the toast reports 4 and nothing is selected.
                            if (seats >= noOfSeats) {
                                int previouslySelected = selectedPosition;
                                selectedPosition = position;
                                // Tapping the selected slot again clears the selection and hides
                                // Book.
                                if (previouslySelected == selectedPosition) {
                                    selectedPosition = -1;
                                }
                                // Both the old and new rows are redrawn so exactly one carries the
                                // selected border.
                                if (previouslySelected != -1) {
                                    notifyItemChanged(previouslySelected);
                                }
                                if (selectedPosition != -1) {
                                    notifyItemChanged(selectedPosition);
                                    btnContinue.setVisibility(View.VISIBLE);
                                    selected_slot = reservationSlots.get(position);
                                } else {
                                    btnContinue.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(activity, String.format(getString(R.string.please_select_n_seats), seats), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", startTime);
            }


        }

        /**
         * Rebuilds the key list from availableSlots and resets any selection, used both after a
         * fetch and after a party-size change.
         */
        void notifyDataChanged() {
            long startTime = LoggingWithTime.startTime();
            reservationSlots.clear();
            selectedPosition = -1;
            selected_slot = null;
            btnContinue.setVisibility(View.GONE);
            // Re-reading the store keeps the capacity threshold in step with the slots just
            // loaded.
            store = slotStore();
            if (availableSlots != null) {
                reservationSlots.addAll(availableSlots.keySet());
            }
            notifyDataSetChanged();
            LoggingWithTime.getRunDurnation(TAG, "notifyDataChanged", startTime);
        }

        class AvailableSlotsHolder extends RecyclerView.ViewHolder {

            TextView itemText;
            ImageView iv_status;
            TextView tv_status;
            LinearLayout layout;

            AvailableSlotsHolder(View itemView) {
                super(itemView);

                itemText = (TextView) itemView.findViewById(R.id.tv_dine_in_item_time);
                layout = (LinearLayout) itemView;
                tv_status = (TextView) itemView.findViewById(R.id.tv_dine_in_item_status);
                iv_status = (ImageView) itemView.findViewById(R.id.iv_dine_in_item_status);
            }
        }

    }

    /**
     * Shows the date strip and holds which date is selected; binding the selected row is what
     * triggers the slot fetch for that date.
     */
    private class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.DineINDatesHolder> {

        MainActivity context;
        List<String> dateArray;
        /**
         * Starts at 0, so the first date, today, is selected and fetched when the strip first
         * binds.
         */
        private int mSelectedPosition = 0;

        DatesAdapter(MainActivity context, List<String> dateArray) {
            this.context = context;
            this.dateArray = dateArray;

        }

        @Override
        public DatesAdapter.DineINDatesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DatesAdapter.DineINDatesHolder(LayoutInflater.from(context).inflate(R.layout.dine_in_dates_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final DineINDatesHolder holder, int adapterPosition) {
            long startTime = LoggingWithTime.startTime();
            final int position = holder.getAdapterPosition();
            String dateText = dateArray.get(position);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = dateFormat.parse(dateText);
            } catch (ParseException e) {
                // On a parse failure date stays null and the labels are left as they are.
                e.printStackTrace();
            }

            if (date != null) {
                SimpleDateFormat weekDayFormat = new SimpleDateFormat("EEE");
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                holder.tvWeekDay.setText(weekDayFormat.format(date));
                holder.tvMonth.setText(sdf.format(date));
            }

            if (mSelectedPosition == position) {
                holder.rlLayout.setBackgroundResource(R.drawable.rounded_rectangle_border_selected);
                try {
                    // Each bind of the selected row, including on resume and when it is tapped
                    // again, calls viewAvailableSlots and refetches.
                    viewAvailableSlots(dateFormat.parse(dateText));
                } catch (ParseException ignored) {
                }
            } else {
                holder.rlLayout.setBackgroundResource(R.drawable.rounded_rectangle_border);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Redraws the old row unselected and the new row selected; the second rebind
                    // starts the fetch for the new date.
                    notifyItemChanged(mSelectedPosition);
                    mSelectedPosition = position;
                    notifyItemChanged(mSelectedPosition);

                }
            });
            LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", startTime);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
        }

        class DineINDatesHolder extends RecyclerView.ViewHolder {
            TextView tvWeekDay;
            TextView tvMonth;
            LinearLayout rlLayout;

            /**
             * Looks up the week-day label, the day-month label and the container whose border
             * marks the selected date.
             */
            public DineINDatesHolder(View itemView) {
                super(itemView);
                tvWeekDay = (TextView) itemView.findViewById(R.id.tv_new_dine_in_week_day_date);
                tvMonth = (TextView) itemView.findViewById(R.id.tv_new_dine_in_month_date);
                rlLayout = (LinearLayout) itemView.findViewById(R.id.rl_new_dine_in_date_layout);
            }
        }

        @Override
        public int getItemCount() {
            return dateArray.size();
        }
    }

}
