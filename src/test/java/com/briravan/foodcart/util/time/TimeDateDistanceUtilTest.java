/*
 * Checks TimeDateDistanceUtil's opening-hours logic against the weekly schedule built in setUp.
 * The default time zone is set to Asia/Kolkata before each test and put back afterwards, so the
 * timestamps from at() and the util's own day boundaries use the same zone whatever machine runs
 * the tests. The isOpen helper joins the util's open-time list, close-time list and range check
 * into one answer.
 */
package com.briravan.foodcart.util.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.StoreTimings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A store open Monday 10:00-22:00 and Friday 18:00-02:00; Monday 2 June 2025 is the base day.
 */
public class TimeDateDistanceUtilTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;
    private TimeZone defaultZone;
    private Store store;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        store = new Store();
        store.setStoreTimings(Arrays.asList(timings("MONDAY", "10:00", "22:00"), timings("FRIDAY", "18:00", "02:00")));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void storeIsOpenInsideItsHoursIncludingPastMidnight() {
        // 2 June is Monday, 3 Tuesday and 7 Saturday: Saturday 01:00 falls inside Friday's 18:00
        // to 02:00 span, while 03:00 is after it.
        assertTrue(isOpen(at(2, 12)));
        assertFalse(isOpen(at(2, 23)));
        assertFalse(isOpen(at(3, 12)));
        assertTrue(isOpen(at(7, 1)));
        assertFalse(isOpen(at(7, 3)));
        // Even at 08:00, before opening, Monday's hours are shown in 12-hour form.
        assertEquals("10:00 AM - 10:00 PM", TimeDateDistanceUtil.getStoreTimings(store.getStoreTimings(), new Date(at(2, 8))));
    }

    @Test
    public void nextOpeningAndWorkingDaySkipTheHolidays() {
        // Monday 23:00: closed until Friday 18:00, four days and eighteen hours after Monday midnight
        assertEquals(4 * 24 * HOUR + 18 * HOUR, TimeDateDistanceUtil.getNextStoreOpenTime(store, at(2, 23)));
        // Tuesday has no timings, so it counts as a holiday.
        assertTrue(TimeDateDistanceUtil.isHoliday(store, at(3, 12)));
        // From Tuesday noon the next working day is Friday the 6th at the same hour, skipping
        // Wednesday and Thursday.
        assertEquals(at(6, 12), TimeDateDistanceUtil.getNextWorkingDay(store, at(3, 12)));
        // A store with no timings at all gives 0.
        assertEquals(0, TimeDateDistanceUtil.getNextStoreOpenTime(new Store(), at(2, 9)));
    }

    /**
     * Asks whether the timestamp falls between the open and close times the util works out for
     * that timestamp's date.
     */
    private boolean isOpen(long timestamp) {
        Date date = new Date(timestamp);
        List<Long> opens = TimeDateDistanceUtil.getStoreOpenTimings(store.getStoreTimings(), date);
        List<Long> closes = TimeDateDistanceUtil.getStoreCloseTimings(store.getStoreTimings(), date);
        return TimeDateDistanceUtil.isInStoreTimings(opens, closes, timestamp);
    }

    /**
     * clear() zeroes the seconds and milliseconds so each timestamp falls exactly on the hour;
     * Calendar months start at 0, hence Calendar.JUNE.
     */
    private static long at(int dayOfJune2025, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2025, Calendar.JUNE, dayOfJune2025, hour, 0);
        return cal.getTimeInMillis();
    }

    private static StoreTimings timings(String day, String from, String till) {
        StoreTimings timings = new StoreTimings();
        timings.setDay(day);
        timings.setWorkingFrom(from);
        timings.setWorkingTill(till);
        return timings;
    }
}
