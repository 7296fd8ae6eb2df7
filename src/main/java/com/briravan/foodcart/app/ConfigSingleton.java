/*
 * Holds one process-wide configuration helper and turns a store, an order type and a delivery
 * location into the short information lines shown before ordering. getChargeMessage first adds one
 * timing line chosen by order type, then appends charge lines chosen by the configured charge
 * type, and for TYPE3 it reorders the timing line. The private builders format prices through
 * PriceAndCurrency, times through TimeDateDistanceUtil, and wording through string resources read
 * from the helper's context. A helper must be set through initConfigUtil or
 * initAndGetLocalConfigUtil before any message is built.
 */
package com.briravan.foodcart.app;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.briravan.foodcart.R;
import com.briravan.foodcart.constants.ChargeTypes;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.DeliveryLocation;
import com.briravan.foodcart.dto.DeliverySlots;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.StoreType4Timings;
import com.briravan.foodcart.storage.ConfigStorage;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.time.TimeDateDistanceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ConfigSingleton {

    private static final String TAG = "CONFIGSINGLETON";

    private static ConfigSingleton configSingleton;
    private ConfigUtil configUtil;

    /**
     * Shared result list: each getChargeMessage call clears and refills this same object and
     * returns it, so a list a caller kept from an earlier call changes on the next call.
     */
    private List<String> chargeMessages;

    private ConfigSingleton(){}

    /**
     * Always replaces the instance, dropping any helper and messages the previous one held.
     */
    public static void initInstance(){
        configSingleton = new ConfigSingleton();
    }

    /**
     * Creates the instance lazily if initInstance has not run, so this never returns null.
     */
    public static ConfigSingleton getConfigSingleton(){
        if(configSingleton == null){
            configSingleton = new ConfigSingleton();
        }
        return configSingleton;
    }

    public void initConfigUtil(Context context, JSONObject config){
        configUtil = new ConfigUtil(context,config);
    }

    /**
     * Loads the stored configuration only when a context is given and no helper exists yet; with a
     * null context it returns whatever helper is set, possibly null.
     */
    public ConfigUtil initAndGetLocalConfigUtil(Context context){
        if (context != null) {
            if (configUtil == null) {
                JSONObject jsonObject = ConfigStorage.getConfig(context);
                initConfigUtil(context, jsonObject);
            }
        }
        return  configUtil;
    }

    public ConfigUtil getConfigUtil() {
        return configUtil;
    }

    public void setChargeMessage(List<String> orderMessage){
        this.chargeMessages = orderMessage;
    }

    /**
     * Reads the charge type from the helper without a null check, so a helper must be set first.
     * The first stage adds at most one timing line chosen by order type, and the second stage adds
     * charge lines chosen by charge type.
     */
    public List<String> getChargeMessage(Store selected_store,OrderType orderType,long deliveryLocationID){

        if(chargeMessages != null){
            chargeMessages.clear();
        }else{
            chargeMessages = new ArrayList<String>();
        }

        // Non-TYPE4 home delivery shows the estimated delivery time, while TYPE4 home delivery
        // puts the same time string into a place-order-before wording.
        if(orderType == OrderType.HOMEDELIVERY && configUtil.getChargeType()!=ChargeTypes.TYPE4){
            String delivery_message = String.format(configUtil.getContext().getString(R.string.delivery_time),getDeliveryTimeString(selected_store));
            chargeMessages.add(delivery_message);
        }else if(orderType == OrderType.HOMEDELIVERY){ //for TYPE4 charges
            String place_order_before = String.format(configUtil.getContext().getString(R.string.place_order_before),getDeliveryTimeString(selected_store));
            chargeMessages.add(place_order_before);
        }else if(orderType == OrderType.PICKUP || orderType == OrderType.DRIVETHRU){
            // The pickup line can be null when no next opening or working day is found, and it is
            // added as is.
            chargeMessages.add(createPickupStrings(selected_store));
        }else if(orderType == OrderType.RESERVATION){
            chargeMessages.add(createDineInMessage());
        }else if(orderType == OrderType.BULKDELIVERY){
            // Bulk delivery fills the delivery-time wording with the slot end times of the chosen
            // location, which are empty if the id matches no location.
            String delivery_message = String.format(configUtil.getContext().getString(R.string.delivery_time),getBulkDeliveryTimeString(selected_store,deliveryLocationID));
            chargeMessages.add(delivery_message);
        }else if(orderType == OrderType.DINEIN){
            String dine_message = String.format(configUtil.getContext().getString(R.string.dinein_message),configUtil.getContext().getString(R.string.app_name));
            chargeMessages.add(dine_message);
        }

        // TYPE1 adds the flat charge line for every order type except reservations; TYPE2 and
        // TYPE4 add their line only for home delivery when the delivery charge message is enabled.
        if(configUtil.getChargeType()==ChargeTypes.TYPE1){
            if(orderType != OrderType.RESERVATION){
                String delivery_message = createChargeTypeString();
                chargeMessages.add(delivery_message);
            }

        }else if(configUtil.getChargeType()==ChargeTypes.TYPE2){

            if(orderType == OrderType.HOMEDELIVERY) {
                if(configUtil.showDeliveryChargeMessage()) {
                    String delivery_message = createChargeTypeString();
                    chargeMessages.add(delivery_message);
                }
            }

        }else if(configUtil.getChargeType()==ChargeTypes.TYPE3){

            if(orderType == OrderType.HOMEDELIVERY || orderType == OrderType.BULKDELIVERY){
                if(configUtil.showDeliveryChargeMessage()){
                    // Only the first location whose id equals deliveryLocationID is used; with no
                    // match nothing further is added.
                    for (DeliveryLocation deliveryLocation : selected_store.getServiceLocations()) {
                        if (deliveryLocationID == deliveryLocation.getId()) {
                            String min_order_amount_message = createMinOrderAmountStringForType3(deliveryLocation);

                            if(min_order_amount_message != null && !min_order_amount_message.isEmpty()){
                                // Index 0 is the timing line from the first stage. With both flags
                                // on, the minimum-order line and the timing line become one entry
                                // joined by two spaces, a bar and two spaces, and that entry moves
                                // to the end. With the minimum shown and the time hidden, the
                                // timing line is replaced. With both hidden it is dropped. With
                                // the time shown and the minimum hidden, no branch matches and the
                                // list stays as is.
                                if(chargeMessages.size() != 0){
                                    if(configUtil.showMinOrderAmount() && configUtil.showDeliveryTime()){
                                        min_order_amount_message = min_order_amount_message + "  |  "+chargeMessages.get(0);
                                        chargeMessages.remove(0);
                                        chargeMessages.add(min_order_amount_message);
                                    }else if(configUtil.showMinOrderAmount() && !configUtil.showDeliveryTime()){
                                        chargeMessages.remove(0);
                                        chargeMessages.add(min_order_amount_message);
                                    }else if(!configUtil.showDeliveryTime() && !configUtil.showMinOrderAmount()){
                                        chargeMessages.remove(0);
                                    }
                                }
                            }else{
                                // No minimum order applies, so the timing line is only moved to
                                // the end or removed, depending on whether the delivery time is
                                // shown.
                                if(chargeMessages.size() != 0){
                                    if(configUtil.showDeliveryTime()){
                                        String timingMessage = chargeMessages.get(0);
                                        chargeMessages.remove(0);
                                        chargeMessages.add(timingMessage);
                                    }else{
                                        chargeMessages.remove(0);
                                    }
                                }
                            }

                            // The charge line is appended even when its builder returned an empty
                            // string.
                            String composite_message = createDisplayMessagesForType3(deliveryLocation);
                            chargeMessages.add(composite_message);
                            break;
                        }
                    }
                }
            }
        }else if(configUtil.getChargeType()==ChargeTypes.TYPE4){
            if(orderType == OrderType.HOMEDELIVERY) {
                if(configUtil.showDeliveryChargeMessage()){
                    String delivery_message = createDisplayMessagesForType4(selected_store);
                    chargeMessages.add(delivery_message);
                }
            }

        }

        return chargeMessages;
    }

    /**
     * Joins the configured service charge label and the charge parameter formatted as a price,
     * separated by a space.
     */
    private String createChargeTypeString(){
        return configUtil.getServiceChargeLabel() + " " + PriceAndCurrency.getPriceWithoutPrecision(configUtil.getChargeParam());
    }
    private String createMinOrderAmountStringForType3(DeliveryLocation deliveryLocation){
        String min_order_amount = "";
        // A minimum of zero or less yields an empty string, which getChargeMessage reads as no
        // minimum order.
        if(deliveryLocation.getMinimumOrderAmount() > 0){
            min_order_amount = String.format(configUtil.getContext().getString(R.string.type3_string1), PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getMinimumOrderAmount()));
        }
        return min_order_amount;
    }

    /**
     * Builds the delivery charge wording from three location values (base charge, second charge
     * and order amount threshold), filtered by two display flags. Any combination not covered logs
     * an error and returns an empty string.
     */
    private String createDisplayMessagesForType3(DeliveryLocation deliveryLocation){
        String delivery_charge = "";
        if(configUtil.showDeliveryCharge() && configUtil.showDeliveryCharge2AndAmount()){
            // With both flags on: a charge of 30, a second charge of 0 and an amount of 0 give the
            // plain charge line. A charge of 30, a second charge of 0 and an amount of 500 fill
            // the two-tier template with 30, the free label and 500. A charge of 30, a second
            // charge of 10 and an amount of 500 fill it with all three prices.
            if(Double.compare(deliveryLocation.getDeliveryCharge(),0.00) > 0 && Double.compare(deliveryLocation.getDeliveryCharge2(),0.00) == 0  && Double.compare(deliveryLocation.getOrderAmount(),0.00) == 0){
                delivery_charge = String.format(configUtil.getContext().getString(R.string.type3_string_dc), PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getDeliveryCharge()));
            }else if(Double.compare(deliveryLocation.getDeliveryCharge(),0.00) > 0 && Double.compare(deliveryLocation.getDeliveryCharge2(),0.00) == 0  && Double.compare(deliveryLocation.getOrderAmount(),0.00) > 0){
                delivery_charge = String.format(configUtil.getContext().getString(R.string.type3_string_dc2),PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getDeliveryCharge()),configUtil.getContext().getString(R.string.free), PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getOrderAmount()));
            }else if(Double.compare(deliveryLocation.getDeliveryCharge(),0.00) > 0 && Double.compare(deliveryLocation.getDeliveryCharge2(),0.00) > 0  && Double.compare(deliveryLocation.getOrderAmount(),0.00) > 0){
                delivery_charge = String.format(configUtil.getContext().getString(R.string.type3_string_dc2),PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getDeliveryCharge()), PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getDeliveryCharge2()), PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getOrderAmount()));
            }else if(Double.compare(deliveryLocation.getDeliveryCharge(),0.00) == 0){
                delivery_charge = String.format(configUtil.getContext().getString(R.string.type3_string_dc),configUtil.getContext().getString(R.string.free));
            }else{
                Log.e(TAG,"Invalid delivery charge criteria for TYPE3");
            }
        }else if(configUtil.showDeliveryCharge() && !configUtil.showDeliveryCharge2AndAmount() && Double.compare(deliveryLocation.getDeliveryCharge(),0.00)>0){
            delivery_charge = String.format(configUtil.getContext().getString(R.string.type3_string_dc), PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getDeliveryCharge()));
        }else if(!configUtil.showDeliveryCharge() && configUtil.showDeliveryCharge2AndAmount() && Double.compare(deliveryLocation.getOrderAmount(),0.00) > 0){
            if(Double.compare(deliveryLocation.getDeliveryCharge2(),0.00) == 0){
                delivery_charge = String.format(configUtil.getContext().getString(R.string.delivery_message), PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getOrderAmount()));
            }else if(Double.compare(deliveryLocation.getDeliveryCharge2(),0.00) > 0){
                delivery_charge = String.format(configUtil.getContext().getString(R.string.delivery_message2), PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getDeliveryCharge2()), PriceAndCurrency.getPriceWithoutPrecision(deliveryLocation.getOrderAmount()));
            }else{
                Log.e(TAG,"Invalid delivery charge criteria for TYPE3");
            }
        }else{
            Log.d(TAG,"something is wrong!!!!");
        }
        return delivery_charge;
    }

    /**
     * Lists each TYPE4 timing window after the charge label as its start and end time followed by
     * its charge, with a comma between entries and none after the last.
     */
    private String createDisplayMessagesForType4(Store selected_store){
        String str_delivery_charges = configUtil.getServiceChargeLabel() + ": ";

        int count =0;
        for(StoreType4Timings data : selected_store.getStoreType4Timings()){

            str_delivery_charges += TimeDateDistanceUtil.getDurationAmPm(data.getStartTime())+" - "+ TimeDateDistanceUtil.getDurationAmPm(data.getEndTime())+": "+ PriceAndCurrency.getPriceWithoutPrecision(data.getCharge());
            // count tracks the position so that the separator is skipped for the final window.
            if(count < selected_store.getStoreType4Timings().size()-1){
                str_delivery_charges += ", ";
            }
            count++;
        }
        return str_delivery_charges;
    }

    private String createDineInMessage(){
        return configUtil.getContext().getString(R.string.dine_in_no_reservation_charge);
    }

    private String createPickupStrings(Store selected_store){
        return getStoreNextPickupTime(selected_store);
    }

    /**
     * Turns the store's waiting time into a pickup line. A wait under one day gives a time, either
     * now plus the wait or one based on the next opening. A wait of one day or more gives tomorrow
     * or a date. Returns null when no next opening or working day is found.
     */
    private String getStoreNextPickupTime(Store selected_store){
        long waiting_time = selected_store.getWaitingTime();
        // 8.64E07 is the number of milliseconds in one day, so this truncates the wait to whole
        // days; for example, 36 hours gives 1.
        int diff_in_days = (int) (waiting_time / 8.64E07);
        long waitTimeStamp = TimeDateDistanceUtil.getCurrentMillis() + waiting_time;

        if(diff_in_days < 1){//Store will give the time
            // Opening and closing times are looked up for the day on which the wait ends.
            List<Long> storeOpenTimings =  TimeDateDistanceUtil.getStoreOpenTimings(selected_store.getStoreTimings(),new Date(waitTimeStamp));
            List<Long> storeCloseTimings =  TimeDateDistanceUtil.getStoreCloseTimings(selected_store.getStoreTimings(),new Date(waitTimeStamp));

            boolean isWaitingTimeInStoreTimings = TimeDateDistanceUtil.isInStoreTimings(storeOpenTimings,storeCloseTimings,waitTimeStamp);
            boolean isCurrentTimeInStoreTimings = TimeDateDistanceUtil.isInStoreTimings(storeOpenTimings,storeCloseTimings,TimeDateDistanceUtil.getCurrentMillis());
            // The ready time is given directly only when the store is open both now and when the
            // wait ends.
            if(isWaitingTimeInStoreTimings && isCurrentTimeInStoreTimings ){

                return String.format(configUtil.getContext().getString(R.string.pickup_at_time), TimeDateDistanceUtil.getTimeOfDate(waitTimeStamp));
            }else{
                // waitTimeStamp minus waiting_time is just the current time.
                long nextStartTime = TimeDateDistanceUtil.getNextStoreOpenTime(selected_store,waitTimeStamp - waiting_time);
                // A next opening of 0 counts as not found and leads to the null return below.
                if(nextStartTime != 0){
                    // Builds today's midnight from the current time, because nextStartTime is an
                    // offset from the start of today.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(TimeDateDistanceUtil.getCurrentMillis());
                    cal.set(Calendar.HOUR_OF_DAY,0);
                    cal.set(Calendar.MINUTE,0);
                    cal.set(Calendar.SECOND,0);
                    Date dayDate = cal.getTime();
                    long nextStartTimeStamp = dayDate.getTime() + nextStartTime;
                    // days until the next opening, counted from the start of today
                    diff_in_days = (int) (double) nextStartTime / 86400000;
                    // For example, an offset of 1.5 days gives 1 and the tomorrow wording, with
                    // the wait added to that opening time. An offset under one day gives a time
                    // today, and two days or more gives only a date.
                    if(diff_in_days >= 2){
                        return String.format(configUtil.getContext().getString(R.string.pickup_on_date), TimeDateDistanceUtil.getDateAndMonthOfTime(nextStartTimeStamp));
                    }else if(diff_in_days == 1){
                        return String.format(configUtil.getContext().getString(R.string.pickup_tomoorrow_time), TimeDateDistanceUtil.getTimeOfDate(nextStartTimeStamp+waiting_time));
                    }else{
                        return String.format(configUtil.getContext().getString(R.string.pickup_at_time), TimeDateDistanceUtil.getTimeOfDate(nextStartTimeStamp+waiting_time));
                    }
                }
            }
        }else{ //Store will give date and time
            // Exactly one whole day of waiting gives the plain tomorrow line unless that day is a
            // holiday. Otherwise the next working day after the ready time, if one exists, is
            // shown as a date.
            if(diff_in_days == 1 && !TimeDateDistanceUtil.isHoliday(selected_store,waitTimeStamp)){
                return configUtil.getContext().getString(R.string.pickup_tomorrow);
            }
            waitTimeStamp = TimeDateDistanceUtil.getNextWorkingDay(selected_store,waitTimeStamp);
             // -1 means no working day was found.
             if(waitTimeStamp != -1){
                return String.format(configUtil.getContext().getString(R.string.pickup_on_date), TimeDateDistanceUtil.getDateAndMonthOfTime(waitTimeStamp));
            }
        }
        return null;
    }

    /**
     * A wait of one day or more is shown in whole days and ignores the delivery time; for example,
     * 2.5 days gives "2 days". A shorter wait is shown as hours and minutes of wait plus delivery
     * time; for example, 30 plus 20 minutes gives 50 minutes.
     */
    private String getDeliveryTimeString(Store selected_store){
        long waiting_time = selected_store.getWaitingTime();
        long delivery_time = selected_store.getDeliveryTime();
        String delivery_message_data = "";
        int diff_in_days = (int) (waiting_time / DateUtils.DAY_IN_MILLIS);
        if(diff_in_days > 0){
            if(diff_in_days == 1){
                delivery_message_data = diff_in_days + " day";
            }else {
                delivery_message_data = diff_in_days + " days";
            }
        }else{
            delivery_message_data = TimeDateDistanceUtil.getDurationHrMin(waiting_time + delivery_time);
        }
        return delivery_message_data;
    }

    /**
     * For the matching location, collects each slot's end time plus its delivery duration as an
     * AM/PM time, separated by commas. Returns an empty string if no location matches, its slot
     * list is null, or it has no slots.
     */
    private String getBulkDeliveryTimeString(Store selected_store,long deliveryLocationID){
        List<DeliverySlots> deliverySlots = null;
        String deliveryMessage = "";
        for (DeliveryLocation deliveryLocation : selected_store.getServiceLocations()) {
            if(deliveryLocationID == deliveryLocation.getId()){
                deliverySlots = deliveryLocation.getDeliverySlots();
                break;
            }
        }

        if(deliverySlots != null){
            for(DeliverySlots deliverySlot:deliverySlots){
                deliveryMessage+=TimeDateDistanceUtil.getDurationAmPm(deliverySlot.getEndTime()+deliverySlot.getDeliveryDuration())+",";
            }

            if(!deliveryMessage.isEmpty()){
                // Drops the trailing comma left after the last slot.
                deliveryMessage = deliveryMessage.substring(0, deliveryMessage.length() - 1);
            }
        }
        return  deliveryMessage ;
    }
}
