/*
 * Builds a date-and-time chooser dialog in one of three modes, fixed at construction: a clock
 * picker, a grid of priced store slots for home delivery, or a grid of ordering windows for bulk
 * delivery. All modes share one DatePicker, bounded by the given min and max dates. On OK,
 * onPositiveClick combines the picked date with either the clock or the chosen slot, turns that
 * into an hour and minute, and passes them to the abstract onTimeSet that callers implement. Slot
 * problems show a Toast instead. setTime may be called after construction to preset the clock.
 */
package com.briravan.foodcart.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.DeliverySlots;
import com.briravan.foodcart.dto.StoreType4Timings;
import com.briravan.foodcart.util.time.TimeDateDistanceUtil;
import com.briravan.foodcart.util.uielements.AutoFitGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class CustomTimePickerDialog extends Dialog {

    private TimePicker picker;

    private DatePicker datePicker;

    private TimeSlotsAdapter adapter;

    private DeliverySlotsAdapter deliverySlotsAdapter;
    /**
     * Selects the mode. When true, the clock is shown and orderType is ignored; when false, the
     * slot grid depends on orderType. It also gates setTime and onPositiveClick, because picker is
     * only found in clock mode.
     */
    private boolean displayTimePicker;

    /**
     * Read once from the singleton in the constructor, so a later change of the selected order
     * type does not reach an open dialog.
     */
    private OrderType orderType;

    private Context context;

    CatalogueSingleton catalogueSingleton = CatalogueSingleton.getCatalogueSingleton();

    public CustomTimePickerDialog(Activity activity, Date min_date, Date max_date,
                                  boolean displayTimePicker, List<StoreType4Timings> deliveryTimings,
                                  List<DeliverySlots> deliverySlots) {
        super(activity);

        this.context = activity;
        this.displayTimePicker = displayTimePicker;
        this.orderType = catalogueSingleton.getSelectedOrderType();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not dismiss the dialog; it closes through
        // onCancelClick or whatever onTimeSet does.
        setCancelable(false);

        if(displayTimePicker) {
            setContentView(R.layout.dialog_time_picker);
            picker = (TimePicker) findViewById(R.id.timePicker);

            ((TextView)findViewById(R.id.tv_time_title)).setText(R.string.select_time);
        } else {

            if (orderType == OrderType.HOMEDELIVERY) {
                setContentView(R.layout.dialog_timeslot_picker);
                AutoFitGridView rv_time_slots = (AutoFitGridView) findViewById(R.id.rv_select_time_slot);

                adapter = new TimeSlotsAdapter(activity, deliveryTimings);

                rv_time_slots.setAdapter(adapter);

                ((TextView)findViewById(R.id.tv_time_title)).setText(R.string.select_time_slot);
            } else if (orderType == OrderType.BULKDELIVERY) {

                setContentView(R.layout.dialog_timeslot_picker);

                AutoFitGridView rv_time_slots = (AutoFitGridView) findViewById(R.id.rv_select_time_slot);

                // Bulk delivery reuses the home-delivery layout, hiding its slot grid and showing
                // the second grid instead.
                rv_time_slots.setVisibility(View.GONE);

                AutoFitGridView rv_delivery_slots = (AutoFitGridView) findViewById(R.id.rv_select_delivery_time_slot);

                rv_delivery_slots.setVisibility(View.VISIBLE);

                deliverySlotsAdapter = new DeliverySlotsAdapter(activity, deliverySlots);

                rv_delivery_slots.setAdapter(deliverySlotsAdapter);
                ((TextView)findViewById(R.id.tv_time_title)).setText(R.string.select_time_slot);
            }
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings, so only width,
        // height and gravity change and the dialog spans the screen width.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        // Looked up whatever the mode, so every layout used above must contain datePicker,
        // tv_day_title, btn_ok and btn_cancel.
        datePicker = (DatePicker) findViewById(R.id.datePicker);

        ((TextView)findViewById(R.id.tv_day_title)).setText(R.string.select_date);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPositiveClick();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancelClick();
            }
        });

        Calendar min_calendar = Calendar.getInstance();
        min_calendar.setTime(min_date);

        Calendar max_calendar = Calendar.getInstance();
        max_calendar.setTime(max_date);

        // The picker starts on the minimum date before any bounds are applied.
        datePicker.updateDate(min_calendar.get(Calendar.YEAR),
                min_calendar.get(Calendar.MONTH),
                min_calendar.get(Calendar.DATE));
        // Min and max on the same day lock the picker; its min date is still set, as
        // onPositiveClick reads the minimum date time from getMinDate.
        if (min_calendar.get(Calendar.YEAR) == max_calendar.get(Calendar.YEAR)
                && min_calendar.get(Calendar.DAY_OF_YEAR) == max_calendar.get(Calendar.DAY_OF_YEAR)) {
            datePicker.setMinDate(min_date.getTime());
            datePicker.setEnabled(false);
        } else {
            // Min and max fall on different days, so both bounds apply and the date stays editable
            // within them.
            datePicker.setMinDate(min_date.getTime());
            datePicker.setMaxDate(max_date.getTime());
        }
    }

    /**
     * Presets the clock to the time of day in milliSeconds and shows it in 12-hour form; in slot
     * modes it does nothing. API 23 added setHour and setMinute, while older devices use
     * setCurrentHour and setCurrentMinute.
     */
    public void setTime (long milliSeconds) {
        if (this.displayTimePicker) {
            picker.setIs24HourView(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                picker.setHour(TimeDateDistanceUtil.getHourOfDay(milliSeconds));
                picker.setMinute(TimeDateDistanceUtil.getMinuteOfDay(milliSeconds));
            } else {
                picker.setCurrentHour(TimeDateDistanceUtil.getHourOfDay(milliSeconds));
                picker.setCurrentMinute(TimeDateDistanceUtil.getMinuteOfDay(milliSeconds));
            }
        }
    }

    /**
     * The dialog is never dismissed here; closing is left to onTimeSet or the cancel button. In
     * bulk mode a tap with no slot selected has no effect.
     */
    public void onPositiveClick () {
        if (displayTimePicker) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                onTimeSet(datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth(), picker.getHour(),
                        picker.getMinute());
            } else {
                onTimeSet(datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth(), picker.getCurrentHour(),
                        picker.getCurrentMinute());
            }
        } else if (orderType == OrderType.HOMEDELIVERY) {

            StoreType4Timings selectedTimings = adapter.getSelectedTimeSlot();
            if(selectedTimings != null){
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();

                long deliveryTime = selectedTimings.getStartTime();
                // Time of day of the picker's minimum date, compared on the same scale as the slot
                // start and end; the minimum is used whichever day is picked. If it falls strictly
                // inside the slot, delivery starts then instead of at the slot start. For a
                // 10:00–12:00 slot, a minimum at 11:15 gives 11:15, while 9:00 keeps 10:00.
                long todayTime = TimeDateDistanceUtil.getDurationOfTheDay(datePicker.getMinDate());

                if (todayTime > deliveryTime && todayTime < selectedTimings.getEndTime()) {
                    deliveryTime = todayTime;
                }

                int hours = TimeDateDistanceUtil.getHours(deliveryTime);
                int minutes = TimeDateDistanceUtil.getMinutes(deliveryTime);

                onTimeSet(year, month, day, hours, minutes);
            }else {
                Toast.makeText(context, "Select one time slot", Toast.LENGTH_LONG).show();
            }
        } else if (orderType == OrderType.BULKDELIVERY) {

            DeliverySlots deliverySlots = deliverySlotsAdapter.getSelectedTimeSlot();
            if(deliverySlots != null) {

                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();

                // The current time of day is checked against the slot window with both ends
                // included, as in isValidSlot. Before the start or after the end, a message names
                // the slot and the bound that was missed.
                long todayTime = TimeDateDistanceUtil.getDurationOfTodayTime(TimeDateDistanceUtil.getCurrentMillis());

                if(todayTime < deliverySlots.getStartTime()) {
                    Toast.makeText(context, String.format(getContext().getString(R.string.invalid_timeslot_2),
                            deliverySlots.getSlotName(),
                            TimeDateDistanceUtil.getDurationAmPm(deliverySlots.getStartTime())), Toast.LENGTH_LONG).show();
                } else if(todayTime > deliverySlots.getEndTime()) {
                    Toast.makeText(context, String.format(getContext().getString(R.string.invalid_timeslot_3),
                            deliverySlots.getSlotName(),
                            TimeDateDistanceUtil.getDurationAmPm(deliverySlots.getEndTime())), Toast.LENGTH_LONG).show();
                } else {
                    // The delivery estimate is the slot end plus its delivery duration, the same
                    // value the list shows: an end of 14:00 plus one hour gives 15:00. An end of
                    // zero or less is reported as an invalid slot.
                    long deliveryTime = deliverySlots.getEndTime();
                    if(deliveryTime > 0) {
                        deliveryTime = deliveryTime + deliverySlots.getDeliveryDuration();
                        int hours = TimeDateDistanceUtil.getHours(deliveryTime);
                        int minutes = TimeDateDistanceUtil.getMinutes(deliveryTime);

                        onTimeSet(year, month, day, hours, minutes);
                    } else {
                        Toast.makeText(context, getContext().getString(R.string.invalid_timeslot_1), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Only dismisses; onTimeSet is not called.
     */
    public void onCancelClick () {
        this.dismiss();
    }

    /**
     * Receives the chosen moment. The month comes straight from DatePicker, so it is zero-based
     * (January is 0).
     */
    public abstract void onTimeSet(int year, int month, int dayOfMonth, int hourOfDay, int minuteOfDay);

    /**
     * Lists bulk ordering windows with single selection held in selectedPosition, where -1 means
     * none. Slots outside the current window get a disabled background but stay clickable;
     * onPositiveClick repeats the time check.
     */
    private class DeliverySlotsAdapter extends RecyclerView.Adapter<DeliverySlotsAdapter.RadioViewHolder>
    {
        private List<DeliverySlots> timeSlots;
        private int selectedPosition;
        private Activity activity;

        DeliverySlotsAdapter (Activity activity, List<DeliverySlots> timeSlots) {
            this.activity = activity;
            this.timeSlots = timeSlots;
            selectedPosition = -1;
            // A null list becomes empty, so getItemCount and getSelectedTimeSlot work when there
            // are no slots.
            if(this.timeSlots == null) {
                this.timeSlots = new ArrayList<>();
            }
        }

        class RadioViewHolder extends RecyclerView.ViewHolder
        {
            View layout;
            TextView tv_slot;
            TextView tv_slot_name;
            TextView tv_order_string;
            TextView tv_delivery_time;

            RadioViewHolder (View itemView)
            {
                super(itemView);
                layout = itemView;
                tv_slot = itemView.findViewById(R.id.tv_delivery_slot);
                tv_slot_name = itemView.findViewById(R.id.tv_delivery_slot_name);
                tv_order_string = itemView.findViewById(R.id.tv_order_string_1);
                tv_delivery_time = itemView.findViewById(R.id.tv_delivery_time);
            }
        }

        @Override
        public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            // Inflated without a parent, so the item root's layout params are not resolved against
            // the grid.
            return new RadioViewHolder(layoutInflater.inflate(R.layout.new_delivery_slot_display, null));
        }

        @Override
        public void onBindViewHolder(final RadioViewHolder holder, int adapterPosition)
        {
            // The click listener below captures this position and compares it with
            // selectedPosition.
            final int position = holder.getAdapterPosition();
            boolean valid = isValidSlot(position);
            if(!valid){
                holder.layout.setBackgroundResource(R.drawable.rectangle_border_disabled);
            }else{
                if(selectedPosition != -1 && selectedPosition == position){
                    holder.layout.setBackgroundResource(R.drawable.rectangle_border_selected);
                }else{
                    holder.layout.setBackgroundResource(R.drawable.rectangle_border);
                }
            }
            DeliverySlots timings = timeSlots.get(position);

            holder.tv_slot_name.setText(timings.getSlotName());
            holder.tv_slot_name.setVisibility(View.VISIBLE);
            // A start of zero marks an open-ended window, so only the end is shown with the
            // order-before label; otherwise both start and end appear with the order-between
            // label.
            if(timings.getStartTime() == 0) {
                String endTime = TimeDateDistanceUtil.getDurationAmPm(timings.getEndTime());
                holder.tv_slot.setText(String.format(activity.getString(R.string.time_slot_format_2),
                        endTime));
                holder.tv_order_string.setText(activity.getResources().getString(R.string.order_before));
            } else {
                String startTime = TimeDateDistanceUtil.getDurationAmPm(timings.getStartTime());
                String endTime = TimeDateDistanceUtil.getDurationAmPm(timings.getEndTime());
                holder.tv_slot.setText(String.format(activity.getString(R.string.time_slot_format),
                        startTime, endTime));
                holder.tv_order_string.setText(activity.getResources().getString(R.string.order_between));
            }

            String deliveryEstTime = TimeDateDistanceUtil.getDurationAmPm(timings.getEndTime()+timings.getDeliveryDuration());
            holder.tv_delivery_time.setText(deliveryEstTime);

            holder.layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the selected row again clears the selection: with 2 selected,
                    // tapping 2 sets it to -1 and rebinds only row 2. Tapping 4 instead rebinds
                    // rows 2 and 4 so both backgrounds update.
                    int previouslySelected = selectedPosition;
                    selectedPosition = position;
                    if (previouslySelected == selectedPosition) {
                        selectedPosition = -1 ;
                    }

                    if (previouslySelected != -1) notifyItemChanged(previouslySelected);

                    if (selectedPosition != -1) notifyItemChanged(selectedPosition);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return timeSlots.size();
        }

        DeliverySlots getSelectedTimeSlot() {
            return selectedPosition == -1 ? null : timeSlots.get(selectedPosition);
        }

        /**
         * Both ends count as valid: for 9:00–11:00, the times 9:00, 10:00 and 11:00 pass and 11:01
         * fails. It is recomputed on every bind, so a row's look only changes when that row is
         * rebound.
         */
        private boolean isValidSlot(int position){
            long todayTime = TimeDateDistanceUtil.getDurationOfTodayTime(TimeDateDistanceUtil.getCurrentMillis());
            return todayTime == timeSlots.get(position).getStartTime()
                    || todayTime == timeSlots.get(position).getEndTime()
                    || (todayTime > timeSlots.get(position).getStartTime()
                    && todayTime < timeSlots.get(position).getEndTime());
        }
    }

    /**
     * Uses the same single-selection pattern for home-delivery store slots, but with no validity
     * check and no null guard on the list, so deliveryTimings must be non-null in this mode.
     */
    private class TimeSlotsAdapter extends RecyclerView.Adapter<TimeSlotsAdapter.RadioViewHolder>
    {
        private List<StoreType4Timings> timeSlots;
        private int selectedPosition;
        private Activity activity;

        TimeSlotsAdapter (Activity activity, List<StoreType4Timings> timeSlots) {
            this.activity = activity;
            this.timeSlots = timeSlots;
            selectedPosition = -1;
        }

        class RadioViewHolder extends RecyclerView.ViewHolder
        {
            View layout;
            TextView tv_slot;
            TextView tv_charge;
            TextView tv_slot_name;

            RadioViewHolder (View itemView)
            {
                super(itemView);
                layout = itemView;
                tv_slot = itemView.findViewById(R.id.tv_delivery_slot);
                tv_charge = itemView.findViewById(R.id.tv_delivery_charge);
                tv_slot_name = itemView.findViewById(R.id.tv_delivery_slot_name);
            }
        }

        @Override
        public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            return new RadioViewHolder(layoutInflater.inflate(R.layout.new_time_slot_display, null));
        }

        @Override
        public void onBindViewHolder(final RadioViewHolder holder, int adapterPosition)
        {
            final int position = holder.getAdapterPosition();
            // The slot name is always hidden in this list; only the time range and the charge are
            // shown.
            holder.tv_slot_name.setVisibility(View.GONE);

            if(selectedPosition != -1 && selectedPosition == position){
                holder.layout.setBackgroundResource(R.drawable.rectangle_border_selected);
            }else{
                holder.layout.setBackgroundResource(R.drawable.rectangle_border);
            }
            StoreType4Timings timings = timeSlots.get(position);
            // The charge is shown only when it is nonzero; a zero charge clears the text while the
            // view stays visible.
            if(Double.compare(timings.getCharge(), 0.0D) != 0) {
                String price = PriceAndCurrency.getPriceWithFormat(timings.getCharge());
                holder.tv_charge.setText(String.format(activity.getString(R.string.delivery_charge),
                        price));
            } else {
                holder.tv_charge.setText("");
            }
            holder.tv_charge.setVisibility(View.VISIBLE);
            String startTime = TimeDateDistanceUtil.getDurationAmPm(timings.getStartTime());
            String endTime = TimeDateDistanceUtil.getDurationAmPm(timings.getEndTime());

            holder.tv_slot.setText(String.format(activity.getString(R.string.time_slot_format),
                    startTime, endTime));

            holder.layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same toggle as in the bulk list: a second tap deselects, and the old and new
                    // rows are rebound.
                    int previouslySelected = selectedPosition;
                    selectedPosition = position;
                    if (previouslySelected == selectedPosition) {
                        selectedPosition = -1 ;
                    }

                    if (previouslySelected != -1) notifyItemChanged(previouslySelected);

                    if (selectedPosition != -1) notifyItemChanged(selectedPosition);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return timeSlots.size();
        }

        /**
         * Returns null when nothing is selected, which onPositiveClick reports with a Toast.
         */
        StoreType4Timings getSelectedTimeSlot() {
            return selectedPosition == -1 ? null : timeSlots.get(selectedPosition);
        }
    }
}
