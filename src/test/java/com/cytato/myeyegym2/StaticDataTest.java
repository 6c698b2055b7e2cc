/*
 * Tests of the StaticData store. They check that daily stats stay sorted by day, keep one record
 * per day and answer range queries whose ends fall between records. They check that disclaimer and
 * level flags change only their own entry. They also check that every kind of stored value
 * survives a save, followed by clearing the singleton and loading again. The save runs on another
 * thread, so the round trip waits for it by watching thread stacks before reloading.
 */
package com.cytato.myeyegym2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytato.myeyegym2.objects.StaticData;
import com.cytato.myeyegym2.objects.StaticData.DisclaimerType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StaticDataTest extends AppTestBase {

    private static Date day(int day_of_month) {
        // A fixed year and month at 15:30 make every result independent of today's date.
        return new Calendar.Builder().setDate(2026, Calendar.MAY, day_of_month).setTimeOfDay(15, 30, 0).build().getTime();
    }

    /**
     * Turns a stats list into its days of the month so ordering can be compared as a plain array.
     */
    private static int[] days(ArrayList<StaticData.ExerciseDailyStats> list) {
        int[] result = new int[list.size()];
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < list.size(); i++) {
            cal.setTime(list.get(i).getDate());
            result[i] = cal.get(Calendar.DAY_OF_MONTH);
        }
        return result;
    }

    /** Waits until no save thread is writing data9.sav. */
    private static void awaitSaves() throws InterruptedException {
        // Polls every 20 ms, up to 250 times (about 5 s). A frame from any nested or anonymous
        // StaticData class on any thread's stack counts as a save still running.
        boolean saving = true;
        for (int i = 0; i < 250 && saving; i++) {
            Thread.sleep(20);
            saving = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    saving |= frame.getClassName().startsWith(StaticData.class.getName() + "$");
                }
            }
        }
    }

    @Test
    public void dailyStatsStaySortedAndRangesFindTheirDays() {
        // Ten records arrive out of order with day 10 twice. The value stored is i + 1, so the
        // second day-10 record carries 9 and day 20 carries 8.
        int[] arrival = {10, 3, 25, 17, 1, 30, 12, 20, 10, 7};
        for (int i = 0; i < arrival.length; i++) {
            record(day(arrival[i]), 1, 1, i + 1, 0);
        }
        // The two day-10 records collapse into one, leaving nine distinct days in ascending order.
        assertArrayEquals(new int[]{1, 3, 7, 10, 12, 17, 20, 25, 30}, days(data().getExerciseDailyStats(day(1), day(31))));
        assertEquals("a day's second record replaces its first", 9, data().getExerciseDailyStats(day(10)).getExerciseCompleteNumber(1, 1));
        assertEquals(8, data().getExerciseDailyStats(day(20)).getExerciseCompleteNumber(1, 1));
        assertEquals("a day without a record reads as zero", 0, data().getExerciseDailyStats(day(21)).getExerciseCompleteNumber(1, 1));

        // Ends that have no record of their own.
        assertArrayEquals(new int[]{7, 10, 12}, days(data().getExerciseDailyStats(day(5), day(16))));
        assertArrayEquals(new int[]{25, 30}, days(data().getExerciseDailyStats(day(21), day(31))));
        // Days 26 to 29 lie between the records on 25 and 30, so the range is empty.
        assertEquals(0, data().getExerciseDailyStats(day(26), day(29)).size());
        // April 2 comes before every recorded day.
        Date april = new Calendar.Builder().setDate(2026, Calendar.APRIL, 2).build().getTime();
        assertEquals(0, data().getExerciseDailyStats(april, april).size());
    }

    @Test
    public void disclaimerAndLevelFlagsKeepTheirOwnBits() {
        StaticData data = data();
        // Clearing DISCLAIMER_FIRST below must leave DISCLAIMER_SCHEDULES set, proving each type
        // keeps its own bit.
        data.setIsFirstTimeDisclaimerRead(DisclaimerType.DISCLAIMER_SCHEDULES, true);
        data.setIsFirstTimeDisclaimerRead(DisclaimerType.DISCLAIMER_FIRST, true);
        assertFalse(data.getIsFirstTimeDisclaimerRead(DisclaimerType.DISCLAIMER_EXERCISES));
        data.setIsFirstTimeDisclaimerRead(DisclaimerType.DISCLAIMER_FIRST, false);
        assertFalse(data.getIsFirstTimeDisclaimerRead(DisclaimerType.DISCLAIMER_FIRST));
        assertTrue(data.getIsFirstTimeDisclaimerRead(DisclaimerType.DISCLAIMER_SCHEDULES));

        // Level 1 reads as unlocked from the start and stays so even after being cleared, while
        // unlocking level 3 does not unlock level 2.
        assertTrue(data.getIsLevelUnlocked(1));
        assertFalse(data.getIsLevelUnlocked(2));
        data.setIsLevelUnlocked(3, true);
        assertFalse(data.getIsLevelUnlocked(2));
        assertTrue(data.getIsLevelUnlocked(3));
        data.setIsLevelUnlocked(1, false);
        assertTrue(data.getIsLevelUnlocked(1));
    }

    @Test
    public void savedDataComesBackOnTheNextStart() throws Exception {
        StaticData data = data();
        StaticData.ExerciseCompletionStats stats = data.getExerciseCompletionStats(3, 6);
        stats.setCompleteNumber(4);
        stats.setFastestSeconds(12);
        stats.setLongestSeconds(40);
        record(day(9), 3, 6, 5, 2);
        StaticData.AlertReminder reminder = data.new AlertReminder("alert_1", day(4), data.getAlertUniqueReminderId());
        reminder.setRepetition(4);
        reminder.setIsEnabled(false);
        data.addAlertReminder(reminder);
        data.setAppointmentReminderDate(day(28));
        data.setAppointmentReminderLocationIndex(7);
        data.setIsFirstTimeDisclaimerRead(DisclaimerType.DISCLAIMER_EXERCISES, true);
        data.setIsSoundsDisabled(true);
        data.setIsLevelUnlocked(2, true);
        data.save();
        // save writes on another thread, so the test waits before dropping the instance that would
        // be reloaded.
        awaitSaves();

        // Clears the static singleton so the next data() call builds a new instance from the saved
        // file.
        setField(StaticData.class, null, "_instance", null);
        StaticData loaded = data();
        assertTrue(loaded != data);
        assertEquals(12, loaded.getExerciseCompletionStats(3, 6).getFastestSeconds());
        assertEquals(40, loaded.getExerciseCompletionStats(3, 6).getLongestSeconds());
        assertEquals(4, loaded.getExerciseCompletionStats(3, 6).getCompleteNumber());
        assertEquals(2, loaded.getExerciseDailyStats(day(9)).getExerciseIncompletionNumber(3, 6));
        assertEquals(day(4), loaded.getAlertReminderAtIndex(0).getTime());
        assertEquals(4, loaded.getAlertReminderAtIndex(0).getRepetition());
        assertFalse(loaded.getAlertReminderAtIndex(0).getIsEnabled());
        assertEquals(day(28), loaded.getAppointmentReminderDate());
        // The stored index 7 comes back as the name of the location it selects.
        assertEquals("SNEC Clinic 2", loaded.getAppointmentReminderSelectedLocation());
        assertTrue(loaded.getIsFirstTimeDisclaimerRead(DisclaimerType.DISCLAIMER_EXERCISES));
        assertFalse(loaded.getIsFirstTimeDisclaimerRead(DisclaimerType.DISCLAIMER_SCHEDULES));
        assertTrue(loaded.getIsSoundsDisabled());
        assertTrue(loaded.getIsLevelUnlocked(2));
        assertFalse(loaded.getIsLevelUnlocked(3));
        assertEquals("reminder ids go on where they stopped", 2, loaded.getAlertUniqueReminderId());
    }
}
