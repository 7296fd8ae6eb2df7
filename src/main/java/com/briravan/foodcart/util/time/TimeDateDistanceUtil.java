package com.briravan.foodcart.util.time;

import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.StoreTimings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time formatting and store-hours arithmetic. A "duration" is ms since local midnight, a
 * "timestamp" is epoch ms. StoreTimings carry workingFrom/workingTill as "HH:mm" (24 hours) and
 * day as an English day name ("MONDAY"); a workingTill not after workingFrom closes on the next
 * day. A day with no StoreTimings is a holiday.
 */
public class TimeDateDistanceUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, where SUNDAY is 1, so Sunday must stay first.
     */
    private static final String[] DAYS = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};

    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }

    public static String getDurationAmPm(long durationOfDay) {
        // The % 24 wraps a duration past midnight. For example, 25 h 30 min gives 1:30 AM.
        int hours = (int) ((durationOfDay / HOUR) % 24);
        // Hour 0 shows as 12 AM, and hour 12 shows as 12 PM.
        int hours12 = hours % 12 == 0 ? 12 : hours % 12;
        return String.format(Locale.US, "%d:%02d %s", hours12, getMinutes(durationOfDay), hours < 12 ? "AM" : "PM");
    }

    public static long getDurationOfTodayTime(long timestamp) {
        // Measured from local midnight of the timestamp's own day. For example, 14:05 gives
        // 50700000 ms.
        return timestamp - getStartOfDay(timestamp, 0);
    }

    public static long getDurationOfTheDay(long timestamp) {
        return getDurationOfTodayTime(timestamp);
    }

    public static int getHours(long duration) {
        // Not wrapped at 24, unlike getDurationAmPm, so 26 h gives 26.
        return (int) (duration / HOUR);
    }

    public static int getMinutes(long duration) {
        return (int) ((duration / MINUTE) % 60);
    }

    public static int getHourOfDay(long timestamp) {
        return getCalendar(timestamp).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteOfDay(long timestamp) {
        return getCalendar(timestamp).get(Calendar.MINUTE);
    }

    public static String getDateAndMonthOfTime(long timestamp) {
        return new SimpleDateFormat("d MMM", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String getTimeOfDate(long timestamp) {
        return getDurationAmPm(getDurationOfTodayTime(timestamp));
    }

    public static String getDurationHrMin(long duration) {
        int hours = getHours(duration);
        int minutes = getMinutes(duration);
        // 90 min gives "1 hr 30 min", 120 min gives "2 hrs", and under a minute gives "0 min".
        String str_duration = hours > 0 ? hours + (hours == 1 ? " hr" : " hrs") : "";
        if (minutes > 0 || hours == 0) {
            str_duration += (str_duration.isEmpty() ? "" : " ") + minutes + " min";
        }
        return str_duration;
    }

    /**
     * Opening timestamps of the windows open on the given date, including a window of the day
     * before that runs past midnight; getStoreCloseTimings gives the matching closes, index by index.
     */
    public static List<Long> getStoreOpenTimings(List<StoreTimings> storeTimings, Date date) {
        return getWindows(storeTimings, date.getTime(), true);
    }

    public static List<Long> getStoreCloseTimings(List<StoreTimings> storeTimings, Date date) {
        return getWindows(storeTimings, date.getTime(), false);
    }

    public static boolean isInStoreTimings(List<Long> opens, List<Long> closes, long timestamp) {
        if (opens != null && closes != null) {
            // Opens and closes are paired by index. A window includes its open but not its close,
            // and null lists give false.
            for (int i = 0; i < opens.size() && i < closes.size(); i++) {
                if (timestamp >= opens.get(i) && timestamp < closes.get(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first opening after now within a week, as an offset from local midnight today; 0 when
     * the store never opens.
     */
    public static long getNextStoreOpenTime(Store store, long now) {
        long today = getStartOfDay(now, 0);
        // Days 0 to 7 are checked, so the same weekday next week counts when today's only opening
        // has passed.
        for (int d = 0; d <= 7; d++) {
            long next = -1;
            for (long open : getWindows(store.getStoreTimings(), getStartOfDay(now, d), true)) {
                // open > now skips windows already open or past. The day-start bound drops the
                // previous day's overnight windows, which were seen on the day before.
                if (open > now && open >= getStartOfDay(now, d) && (next == -1 || open < next)) {
                    next = open;
                }
            }
            if (next != -1) {
                // The offset is from today's midnight, so an opening tomorrow at 10:00 gives 34 h
                // (122400000 ms).
                return next - today;
            }
        }
        // A found opening is after now, and now is not before today's midnight, so any real result
        // is above 0.
        return 0;
    }

    /**
     * The given timestamp moved forward by whole days to the first day that is not a holiday; -1
     * when no day of the coming week is a working day.
     */
    public static long getNextWorkingDay(Store store, long timestamp) {
        // Covers the day itself and the next six, keeping the time of day.
        for (int d = 0; d < 7; d++) {
            Calendar cal = getCalendar(timestamp);
            cal.add(Calendar.DATE, d);
            if (!isHoliday(store, cal.getTimeInMillis())) {
                return cal.getTimeInMillis();
            }
        }
        return -1;
    }

    public static boolean isHoliday(Store store, long timestamp) {
        // A null timings list makes every day a holiday. Day names are matched ignoring case.
        String day = DAYS[getCalendar(timestamp).get(Calendar.DAY_OF_WEEK) - 1];
        if (store.getStoreTimings() != null) {
            for (StoreTimings timings : store.getStoreTimings()) {
                if (day.equalsIgnoreCase(timings.getDay())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The windows of the date's own day, e.g. "10:00 AM - 3:00 PM, 6:00 PM - 11:00 PM", or "Closed".
     */
    public static String getStoreTimings(List<StoreTimings> storeTimings, Date date) {
        long dayStart = getStartOfDay(date.getTime(), 0);
        List<Long> opens = getWindows(storeTimings, dayStart, true);
        List<Long> closes = getWindows(storeTimings, dayStart, false);
        String str_timings = "";
        for (int i = 0; i < opens.size(); i++) {
            // Opens before dayStart belong to the previous day's overnight windows and are left
            // out. A close past midnight wraps, giving for example "6:00 PM - 1:00 AM".
            if (opens.get(i) >= dayStart) {
                str_timings += (str_timings.isEmpty() ? "" : ", ") + getDurationAmPm(opens.get(i) - dayStart)
                        + " - " + getDurationAmPm(closes.get(i) - dayStart);
            }
        }
        return str_timings.isEmpty() ? "Closed" : str_timings;
    }

    private static List<Long> getWindows(List<StoreTimings> storeTimings, long timestamp, boolean opens) {
        List<Long> windows = new ArrayList<>();
        long dayStart = getStartOfDay(timestamp, 0);
        if (storeTimings == null) {
            return windows;
        }
        // d = -1 checks the previous day for windows that close after today's midnight.
        for (int d = -1; d <= 0; d++) {
            long start = getStartOfDay(timestamp, d);
            String day = DAYS[getCalendar(start).get(Calendar.DAY_OF_WEEK) - 1];
            for (StoreTimings timings : storeTimings) {
                long from = parseDuration(timings.getWorkingFrom());
                long till = parseDuration(timings.getWorkingTill());
                // A timing with a missing or unreadable time is skipped.
                if (!day.equalsIgnoreCase(timings.getDay()) || from < 0 || till < 0) {
                    continue;
                }
                // A till equal to or before from closes on the next day. For example, Monday
                // 18:00-02:00 closes at 02:00 Tuesday, and equal times give 24 hours.
                long close = till > from ? start + till : getStartOfDay(start, 1) + till;
                // A previous-day window counts only if it reaches past today's midnight. Opens and
                // closes come from the same walk, so index i of each is one window.
                if (d == 0 || close > dayStart) {
                    windows.add(opens ? start + from : close);
                }
            }
        }
        return windows;
    }

    /**
     * "HH:mm" (or "HH:mm:ss") to ms since midnight; -1 when it cannot be read.
     */
    private static long parseDuration(String time) {
        try {
            String[] parts = time.trim().split(":");
            // For example, "09:30" gives 34200000 ms. Null text, fewer than two parts or a
            // non-number throws, which is caught below.
            long duration = Integer.parseInt(parts[0]) * HOUR + Integer.parseInt(parts[1]) * MINUTE;
            return parts.length > 2 ? duration + Integer.parseInt(parts[2]) * 1000L : duration;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long getStartOfDay(long timestamp, int addDays) {
        Calendar cal = getCalendar(timestamp);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Days are added after zeroing, so the result is midnight of the day addDays away.
        cal.add(Calendar.DATE, addDays);
        return cal.getTimeInMillis();
    }

    private static Calendar getCalendar(long timestamp) {
        // Uses the device's default time zone, so every day boundary here is local.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal;
    }
}
