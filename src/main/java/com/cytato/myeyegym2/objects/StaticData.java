/*
 * Keeps the app's persistent state in one lazily created shared instance: per-exercise completion
 * totals, a date-sorted list of per-day counts, appointment reminder settings, alert reminders,
 * and packed flags for read disclaimers and unlocked levels. sharedData() loads the instance from
 * a file in the app's files directory, or builds defaults through init() when nothing can be read.
 * save() writes the instance back on a background thread. The nested stats and reminder classes
 * each write and read their own fields in a fixed order. The outer readObject reruns init() first,
 * so fields missing from the stream keep their defaults, and setContext must run before the first
 * sharedData() call.
 */
package com.cytato.myeyegym2.objects;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Serialized through the custom writeObject and readObject below, so only the fields those two
 * methods name reach the save file.
 */
public class StaticData implements Serializable {
    /**
     * Changing this value makes files saved under the current value fail to deserialize, so
     * loading falls back to defaults.
     */
    static final long serialVersionUID = 1l;

    /**
     * Holds 18 entries, one per level and exercise slot, addressed as (level - 1) * 6 + (index -
     * 1).
     */
    private ArrayList<ExerciseCompletionStats> m_exercises_completion_stats_array;
    /**
     * Kept sorted by ascending date with one entry per start-of-day date. setDailyStats inserts at
     * a searched position to keep that order, and quickFindDateIndex relies on it.
     */
    private ArrayList<ExerciseDailyStats> m_exercises_daily_stats_array;
    /**
     * Holds the last successful lookup from getDailyStats, paired with m_today_found_date. It is
     * never written to the save file.
     */
    private FoundIndex m_today_found_index = null;
    private Date m_today_found_date;
    /**
     * Never written to the save file, so it is rebuilt by init() on every load.
     */
    private ArrayList<String> m_appointment_reminder_locations_list;
    private ArrayList<AlertReminder> m_alerts_list;
    private int m_appointment_reminder_location_index;
    private Date m_appointment_reminder_date;
    /**
     * Despite its name, this value holds the per-disclaimer flags, packed through BinaryOperator
     * at the slot given by DisclaimerType.ordinal().
     */
    private int m_first_time_shows_counter;
    private Date m_debug_selected_date;
    private boolean m_is_sounds_disabled;
    /**
     * Holds packed unlock flags: slot 0 is level 2 and slot 1 covers every other level above 1.
     */
    private int m_levels_unlocked;
    /**
     * Holds the last alert id handed out. It is incremented before being returned and is saved
     * with the rest of the state.
     */
    private int m_unique_alert_id;
    private int m_debug_selected_scale_index;

    /**
     * Each constant's ordinal picks its storage slot, so reordering or inserting constants moves
     * saved flags to other disclaimers.
     */
    public static enum DisclaimerType {
        DISCLAIMER_FIRST,
        DISCLAIMER_EXERCISES,
        DISCLAIMER_SCHEDULES,
    }

    // Singleton pattern
    static final String _save_filename = "data9.sav";
    /**
     * Created lazily by sharedData(), first from the save file and otherwise from init() defaults.
     */
    private static StaticData _instance;

    private StaticData() {
        init();
    }

    /**
     * Sets every field to its default. It runs from the constructor and again at the start of
     * readObject, because deserialization does not call this class's constructor.
     */
    private void init() {
        m_exercises_completion_stats_array = new ArrayList<ExerciseCompletionStats>();
        // The loop builds 18 entries, which covers levels 1 to 3 with indices 1 to 6 under the
        // index formula used by the getters.
        for (int i = 0; i <= 17; i++) {
            ExerciseCompletionStats stat = new ExerciseCompletionStats();
            m_exercises_completion_stats_array.add(stat);

        }

        m_exercises_daily_stats_array = new ArrayList<ExerciseDailyStats>();

        m_debug_selected_date = new Date();
        m_debug_selected_scale_index = 30;

        m_appointment_reminder_locations_list = new ArrayList<String>();

        m_appointment_reminder_locations_list.add("SNEC Clinic A");
        m_appointment_reminder_locations_list.add("SNEC Clinic B");
        m_appointment_reminder_locations_list.add("SNEC Clinic C");
        m_appointment_reminder_locations_list.add("SNEC Clinic D");
        m_appointment_reminder_locations_list.add("SNEC Clinic E");
        m_appointment_reminder_locations_list.add("SNEC Clinic F");
        m_appointment_reminder_locations_list.add("SNEC Clinic 1");
        m_appointment_reminder_locations_list.add("SNEC Clinic 2");
        m_appointment_reminder_locations_list.add("SNEC Clinic 5");
        m_appointment_reminder_locations_list.add("SingLASIK Centre");
        m_appointment_reminder_locations_list.add("SNEC Balestier Branch");
        m_appointment_reminder_locations_list.add("SNEC Eye Associates");
        m_appointment_reminder_locations_list.add("Others");

        m_appointment_reminder_location_index = 0;
        // The default appointment is hour 9 of the current day, built through DateManager.
        m_appointment_reminder_date = DateManager.dateBySettingHourWithAllZeroForDate(9, new Date());

        m_alerts_list = new ArrayList<>();
        m_unique_alert_id = 0;
        m_first_time_shows_counter = 0;

        m_is_sounds_disabled = false;
        m_levels_unlocked = 0;

        m_debug_selected_date = new Date();
    }

    /**
     * level and index are 1-based, so level 2, index 3 gives 1 * 6 + 2 = 8. Any pair whose result
     * falls outside 0 to 17 throws IndexOutOfBoundsException.
     */
    public ExerciseCompletionStats getExerciseCompletionStats(int level, int index)
    {
        return m_exercises_completion_stats_array.get((level - 1) * 6 + (index - 1));
    }

    public void setExerciseCompletionStats(ExerciseCompletionStats stats, int level, int index)
    {
        m_exercises_completion_stats_array.set((level - 1) * 6 + (index - 1), stats);
    }

    /**
     * Returns the stored day entries dated from the start of from_date's day to the start of
     * to_date's day, both inclusive, in stored order. It returns an empty list when nothing is
     * stored.
     */
    public ArrayList<ExerciseDailyStats> getExerciseDailyStats(Date from_date, Date to_date)
    {
        ArrayList<ExerciseDailyStats> list = new ArrayList<>();

        list.add(new ExerciseDailyStats(new Date(1542067200000l)));
        list.add(new ExerciseDailyStats(new Date(1542153600000l)));
        list.add(new ExerciseDailyStats(new Date(1542240000000l)));
        list.add(new ExerciseDailyStats(new Date(1542672000000l)));
        list.add(new ExerciseDailyStats(new Date(1542844800000l)));
        list.add(new ExerciseDailyStats(new Date(1543104000000l)));
        list.add(new ExerciseDailyStats(new Date(1543190400000l)));
        list.add(new ExerciseDailyStats(new Date(1543276800000l)));
        quickFindDateIndex(new Date(1543190400000l), list);
        // From here on, the search runs over the stored date-sorted list.
        list = m_exercises_daily_stats_array;

        ArrayList<ExerciseDailyStats> result = new ArrayList<>();
        GregorianCalendar calendar_gmt = new GregorianCalendar();
        calendar_gmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Both bounds are moved to the start of their day so they line up with stored entry dates,
        // which the setters key the same way.
        Date from_date_ = DateManager.startOfDay(from_date);
        Date to_date_ = DateManager.startOfDay(to_date);
        long date_ss_1970_from = DateManager.timeIntervalSince1970(from_date_);
        long date_ss_1970_to = DateManager.timeIntervalSince1970(to_date_);

        if (list.size() > 0) {
            // More quick search
            FoundIndex idx_from = quickFindDateIndex(from_date_, list);
            FoundIndex idx_to = quickFindDateIndex(to_date_, list);

            // When a bound has no exact match, the neighbour index from the search is used
            // instead. The loop may then cover entries outside the dates, which the timestamp
            // check drops.
            int idx_from_i = idx_from.index != -1 ? idx_from.index : idx_from.lesser_index;
            int idx_to_i = idx_to.index != -1 ? idx_to.index : idx_to.bigger_index;

            for (int i = idx_from_i; i <= idx_to_i; i++) {
                ExerciseDailyStats stats = list.get(i);

                long date_ss_1970 = DateManager.timeIntervalSince1970(stats.getDate());

                if (date_ss_1970 >= date_ss_1970_from && date_ss_1970 <= date_ss_1970_to) {
                    result.add(stats);
                }
            }
        }

        return result;
    }

    /**
     * Today's entry, or a new zeroed one when today has none stored.
     */
    public ExerciseDailyStats getExerciseDailyStatsForToday()
    {
        return getDailyStats(DateManager.startOfDay(new Date()));
    }

    public ExerciseDailyStats getExerciseDailyStats(Date date) { return getDailyStats(DateManager.startOfDay(date)); }

    /**
     * Returns the stored entry for date_now, or a new zeroed entry when there is none. That new
     * entry is not added to the list, so changes to it persist only after a setter call.
     */
    private ExerciseDailyStats getDailyStats(Date date_now) {
        ExerciseDailyStats stats = new ExerciseDailyStats(date_now);
        if (m_exercises_daily_stats_array.size() > 0) {
            // More quick find
            FoundIndex idx;
            // The cached index is reused only when date_now is the same Date object as the cached
            // date and a cache exists; otherwise the list is searched.
            if (m_today_found_date != date_now || (idx = m_today_found_index) == null) {
                idx = quickFindDateIndex(date_now, m_exercises_daily_stats_array);
            }

            if (idx.index != -1) {
                stats = m_exercises_daily_stats_array.get(idx.index);
                // The cache is updated only on an exact hit.
                m_today_found_index = idx;
                m_today_found_date = date_now;
            }
        }
        return stats;
    }

    public void setExerciseDailyStatsForToday(ExerciseDailyStats stats)
    {
        setDailyStats(stats, DateManager.startOfDay(new Date()));
    }

    public void setExerciseDailyStats(ExerciseDailyStats stats, Date date) { setDailyStats(stats, DateManager.startOfDay(date)); }

    /**
     * Replaces the entry for date_now, or inserts stats where it keeps the list in date order.
     * Later searches compare each entry's own getDate(), so stats should carry the same date as
     * date_now.
     */
    private void setDailyStats(ExerciseDailyStats stats, Date date_now)
    {
        if (m_exercises_daily_stats_array.size() > 0) {
            // More quick find
            FoundIndex idx;
            if (m_today_found_date != date_now || (idx = m_today_found_index) == null) {
                idx = quickFindDateIndex(date_now, m_exercises_daily_stats_array);
            }

            if (idx.index != -1) {
                m_exercises_daily_stats_array.set(idx.index, stats);
            } else {
                // The search met a later entry at position 0, so the new entry goes first.
                if (idx.bigger_index == 0 && idx.found_bigger) {
                    m_exercises_daily_stats_array.add(0, stats);
                } else if (idx.bigger_index == m_exercises_daily_stats_array.size() - 1 && idx.lesser_index == m_exercises_daily_stats_array.size() - 1) {
                    m_exercises_daily_stats_array.add(stats);
                } else {
                    // Inserts in front of bigger_index. For dates 10, 20, 30 and a search for 25
                    // the scan gives bigger 2, so stats lands between 20 and 30.
                    m_exercises_daily_stats_array.add(idx.bigger_index, stats);
                }
            }
        } else {
            // With an empty list there is no order to keep, so stats becomes the first entry.
            m_exercises_daily_stats_array.add(stats);
        }


    }

    /**
     * Searches a date-sorted list for d. An exact match returns its index with -1 neighbours;
     * otherwise it returns index -1, with bigger_index and lesser_index taken from the scan's
     * final en and st, plus whether any later entry was met. An empty list gives all -1.
     */
    private FoundIndex quickFindDateIndex(Date d, ArrayList<ExerciseDailyStats> sorted_array) {
        int len = sorted_array.size();
        if (len == 0) {
            return new FoundIndex(-1, -1, -1, false);
        }
        int st = 0;
        int en = sorted_array.size()-1;
        boolean foundBigger = false;
        // Binary search until the range is small, then a linear scan
        while ((en-st) > 3)
        {
            int prepoint = st + (en-st) / 2;
            ExerciseDailyStats s = sorted_array.get(prepoint);
            int comp = s.getDate().compareTo(d);
            if(comp == 0)
                return new FoundIndex(prepoint, -1, -1, foundBigger);

            if(comp < 0)
            {
                st = prepoint;
            } else {
                en = prepoint;
                foundBigger = true;
            }
        }

        // The scan moves st to each earlier entry and en to each later one. By the end, st is the
        // last earlier entry in the window and en the last later one.
        for (int i = st; i <= en; i++)
        {
            ExerciseDailyStats s = sorted_array.get(i);
            if (s.getDate().compareTo(d) == 0) {
                return new FoundIndex(i, -1, -1, foundBigger);
            } else if (s.getDate().compareTo(d) < 0) {
                st = i;
            } else {
                en = i;
                foundBigger = true;
            }
        }

        return new FoundIndex(-1, en, st, foundBigger);
    }

    public Date getAppointmentReminderDate() {
        return m_appointment_reminder_date;
    }

    public void setAppointmentReminderDate(Date date) {
        this.m_appointment_reminder_date = date;
    }

    public int getAppointmentReminderLocationIndex() {
        return m_appointment_reminder_location_index;
    }

    public void setAppointmentReminderLocationIndex(int index) {
        this.m_appointment_reminder_location_index = index;
    }

    public int getAppointmentReminderLocationsCount() { return m_appointment_reminder_locations_list.size(); }

    public String getAppointmentReminderLocationAtIndex(int index) { return m_appointment_reminder_locations_list.get(index); }

    /**
     * Throws IndexOutOfBoundsException if the stored index is outside the locations list, since
     * setAppointmentReminderLocationIndex does not check the range.
     */
    public String getAppointmentReminderSelectedLocation() { return m_appointment_reminder_locations_list.get(m_appointment_reminder_location_index); }

    public int getAlertRemindersCount() { return m_alerts_list.size(); }

    public AlertReminder getAlertReminderAtIndex(int index) { return m_alerts_list.get(index); }

    public void addAlertReminder(AlertReminder alert) { m_alerts_list.add(alert); }

    public void updateAlertReminderAtIndex(int index, AlertReminder alert) {m_alerts_list.set(index, alert); }

    public void removeAlertReminderAtIndex(int index) { m_alerts_list.remove(index); }

    /**
     * Pre-increments, so the first call on a fresh instance returns 1. The counter is saved, so
     * ids keep rising across restarts.
     */
    public int getAlertUniqueReminderId() { return ++m_unique_alert_id; }

    public int getFirstTimeShowsCounter() { return m_first_time_shows_counter; }

    public void setFirstTimeShowsCounter(int first_time_shows_counter) { this.m_first_time_shows_counter = first_time_shows_counter; }

    public boolean getIsSoundsDisabled() { return this.m_is_sounds_disabled; }

    public void setIsSoundsDisabled(boolean is_sounds_disabled) { this.m_is_sounds_disabled = is_sounds_disabled; }

    public int getLevelUnlocked() { return this.m_levels_unlocked; }

    public void setLevelUnlocked(int levels_unlocked) { this.m_levels_unlocked = levels_unlocked; }

    /**
     * Shares the packed value behind getFirstTimeShowsCounter, so setFirstTimeShowsCounter
     * replaces every disclaimer flag at once.
     */
    public boolean getIsFirstTimeDisclaimerRead(DisclaimerType type) { return (BinaryOperator.readByte(m_first_time_shows_counter, type.ordinal() ) == 1); }

    public void setIsFirstTimeDisclaimerRead(DisclaimerType type, boolean shown) { m_first_time_shows_counter = BinaryOperator.writeByte(m_first_time_shows_counter, type.ordinal(), shown ? 1 : 0 ); }

    /**
     * Level 1 always reports unlocked. Level 2 reads slot 0, and every other level reads slot 1 of
     * m_levels_unlocked.
     */
    public boolean getIsLevelUnlocked(int level_index) { return level_index == 1 ? true : level_index == 2 ? (BinaryOperator.readByte(m_levels_unlocked, 0) == 1) : (BinaryOperator.readByte(m_levels_unlocked, 1) == 1); }

    public void setIsLevelUnlocked(int level_index, boolean unlocked) {
        // Level 1 has no stored flag, so nothing changes for it.
        if (level_index == 1) {

        } else if (level_index == 2) {
            m_levels_unlocked = BinaryOperator.writeByte(m_levels_unlocked, 0, unlocked ? 1 : 0);
        } else {
            m_levels_unlocked = BinaryOperator.writeByte(m_levels_unlocked, 1, unlocked ? 1 : 0);
        }
    }

    /**
     * Holds the totals for one exercise slot. Only the four ints reach the stream, in the order
     * readObject reads them back.
     */
    public class ExerciseCompletionStats implements Serializable {
        static final long serialVersionUID = 1l;
        private int m_complete_number;
        private int m_incomplete_number;
        private int m_fastest_seconds;
        private int m_longest_seconds;

        public ExerciseCompletionStats()
        {
            m_complete_number = m_incomplete_number = 0;
            m_fastest_seconds = m_longest_seconds = 0;
        }

        public int getCompleteNumber() { return m_complete_number; }
        public int getIncompleteNumber() { return m_incomplete_number; }
        public int getFastestSeconds() { return m_fastest_seconds; }
        public int getLongestSeconds() { return m_longest_seconds; }

        public void setCompleteNumber(int number) { this.m_complete_number = number; }
        public void setIncompleteNumber(int number) { this.m_incomplete_number = number; }
        public void setFastestSeconds(int seconds) { this.m_fastest_seconds = seconds; }
        public void setLongestSeconds(int seconds) { this.m_longest_seconds = seconds; }

        // Save and load
        private void writeObject(ObjectOutputStream stream) {
            try {
                stream.writeInt(m_complete_number);
                stream.writeInt(m_incomplete_number);
                stream.writeInt(m_fastest_seconds);
                stream.writeInt(m_longest_seconds);

            } catch (Exception e) {
                // The error is only logged; the caller gets no exception.
                Log.d("Save error", "" + e.getLocalizedMessage());
            }
        }

        /**
         * Reads back in the write order. If a read fails, fields not yet reached stay at 0 because
         * no constructor runs during deserialization.
         */
        private void readObject(ObjectInputStream stream) {
            try {
                m_complete_number = stream.readInt();
                m_incomplete_number = stream.readInt();
                m_fastest_seconds = stream.readInt();
                m_longest_seconds = stream.readInt();
            } catch (Exception e) {
                Log.d("Read error", "" + e.getLocalizedMessage());
            }
        }
    };

    /**
     * Holds per-day counts for the 18 exercise slots, keyed by m_date. The outer list of these
     * entries is kept sorted by that date.
     */
    public class ExerciseDailyStats implements Serializable {
        static final long serialVersionUID = 1l;

        private ArrayList<Integer> m_exercises_complete_number_list;
        private ArrayList<Integer> m_exercises_incomplete_number_list;

        private Date m_date;

        public ExerciseDailyStats(Date date)
        {
            m_exercises_complete_number_list = new ArrayList<>();
            m_exercises_incomplete_number_list = new ArrayList<>();
            for(int i = 0; i <= 17; i++) {
                m_exercises_complete_number_list.add(0);
                m_exercises_incomplete_number_list.add(0);
            }
            // A null date means the current moment, so m_date is never null after construction.
            if(date != null) m_date = date;
            else m_date = new Date();
        }

        public int getExerciseCompleteNumber(int level, int index) {return m_exercises_complete_number_list.get(getIdx(level, index)); }
        public int getExerciseIncompletionNumber(int level, int index) {return m_exercises_incomplete_number_list.get(getIdx(level, index)); }

        public void setExerciseCompleteNumber(int number, int level, int index) { m_exercises_complete_number_list.set(getIdx(level, index), number); }
        public void setExerciseIncompletionNumber(int number, int level, int index) { m_exercises_incomplete_number_list.set(getIdx(level, index), number); }

        public Date getDate() { return m_date; }
        // Save and load
        private void writeObject(ObjectOutputStream stream) {
            try {
                stream.writeObject(m_exercises_complete_number_list);
                stream.writeObject(m_exercises_incomplete_number_list);
                stream.writeObject(m_date);

            } catch (Exception e) {
                Log.d("Save error", "" + e.getLocalizedMessage());
            }
        }

        /**
         * Reads the two lists and the date back in the same order writeObject wrote them.
         */
        private void readObject(ObjectInputStream stream) {
            try {
                m_exercises_complete_number_list = (ArrayList<Integer>)stream.readObject();
                m_exercises_incomplete_number_list = (ArrayList<Integer>)stream.readObject();
                m_date = (Date)stream.readObject();
            } catch (Exception e) {
                Log.d("Read error", "" + e.getLocalizedMessage());
            }
        }

        /**
         * Same formula as the outer getters, so level 1, index 1 gives 0 and level 3, index 6
         * gives 17.
         */
        private int getIdx(int level, int index) { return (level - 1) * 6 + (index - 1); }
    }

    /**
     * Represents one scheduled alert. compareTo orders reminders by m_time.
     */
    public class AlertReminder implements Serializable, Comparable<AlertReminder> {
        static final long serialVersionUID = 1l;

        private Date m_time;
        private Date m_first_execution_date;
        private int m_repetition;
        private boolean m_is_enabled;
        private String m_id;
        private int m_notification_id;

        /**
         * A null first_execution_date means now. m_first_execution_date starts as the same Date
         * object as m_time.
         */
        public AlertReminder(String identifier, Date first_execution_date, int notificationId) {
            if (first_execution_date != null) {
                m_time = first_execution_date;
            } else {
                m_time = new Date();
            }
            m_id = identifier;
            m_notification_id = notificationId;
            m_repetition = 0;
            m_is_enabled = true;
            m_first_execution_date = m_time;
        }

        public void setTime(Date date) { m_time = date; }
        public Date getTime() { return m_time; }
        public void setRepetition(int repetition) { m_repetition = repetition; }
        public int getRepetition() { return m_repetition; }
        public void setIsEnabled(boolean is_enabled) { m_is_enabled = is_enabled; }
        public boolean getIsEnabled() { return m_is_enabled; }
        public String getIdentifier() { return m_id; }
        public void setFirstExecutionDate(Date date) { m_first_execution_date = date; }
        public Date getFirstExecutionDate() { return m_first_execution_date; }
        public int getNotificationId() { return m_notification_id; }

        /**
         * The field order here must match readObject: the identifier and the dates go as objects,
         * the rest as primitives.
         */
        private void writeObject(ObjectOutputStream stream) {
            try {
                stream.writeObject(m_time);
                stream.writeInt(m_repetition);
                stream.writeBoolean(m_is_enabled);
                stream.writeObject(m_id);
                stream.writeObject(m_first_execution_date);
                stream.writeInt(m_notification_id);

            } catch (Exception e) {
                Log.d("Save error", "" + e.getLocalizedMessage());
            }
        }

        private void readObject(ObjectInputStream stream) {
            try {
                m_time = (Date)stream.readObject();
                m_repetition = stream.readInt();
                m_is_enabled = stream.readBoolean();
                m_id = (String)stream.readObject();
                m_first_execution_date = (Date)stream.readObject();
                m_notification_id = stream.readInt();
            } catch (Exception e) {
                Log.d("Read error", "" + e.getLocalizedMessage());
            }
        }

        @Override
        public int compareTo(AlertReminder alertReminder) {
            // Throws NullPointerException if either m_time is null, for example after a read that
            // failed before m_time was set.
            return this.m_time.compareTo(alertReminder.m_time);
        }
    }

    /**
     * Holds a quickFindDateIndex result. index is the exact match or -1; bigger_index and
     * lesser_index are -1 on a match or for an empty list.
     */
    private class FoundIndex
    {
        public int index;
        public int bigger_index;
        public int lesser_index;
        public Boolean found_bigger; // True if an element later than the searched date was met during the search

        public FoundIndex(int index, int bigger_index, int lesser_index, Boolean found_bigger)
        {
            this.index = index;
            this.bigger_index = bigger_index;
            this.lesser_index = lesser_index;
            this.found_bigger = found_bigger;
        }

        /**
         * Returns false only for the all -1 result that an empty list produces.
         */
        public boolean isFound() { return (index != -1 || bigger_index != -1 || lesser_index != -1); }

        /**
         * Overloads rather than overrides Object.equals, and ignores found_bigger.
         */
        public boolean equals( FoundIndex obj )
        {
            return this.index == obj.index && this.bigger_index == obj.bigger_index && this.lesser_index == obj.lesser_index;
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls build a single instance. setContext
     * must run first, because getContext throws AssertionError, which the catch for Exception in
     * loadFromFile does not catch.
     */
    public static synchronized StaticData sharedData() {
        if (StaticData._instance == null) {
            StaticData._instance = (StaticData) StaticData.loadFromFile();
        }

        // Covers both a missing file and any read error, since either leaves loadFromFile
        // returning null.
        if (StaticData._instance == null) {
            StaticData._instance = new StaticData();
        }

        return StaticData._instance;
    }

    /**
     * Returns null when the file is missing or reading fails; a failure is logged with its stack
     * trace.
     */
    private static Serializable loadFromFile() {
        Serializable result = null;
        try {
            File directory = getContext().getFilesDir();
            File fileToWrite = new File(directory.toString(), "/" + _save_filename);

            if (fileToWrite.exists()) {
                // Closed also when the read or the cast throws.
                try (ObjectInputStream stream = new ObjectInputStream(new FileInputStream(fileToWrite))) {
                    result = (StaticData) stream.readObject();
                }
            }
        } catch (Exception e) {
            Log.d("shared data read", ""+e.getLocalizedMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each call starts a new thread that rewrites the whole file with the shared instance. The
     * threads take this instance's lock, so one save finishes before the next starts writing.
     */
    public void save() {

        // Writes sharedData() rather than this object directly; the two are the same once the
        // singleton exists.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (StaticData.this) {
                    try {
                        File directory = getContext().getFilesDir();
                        File fileToWrite = new File(directory.toString(), "/" + _save_filename);

                        // Closed also when a write or the flush throws.
                        try (ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(fileToWrite))) {
                            // sharedData() takes the class lock while this thread already holds
                            // the instance lock.
                            stream.writeObject(StaticData.sharedData());

                            stream.flush();
                        }

                    } catch (Exception e) {
                        Log.d("save data error: ", "" + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
        });

        t.start();
    }

    /**
     * The write order must match readObject exactly, field for field. Any write error is logged
     * and thrown on, so save() fails instead of leaving a short block.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        try {

            // Each list serializes its elements through their own writeObject methods, in the
            // order set by those methods.
            stream.writeObject(m_exercises_completion_stats_array);
            stream.writeObject(m_exercises_daily_stats_array);
            stream.writeObject(m_appointment_reminder_date);
            stream.writeInt(m_appointment_reminder_location_index);
            stream.writeObject(m_alerts_list);
            stream.writeInt(m_first_time_shows_counter);
            stream.writeBoolean(m_is_sounds_disabled);
            stream.writeInt(m_levels_unlocked);
            stream.writeInt(m_unique_alert_id);


        } catch (Exception e) {
            Log.d("Save error", "" + e.getLocalizedMessage());
            throw e;
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Fills in defaults first, so fields the stream never holds, such as the locations list,
        // the debug values and the lookup cache, keep their init() values, as does any field not
        // reached before a failure.
        init();
        try {
            m_exercises_completion_stats_array = (ArrayList<ExerciseCompletionStats>) stream.readObject();
            m_exercises_daily_stats_array = (ArrayList<ExerciseDailyStats>)stream.readObject();
            m_appointment_reminder_date = (Date)stream.readObject();
            m_appointment_reminder_location_index = stream.readInt();
            m_alerts_list = (ArrayList<AlertReminder>) stream.readObject();
            m_first_time_shows_counter = stream.readInt();
            m_is_sounds_disabled = stream.readBoolean();
            m_levels_unlocked = stream.readInt();

            // If this last int cannot be read, the id restarts from the alert count: 3 alerts set
            // it to 4, so the next id handed out is 5.
            try {
                m_unique_alert_id = stream.readInt();
            } catch (Exception e) {
                m_unique_alert_id = m_alerts_list.size() + 1;
            }

        } catch (Exception e) {
            // The error is only logged, and the partly read instance is still returned to the
            // caller.
            Log.d("Read error", "" + e.getLocalizedMessage());
        }
    }

    // Context
    private static Context _context = null;

    /**
     * Must be called before the first sharedData() or save(). The context is held in a static
     * field.
     */
    public static void setContext(Context context) {
        _context = context;
    }

    /**
     * Throws AssertionError rather than returning null when no context has been set.
     */
    public static Context getContext() {
        if (_context == null) {
            throw new AssertionError("CONTEXT doesn't set");
        }
        return _context;
    }


    // DEBUG
    public void setDebugSelectedDate(Date date) {
        // Not written to the save file, so it resets to the current date on every load.
        m_debug_selected_date = date;
    }

    public Date getDebugSelectedDate() {
        return m_debug_selected_date;
    }
}
