/*
 * Shows a summary of a dine-in reservation (guest name, store, party size, date and time, and the
 * configured reservation charge). When the confirm button is pressed, it sends either a new
 * booking or a reschedule of an existing reservation as a background task. Two static helpers
 * place the fragment in R.id.frame and pass its inputs as fragment arguments. onCreate reads those
 * arguments, the stored user and the store into fields, and onCreateView binds the views.
 * onActivityCreated, which the lifecycle runs after both, copies the fields into the views; the
 * payment choice is shown only for new bookings.
 */
package com.briravan.foodcart.fragments.dinein;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.DineInBookingTask;
import com.briravan.foodcart.asynctasks.DineInRescheduleTask;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.dto.ReservationStatus;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.dto.UserProfile;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Confirmation screen for a dine-in booking or reschedule. All values shown come from the fragment
 * arguments, the stored user and the selected store (a reschedule's own store), read once in onCreate.
 */
public class DineInConformation extends Fragment implements View.OnClickListener{
        /**
         * TAG serves both as the fragment tag used to find and replace this fragment and as the
         * log tag.
         */
        private static final  String TAG = "DINEIN_CONFORMATION";

        View dineInConformationView ;
        Activity activity;
        String strUsername ;
        String strStoreName ;
        String strDateTime ;
        int intNoOFPersons;
        String strCost ;
        TextView tvAmount,tvDateTime,tvUserName,tvNoOfPeople,tvStoreName ;
        Button btnConfirm;
        RadioGroup rgPaymentGroup;
        RadioButton cod,instamojo;
        User usr_user;
        Store store;
        String dineInId;

        /**
         * Argument keys written by the two factory methods and read back in onCreate; a key
         * missing from the bundle reads as null, 0 or false.
         */
        private static final String DINE_IN_ID ="DINE_IN_ID";
        private static final String DINEIN_RESCHEDULE = "DINEIN_RESCHEDULE";
        private static final String NO_OF_PERSONS = "NO_OF_PERSONS";
        private static final String DATE_TIME = "DATE_TIME";
        private static final String STORE = "STORE";
        /**
         * Read from DINEIN_RESCHEDULE, it decides both the payment group's visibility and which
         * task onClick runs. It stays false when only getDineConformationFragment set the
         * arguments.
         */
        boolean dine_in_reschedule;


    @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            long startTime = LoggingWithTime.startTime();
            // Only views are looked up and the listener set here; their text is filled later in
            // onActivityCreated from fields loaded in onCreate.
            dineInConformationView = inflater.inflate(R.layout.fragment_dine_in_conformation,container,false);
            tvUserName = (TextView)dineInConformationView.findViewById(R.id.tv_dine_in_conformation_reservation_for_name) ;
            tvNoOfPeople = (TextView)dineInConformationView.findViewById(R.id.tv_dine_in_conformation_reservation_people_count) ;
            tvAmount = (TextView)dineInConformationView.findViewById(R.id.tv_dine_in_conformation_reservation_people_charge_amount);
            tvDateTime = (TextView)dineInConformationView.findViewById(R.id.tv_dine_in_conformation_reservation_people_date_time_value) ;
            tvStoreName = (TextView)dineInConformationView.findViewById(R.id.tv_dine_in_conformation_store_name) ;
            btnConfirm = (Button) dineInConformationView.findViewById(R.id.btn_tv_dine_in_conformation);

            rgPaymentGroup = (RadioGroup)dineInConformationView.findViewById(R.id.rgb_dine_in_conformation_payment);
            cod = (RadioButton)dineInConformationView.findViewById(R.id.rd_dine_in_conformation_cod);
            instamojo =(RadioButton)dineInConformationView.findViewById(R.id.rd_dine_in_conformation_instamojo) ;

            btnConfirm.setOnClickListener(this);
            LoggingWithTime.getRunDurnation(TAG, "onCreateView", startTime);
            return  dineInConformationView;
        }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

            long startTime = LoggingWithTime.startTime();
            super.onActivityCreated(savedInstanceState);

            // Reschedules hide the payment choices; new bookings show them.
            if(dine_in_reschedule){
                rgPaymentGroup.setVisibility(View.GONE);
            }else {
                rgPaymentGroup.setVisibility(View.VISIBLE);
            }

            tvAmount.setText(strCost);
            tvNoOfPeople.setText(String.valueOf(intNoOFPersons));
            tvUserName.setText(strUsername);

            Calendar cal = new GregorianCalendar();
            // strDateTime must hold epoch milliseconds as a decimal string; a null or non-numeric
            // value makes parseLong throw here, and the same parse runs again in onClick.
            cal.setTimeInMillis(Long.parseLong(strDateTime));
            // Calendar.MONTH is zero-based
            String dateString = String.format("%02d/%02d/%4d @ %02d:%02d",
                    cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE));

            System.out.println("Date1 : " + dateString);
            tvDateTime.setText(dateString);
            tvStoreName.setText(strStoreName);
            LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so every field that later callbacks display or send is ready
        // by then. getArguments() must be non-null, which both factory methods ensure.
        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        activity = getActivity();

        usr_user = UserStorage.getUser(activity);

        // A STORE argument, passed only by the reschedule factory, takes precedence; otherwise the
        // catalogue's currently selected store is used.
        store = getArguments().containsKey(STORE) ? getArguments().getParcelable(STORE)
                : CatalogueSingleton.getCatalogueSingleton().getSelectedStore();

        dine_in_reschedule =getArguments().getBoolean(DINEIN_RESCHEDULE);
        // A user must already be stored; a null user makes this line throw.
        strUsername = usr_user.getFullName();
        strStoreName = store.getName();
        strDateTime = getArguments().getString(DATE_TIME);
        intNoOFPersons = getArguments().getInt(NO_OF_PERSONS);
        dineInId = getArguments().getString(DINE_IN_ID);
        // The cost is the configured reservation charge converted with String.valueOf, not
        // computed from the party size, so the same amount shows for 2 or 10 people.
        strCost = String.valueOf(ConfigSingleton.getConfigSingleton().getConfigUtil().getDineinReservationCharge());

        System.out.println("User : " + strUsername + " , " + strDateTime);
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    @Override
    public void onClick(View v) {
        long startTime = LoggingWithTime.startTime();
        // Only the confirm button is registered with this listener, and the id check keeps any
        // other view from sending a request.
        if(v.getId() == R.id.btn_tv_dine_in_conformation) {
            System.out.println("USERID + : " + usr_user.getUserAccountId());

            String strUserId = usr_user.getUserAccountId();

            // The reservation carries freshly made UserProfile and Store objects holding only
            // their ids, plus the seat count, the parsed time and status CONFIRMED, for both
            // booking and reschedule.
            Reservation dineIn = new Reservation();
            dineIn.setUserProfile(new UserProfile());
            dineIn.getUserProfile().setUserAccountId(strUserId);
            dineIn.setStore(new Store());
            dineIn.getStore().setStoreId(store.getStoreId());
            dineIn.setNoOfSeats(intNoOFPersons);
            dineIn.setTime(Long.parseLong(strDateTime));
            dineIn.setStatus(ReservationStatus.CONFIRMED.toString());

            // A reschedule sends the reservation together with the existing dineInId; a toast
            // appears only when the task reports true, and a false result shows nothing from here.
            if(dine_in_reschedule){
                DineInRescheduleTask dineInRescheduleTask = new DineInRescheduleTask(activity,dineInId,dineIn){
                    @Override
                    protected void onPostExecute(Boolean rescheduled) {
                        if(rescheduled) {
                            Toast.makeText(DineInConformation.this.activity, "rescheduled Succesfully", Toast.LENGTH_SHORT).show();
                        }
                        super.onPostExecute(rescheduled);
                    }
                };

                dineInRescheduleTask.execute();
            }else {
            // The booking task's result is passed straight to the superclass handling.
            DineInBookingTask dineInBookingTask = new DineInBookingTask(activity,dineIn){
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                }
            };
            dineInBookingTask.execute();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "onClick", startTime);
    }

    /**
     * Reuses a fragment already registered under TAG, otherwise creates one with an empty bundle,
     * so getArguments() below is never null.
     */
    public static void getDineConformationFragment(final FragmentManager manager, int persons, String selectedDate) {
        long startTime = LoggingWithTime.startTime();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new DineInConformation();
                fragment.setArguments(new Bundle());
            }
              // Setup bundle
            // A found fragment may still be active, where setArguments throws (before API 26), so
            // its own arguments are emptied and refilled, dropping a reschedule's keys.
            Bundle bundle = fragment.getArguments();
            bundle.clear();
            bundle.putInt(NO_OF_PERSONS,persons);
            bundle.putString(DATE_TIME,selectedDate);
            // A fragment already on screen gets no new transaction; otherwise it replaces the
            // frame content and is added to the back stack under TAG, so Back returns to the
            // previous screen.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                transaction.addToBackStack(TAG);
                transaction.commit();
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"getDineConformationFragment",startTime);
    }

        /**
         * Always builds a new fragment with a fresh bundle holding every key, including the
         * reservation id and the reservation's own store, so the bundle-clearing path above does
         * not apply.
         */
        public static void getDineConformationRescheduleFragment(final FragmentManager manager, int persons, String selectedDate,boolean dineInReschedule,String dineInId, Store store) {
            if (manager != null) {
                Fragment fragment = new DineInConformation();
                // Setup bundle
                Bundle bundle = new Bundle();
                bundle.putInt(NO_OF_PERSONS, persons);
                bundle.putString(DATE_TIME, selectedDate);
                bundle.putBoolean(DINEIN_RESCHEDULE, dineInReschedule);
                bundle.putString(DINE_IN_ID, dineInId);
                bundle.putParcelable(STORE, store);

                fragment.setArguments(bundle);
                // A fragment created just above is not yet added, so isVisible() is false and the
                // transaction always commits.
                if (!fragment.isVisible()) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.frame, fragment, TAG);
                    transaction.addToBackStack(TAG);
                    transaction.commit();
                }
            }
        }
    }
