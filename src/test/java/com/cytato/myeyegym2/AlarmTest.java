/*
 * Robolectric tests for the reminder screens: the alarm menu with its first-visit popup, the
 * appointment screen's call and email actions, setting an appointment, listing and editing
 * repeating reminders, and the notifications posted when alarms fire. Each test starts screens
 * through AppTestBase on fresh StaticData, drives them by clicks, then checks the stored reminders
 * and the alarms recorded by the shadow AlarmManager. alarmFor ties the two together by matching
 * the notification id each alarm's PendingIntent carries.
 */
package com.cytato.myeyegym2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.cytato.myeyegym2.objects.NotificationPublisher;
import com.cytato.myeyegym2.objects.StaticData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

public class AlarmTest extends AppTestBase {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The live alarm that posts the notification with this id, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(int notification_id) {
        // The loop runs to the end and keeps the last live match in list order, not the first.
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (!shadowOf(alarm.operation).isCanceled()
                    && shadowOf(alarm.operation).getSavedIntent().getIntExtra(NotificationPublisher.NOTIFICATION_ID, -1) == notification_id) {
                found = alarm;
            }
        }
        return found;
    }

    /**
     * Today at hour:minute; seconds and milliseconds keep the current clock's values, so callers
     * compare only to the minute.
     */
    private static Date at(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTime();
    }

    /**
     * Depth-first, root included, returning the first view of the type; used for the TimePicker
     * inside the time dialog, which is reached here without an id.
     */
    private static <T extends View> T findType(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void alarmSelectShowsSchedulesPopupOnceAndOpensBothScreens() {
        AlarmSelect select = start(AlarmSelect.class);
        // On first visit the screen loads its bundled schedule page and shows the popup over it.
        assertEquals("file:///android_asset/schedule_reminder.html", shadowOf((WebView) select.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(select, "Back");
        assertFalse("back is ignored under the popup", select.isFinishing());
        click(select, R.id.disclaimer_ok_btn);
        assertTrue(data().getIsFirstTimeDisclaimerRead(StaticData.DisclaimerType.DISCLAIMER_SCHEDULES));
        // An empty fragment list shows the popup was a fragment and OK removed it.
        assertTrue(select.getSupportFragmentManager().getFragments().isEmpty());

        click(select, "Appointment");
        // follow checks the opened class and pops that intent from the queue, so the next click's
        // intent is the next one read.
        follow(select, AlarmAppointment.class);
        click(select, "Schedule");
        follow(select, AlarmSchedule.class);
        click(select, "Back");
        assertTrue(select.isFinishing());
    }

    @Test
    public void appointmentCallsOncePermittedAndMailsTheClinic() {
        AlarmAppointment appointment = start(AlarmAppointment.class);
        click(appointment, "Call");
        // Call first requests CALL_PHONE with request code 9; the tests then feed the result in by
        // hand through onRequestPermissionsResult.
        assertEquals(9, shadowOf(appointment).getLastRequestedPermission().requestCode);
        // Discards any intent already queued so the assertNull below sees only what the denied
        // result starts.
        shadowOf(appointment).getNextStartedActivity();
        String[] call = {Manifest.permission.CALL_PHONE};
        appointment.onRequestPermissionsResult(9, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You don't assign permission.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(appointment).getNextStartedActivity());

        // Granted in the shadow too, so any self-check of the permission agrees with the GRANTED
        // result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        appointment.onRequestPermissionsResult(9, call, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(appointment).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+6500000000", dial.getDataString());

        click(appointment, "Email");
        Intent chooser = shadowOf(appointment).getNextStartedActivity();
        // Email goes through a chooser; the wrapped intent carries the mailto data.
        assertEquals("mailto:feedback@clinic.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // With checkActivities on, starting an intent nothing resolves throws
        // ActivityNotFoundException, so the second tap must fall back to the no-client toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(appointment, "Email");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());

        click(appointment, "Set appointment");
        follow(appointment, AlarmAppointmentSet.class);
    }

    @Test
    public void appointmentSetPicksDateTimeAndClinicThenSchedulesOnce() {
        AlarmAppointmentSet set = start(AlarmAppointmentSet.class);
        Button date = set.findViewById(R.id.date_select_btn);
        Button time = set.findViewById(R.id.time_select_btn);
        Button clinic = set.findViewById(R.id.clinic_select_btn);
        // Defaults before any pick: 9:00 AM and the first clinic in the list.
        assertEquals("9:00 AM", time.getText().toString());
        assertEquals("SNEC Clinic A", clinic.getText().toString());

        click(set, R.id.date_select_btn);
        DatePickerDialog date_dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // updateDate only moves the picker; the positive button passes the date to the screen's
        // listener and idle runs the resulting update.
        date_dialog.updateDate(2027, Calendar.JANUARY, 20);
        date_dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("20 January 2027", date.getText().toString());

        click(set, R.id.time_select_btn);
        // The time dialog is an AppCompat AlertDialog, so its picker is found by type in the
        // window's view tree.
        androidx.appcompat.app.AlertDialog time_dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = findType(time_dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(14);
        picker.setMinute(15);
        time_dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2:15 PM", time.getText().toString());

        // Runs the clinic dialog twice with picker value 4: cancel must keep the shown clinic, set
        // must show the picked one; both must close the dialog.
        for (int button : new int[]{R.id.cancel_btn, R.id.set_btn}) {
            click(set, R.id.clinic_select_btn);
            Dialog clinic_dialog = ShadowDialog.getLatestDialog();
            NumberPicker clinics = clinic_dialog.findViewById(R.id.clinic_picker);
            assertEquals(12, clinics.getMaxValue());
            clinics.setValue(4);
            clinic_dialog.findViewById(button).performClick();
            assertFalse(clinic_dialog.isShowing());
            assertEquals(button == R.id.set_btn ? "SNEC Clinic E" : "SNEC Clinic A", clinic.getText().toString());
        }

        click(set, "Save");
        assertTrue(set.isFinishing());
        // Compared in whole minutes, so seconds and milliseconds of the saved date do not matter;
        // the builder uses the default zone like the screen.
        Calendar expected = new Calendar.Builder().setDate(2027, Calendar.JANUARY, 20).setTimeOfDay(14, 15, 0).build();
        assertEquals(expected.getTimeInMillis() / 60000, data().getAppointmentReminderDate().getTime() / 60000);
        assertEquals(4, data().getAppointmentReminderLocationIndex());
        // The appointment alarm is looked up by its fixed notification id, the same one the
        // fired-notification test uses.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(10999);
        assertEquals(data().getAppointmentReminderDate().getTime(), alarm.getTriggerAtMs());
        // An interval of 0 marks a one-time alarm rather than a repeating one.
        assertEquals(0, alarm.getIntervalMs());

        // A fresh screen reads the saved date and clinic back from StaticData.
        AlarmAppointmentSet again = start(AlarmAppointmentSet.class);
        assertEquals("20 January 2027", ((Button) again.findViewById(R.id.date_select_btn)).getText().toString());
        assertEquals("SNEC Clinic E", ((Button) again.findViewById(R.id.clinic_select_btn)).getText().toString());
    }

    @Test
    public void scheduleListsRemindersEarliestFirst() {
        AlarmSchedule schedule = start(AlarmSchedule.class);
        TextView list = schedule.findViewById(R.id.alert_time_list);
        // With no reminders the list shows a prompt instead of times.
        assertEquals("Please set your Alarm", list.getText().toString());

        // Added latest first, so the expected text proves the list is sorted by time of day: 7:05
        // AM before 6:30 PM.
        data().addAlertReminder(data().new AlertReminder("a", at(18, 30), 1));
        data().addAlertReminder(data().new AlertReminder("b", at(7, 5), 2));
        // A new instance is started to pick up reminders added after the first one was created.
        schedule = start(AlarmSchedule.class);
        assertEquals("7:05 AM\n6:30 PM", ((TextView) schedule.findViewById(R.id.alert_time_list)).getText().toString());
        click(schedule, "Edit");
        follow(schedule, AlarmScheduleSet.class);
    }

    /**
     * findViewHolderForAdapterPosition returns null when that row is not laid out.
     */
    private static RecyclerView.ViewHolder row(AlarmScheduleSet set, int position) {
        return ((RecyclerView) set.findViewById(R.id.schedulers_list)).findViewHolderForAdapterPosition(position);
    }

    /**
     * repeat is a spinner position; this test shows 0 as one-off (interval 0), 1 as every day
     * (INTERVAL_DAY) and 3 as weekly on Tuesdays (seven days).
     */
    private static void saveDetails(AlarmScheduleSet set, int hour, int minute, int repeat) {
        TimePicker picker = set.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        ((Spinner) set.findViewById(R.id.repeat_options)).setSelection(repeat);
        click(set, R.id.save_btn);
    }

    /** The reminder's alarm rings next at hour:minute, on the weekday unless it is 0, within days from now. */
    private static void assertNextAlarm(int notification_id, long now, int hour, int minute, int weekday, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarmFor(notification_id).getTriggerAtMs());
        assertTrue(cal.getTimeInMillis() >= now && cal.getTimeInMillis() < now + days * AlarmManager.INTERVAL_DAY);
        assertEquals(hour * 60 + minute, cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
        if (weekday != 0) assertEquals(weekday, cal.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void scheduleSetAddsEditsTogglesAndDeletesReminders() {
        // Taken before any alarm exists, so every trigger time must fall at or after it.
        long now = System.currentTimeMillis();
        AlarmScheduleSet set = start(AlarmScheduleSet.class);
        View empty = set.findViewById(R.id.no_alarms_label);
        assertEquals(View.VISIBLE, empty.getVisibility());

        click(set, "Add");
        assertEquals(View.GONE, set.findViewById(R.id.delete_btn).getVisibility());
        assertEquals(9, ((Spinner) set.findViewById(R.id.repeat_options)).getCount());
        saveDetails(set, 18, 30, 1);
        click(set, "Add");
        saveDetails(set, 7, 15, 0);
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(set.getSupportFragmentManager().getFragments().isEmpty());
        // StaticData keeps insertion order (index 0 is 18:30, index 1 is 7:15) while the list
        // shows rows sorted by time, as the row checks below confirm.
        assertEquals(2, data().getAlertRemindersCount());
        int evening_id = data().getAlertReminderAtIndex(0).getNotificationId();
        int morning_id = data().getAlertReminderAtIndex(1).getNotificationId();
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(evening_id).getIntervalMs());
        assertEquals(0, alarmFor(morning_id).getIntervalMs());
        // A one-off 7:15 reminder rings within a day, today or tomorrow depending on the current
        // time.
        assertNextAlarm(morning_id, now, 7, 15, 0, 1);
        assertEquals("7:15 AM", ((TextView) row(set, 0).itemView.findViewById(R.id.alert_time)).getText().toString());
        assertEquals("Repeat: Everyday", ((TextView) row(set, 1).itemView.findViewById(R.id.repeat_label)).getText().toString());

        // The switch turns a reminder's notification off and on.
        Switch evening_switch = row(set, 1).itemView.findViewById(R.id.enabled_switch);
        evening_switch.setPressed(true);
        evening_switch.performClick();
        assertFalse(data().getAlertReminderAtIndex(0).getIsEnabled());
        // Turning the switch off leaves no live alarm for the reminder; turning it on sets the
        // daily repeat again.
        assertNull(alarmFor(evening_id));
        evening_switch.performClick();
        assertTrue(data().getAlertReminderAtIndex(0).getIsEnabled());
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(evening_id).getIntervalMs());

        // The first press turns edit mode on, shown by the done image, and in edit mode a row tap
        // opens its details popup.
        click(set, R.id.edit_btn);
        assertEquals(R.drawable.done_btn, shadowOf(set.findViewById(R.id.edit_btn).getBackground()).getCreatedFromResId());
        // Row 1 is the 18:30 reminder, so the popup opens with hour 18 and repeat position 1.
        row(set, 1).itemView.findViewById(R.id.cell_btn).performClick();
        idle();
        assertEquals(18, ((TimePicker) set.findViewById(R.id.time_picker)).getHour());
        assertEquals(1, ((Spinner) set.findViewById(R.id.repeat_options)).getSelectedItemPosition());
        // Repeat 3 makes the alarm weekly; the 6:00 reminder now sorts to row 0 while keeping data
        // index 0 and its notification id.
        saveDetails(set, 6, 0, 3);
        assertEquals(3, data().getAlertReminderAtIndex(0).getRepetition());
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarmFor(evening_id).getIntervalMs());
        // A seven-day window because a weekly Tuesday alarm may be up to a week away.
        assertNextAlarm(evening_id, now, 6, 0, Calendar.TUESDAY, 7);
        assertEquals("6:00 AM", ((TextView) row(set, 0).itemView.findViewById(R.id.alert_time)).getText().toString());
        assertEquals("Repeat: Tuesdays", ((TextView) row(set, 0).itemView.findViewById(R.id.repeat_label)).getText().toString());

        // Saving an edited reminder that is switched off sets no alarm for it.
        click(set, R.id.edit_btn);
        // Edit is pressed once before the toggle and once after, so edit mode is back on for the
        // row tap.
        Switch weekly_switch = row(set, 0).itemView.findViewById(R.id.enabled_switch);
        weekly_switch.setPressed(true);
        weekly_switch.performClick();
        click(set, R.id.edit_btn);
        row(set, 0).itemView.findViewById(R.id.cell_btn).performClick();
        idle();
        click(set, R.id.save_btn);
        assertFalse(data().getAlertReminderAtIndex(0).getIsEnabled());
        assertNull(alarmFor(evening_id));

        // Row 1 now holds the 7:15 reminder.
        row(set, 1).itemView.findViewById(R.id.cell_btn).performClick();
        idle();
        // A tap on another row while the popup is up leaves the popup on the first row.
        row(set, 0).itemView.findViewById(R.id.cell_btn).performClick();
        idle();
        // Delete asks for confirmation; only the positive button removes the reminder and cancels
        // its alarm.
        click(set, R.id.delete_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, data().getAlertRemindersCount());
        // The survivor is the weekly reminder, so the delete removed the 7:15 one whose popup was
        // opened first.
        assertEquals(evening_id, data().getAlertReminderAtIndex(0).getNotificationId());
        assertNull(alarmFor(morning_id));
    }

    @Test
    public void firedRemindersPostNotificationsThatOpenTheirScreens() {
        AlarmScheduleSet set = start(AlarmScheduleSet.class);
        click(set, "Add");
        // A one-off 8:00 reminder plus a saved appointment give two alarms to fire.
        saveDetails(set, 8, 0, 0);
        AlarmAppointmentSet appointment = start(AlarmAppointmentSet.class);
        click(appointment, "Save");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        int exercise_id = data().getAlertReminderAtIndex(0).getNotificationId();
        Class<?>[] opens = {ExerciseLevelSelect.class, MainMenu.class};
        int[] ids = {exercise_id, 10999};
        for (int i = 0; i < 2; i++) {
            // fireAlarm delivers the alarm's PendingIntent; idle lets the posted notification
            // appear before it is read back by id.
            alarms().fireAlarm(alarmFor(ids[i]));
            idle();
            Notification notification = shadowOf(manager).getNotification(ids[i]);
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            // Exercise reminders open the exercise level screen flagged notification_start, while
            // the appointment one opens the main menu without the flag.
            assertEquals(opens[i].getName(), tap.getComponent().getClassName());
            assertEquals(i == 0, tap.getBooleanExtra("notification_start", false));
        }
    }
}
