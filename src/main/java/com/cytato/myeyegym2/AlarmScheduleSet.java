package com.cytato.myeyegym2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.NotificationController;
import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * This is the Schedule Exercise Screen. Shows all scheduled exercise and alarms.
 */
public class AlarmScheduleSet extends BaseNavigationActivity {

    /**
     * Shown only while the stored reminder list is empty; refreshed after every save and delete.
     */
    private TextView m_no_alarms_label = null;
    private Button m_edit_btn = null;
    private boolean m_is_popup_shown;

    //Local Notification values
    private NotificationController m_notification;

    //Scheduler local values
    private ArrayList<StaticData.AlertReminder> m_alerts_list;
    private SchedulesListAdapter m_adapter;
    /**
     * While true, rows show an arrow and accept taps that open the details popup; otherwise rows
     * show the on/off switch.
     */
    private boolean m_is_edit_mode;
    /**
     * One fragment instance, added and removed each time the popup opens or closes.
     */
    private AlarmScheduleSetDetails m_alarm_details;
    /**
     * Position in the sorted m_alerts_list, or -1 when the popup is adding a new reminder.
     */
    private int m_selected_alert_index;
    private int m_selected_repetition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_schedule_set);

        //Setup the local notification
        m_notification = new NotificationController(getApplicationContext());
        // Channels are created before any notification can be scheduled from this screen.
        m_notification.createChannels();

        //Create Alarm/Schedule view popup
        m_alarm_details = new AlarmScheduleSetDetails();
        m_is_popup_shown = false;
        m_selected_alert_index = -1;
        m_is_edit_mode = false;

        m_edit_btn = findViewById(R.id.edit_btn);
        Typeface font  = Typeface.createFromAsset(getAssets(), "fonts/ArialRoundedMTBold.ttf");
        m_no_alarms_label = findViewById(R.id.no_alarms_label);
        m_no_alarms_label.setTypeface(font);

        //Generate the sorted alerts list from the stored reminders
        generateSortedAlertsList();

        //Generate schedulers list recycle
        RecyclerView recyclerView = findViewById(R.id.schedulers_list);
        // The adapter keeps this list object. Rebuilding the list creates a new object, so
        // updateData must be called each time it is rebuilt.
        m_adapter = new SchedulesListAdapter(m_alerts_list);
        recyclerView.setAdapter(m_adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        if(m_alerts_list.size() > 0) {
            m_no_alarms_label.setVisibility(View.GONE);
        }
        else {
            m_no_alarms_label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Generate a sorted reminder list
     */
    private void generateSortedAlertsList() {
        m_alerts_list = new ArrayList<StaticData.AlertReminder>();

        //Add alerts
        for(int i = 0; i < StaticData.sharedData().getAlertRemindersCount(); i++) {
            m_alerts_list.add(StaticData.sharedData().getAlertReminderAtIndex(i));
        }

        //Sort by date
        Collections.sort(m_alerts_list, new Comparator<StaticData.AlertReminder>() {
            @Override
            public int compare(StaticData.AlertReminder obj1, StaticData.AlertReminder obj2) {
                return obj1.getTime().compareTo(obj2.getTime());
            }
        });
    }

    /**
     * Toggle when user touch Edit button
     * @param view
     */
    public void onEditButtonTouched(View view) {
        // While the details popup is open, the screen behind it ignores edit, add, row taps and
        // back.
        if(m_is_popup_shown == true)
            return;

        SoundsController.instance().play(SoundsController.Sound.BUTTON);

        //Set edit mode
        m_is_edit_mode = !m_is_edit_mode;

        //Update Edit button image
        if(m_is_edit_mode == true) {
            m_edit_btn.setBackgroundResource(R.drawable.done_btn);
        } else {
            m_edit_btn.setBackgroundResource(R.drawable.edit_btn);
        }

        //Update the table cells
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Open schedule window and add new alarm
     * @param view
     */
    public void onAddButtonTouched(View view) {
        if(m_is_popup_shown == true)
            return;

        SoundsController.instance().play(SoundsController.Sound.BUTTON);

        // -1 tells onAlarmDetailsSaved to create a reminder instead of editing one.
        m_selected_alert_index = -1;
        m_selected_repetition = 0;
        // Only the hour and minute are picked later; getDate keeps today's date from this value.
        m_alarm_details.setDateAndRepetition(new Date(), m_selected_repetition);
        // A new reminder has nothing to delete, so the popup hides its Delete button.
        m_alarm_details.setDisableDelete(true);
        displayDetailsPopup(true);
    }

    /**
     * Open selected schedule/alert
     * @param view
     */
    public void onCellButtonTouched(View view) {
        if(m_is_popup_shown == true)
            return;

        // The tag is the row's position in the sorted list, set in onBindViewHolder.
        m_selected_alert_index = Integer.parseInt(view.getTag().toString());
        StaticData.AlertReminder alert_obj = m_alerts_list.get(m_selected_alert_index);

        m_selected_repetition = alert_obj.getRepetition();
        m_alarm_details.setDateAndRepetition(alert_obj.getTime(), m_selected_repetition);
        m_alarm_details.setDisableDelete(false);
        displayDetailsPopup(true);
    }

    /**
     * Called when ok was selected on the schedule details window
     */
    public void onAlarmDetailsSaved() {
        Date date_obj = m_alarm_details.getDate();
        // Repetition is the spinner position: 0 never, 1 every day, 2 to 8 Monday to Sunday.
        m_selected_repetition = m_alarm_details.getRepetition();

        //Added from popup
        StaticData.AlertReminder alert_reminder = null;
        if(m_selected_alert_index == -1) {
            //Add new scheduler
            alert_reminder = StaticData.sharedData().new AlertReminder("alert_" + (StaticData.sharedData().getAlertRemindersCount() + 1), date_obj, StaticData.sharedData().getAlertUniqueReminderId());
            alert_reminder.setRepetition(m_selected_repetition);
            StaticData.sharedData().addAlertReminder(alert_reminder);
        }
        else {
            //Edit existing
            alert_reminder = m_alerts_list.get(m_selected_alert_index);
            alert_reminder.setTime(date_obj);
            alert_reminder.setRepetition(m_selected_repetition);
            // The sorted index is not the storage index, so the stored slot is found by object
            // identity.
            int real_index = findAlertIndex(alert_reminder);
            StaticData.sharedData().updateAlertReminderAtIndex(real_index, alert_reminder);
        }

        //Create a local notification
        NotificationController.RepeatType repeat = NotificationController.RepeatType.NONE;
        if(alert_reminder.getRepetition() == 1) {
            repeat = NotificationController.RepeatType.EVERY_DAY;
        } else if(alert_reminder.getRepetition() > 1) {
            repeat = NotificationController.RepeatType.EVERY_WEEK;
        }

        // Scheduling under the reminder's notification id again replaces the earlier schedule for
        // the edited reminder.
        // A reminder switched off keeps its alarm cancelled.
        if(alert_reminder.getIsEnabled() == true) {
            m_notification.scheduleNotification(alert_reminder.getNotificationId(), NotificationController.EXERCISE_CHANNEL_ID, getNextAlarmDate(alert_reminder), "MyEyeGym", "Time to do eye exercise", repeat);
        }

        //Refresh table data
        generateSortedAlertsList();
        // generateSortedAlertsList made a new list object, so the adapter must be pointed at it.
        m_adapter.updateData(m_alerts_list);
        m_adapter.notifyDataSetChanged();

        //Save data
        StaticData.sharedData().save();

        //Show if schedulers available
        if(m_alerts_list.size() > 0) {
            m_no_alarms_label.setVisibility(View.GONE);
        }
        else {
            m_no_alarms_label.setVisibility(View.VISIBLE);
        }

        //Close popup
        displayDetailsPopup(false);
    }

    /**
     * Called when cancel was selected on the schedule details window
     */
    public void onAlarmDetailsCancelled() {
        displayDetailsPopup(false);
    }

    /**
     * Called when Delete button was selected on the schedule details window
     */
    public void onAlarmDetailsDeleted() {
        StaticData.AlertReminder alert_reminder = m_alerts_list.get(m_selected_alert_index);

        // Looked up before removal. Afterwards the object is no longer stored and the lookup would
        // fail.
        int real_index = findAlertIndex(alert_reminder);
        // The notification is cancelled before the reminder and its id leave storage.
        m_notification.cancelScheduledNotification(alert_reminder.getNotificationId(), NotificationController.EXERCISE_CHANNEL_ID, "MyEyeGym", "Time to do eye exercise");

        StaticData.sharedData().removeAlertReminderAtIndex(real_index);

        //Refresh table data
        generateSortedAlertsList();
        m_adapter.updateData(m_alerts_list);
        m_adapter.notifyDataSetChanged();

        //Save data
        StaticData.sharedData().save();

        //Show if schedulers available
        if(m_alerts_list.size() > 0) {
            m_no_alarms_label.setVisibility(View.GONE);
        }
        else {
            m_no_alarms_label.setVisibility(View.VISIBLE);
        }

        //Close popup
        displayDetailsPopup(false);
    }

    /**
     * Display the schedule details window
     * @param display true to show window
     */
    private void displayDetailsPopup(boolean display) {
        // Set before the transaction so the guards in the button handlers take effect at once.
        m_is_popup_shown = display;
        // Begin the transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //Setup animation
        ft.setCustomAnimations(R.anim.animation_slide_in_bottom, R.anim.animation_slide_out_bottom);

        if(display == true) {
            // The same fragment instance is re-added. Its onViewCreated and onResume run again and
            // read the values set just before this call.
            ft.add(R.id.popup_frame_container, m_alarm_details);
        }
        else {
            ft.remove(m_alarm_details);
        }

        ft.commit();
    }

    /**
     * Called when the on/off switch status changes
     * @param checkbox the check box object
     */
    private void onSwitchChanged(Switch checkbox) {
        // The tag is the sorted-list position. Storage is updated through findAlertIndex below.
        int index = Integer.parseInt(checkbox.getTag().toString());
        StaticData.AlertReminder alert_reminder = m_alerts_list.get(index);

        if(checkbox.isChecked() == true) {
            //Create a local notification
            NotificationController.RepeatType repeat = NotificationController.RepeatType.NONE;
            if(alert_reminder.getRepetition() == 1) {
                repeat = NotificationController.RepeatType.EVERY_DAY;
            } else if(alert_reminder.getRepetition() > 1) {
                repeat = NotificationController.RepeatType.EVERY_WEEK;
            }
            m_notification.scheduleNotification(alert_reminder.getNotificationId(), NotificationController.EXERCISE_CHANNEL_ID, getNextAlarmDate(alert_reminder), "MyEyeGym", "Time to do eye exercise", repeat);
        }
        else {
            m_notification.cancelScheduledNotification(alert_reminder.getNotificationId(), NotificationController.EXERCISE_CHANNEL_ID, "MyEyeGym", "Time to do eye exercise");
        }

        // The enabled flag is stored along with the notification change so the switch state is
        // restored on the next bind.
        alert_reminder.setIsEnabled(checkbox.isChecked());
        //The tag holds the sorted list position, map it back to the stored index
        StaticData.sharedData().updateAlertReminderAtIndex(findAlertIndex(alert_reminder), alert_reminder);
        StaticData.sharedData().save();
    }

    /**
     * This method is called when the back button is touched.
     */
    @Override
    public void onBackButtonTouched(View view) {
        if(m_is_popup_shown == true)
            return;

        super.onBackButtonTouched(view);
    }

    /**
     * Get the reminder's next occurrence: its hour and minute on the first day, from today on, that
     * is not before now and, for repetition 2 to 8, falls on the chosen weekday
     * @param alert_reminder the reminder to schedule
     * @return the date of the next alarm
     */
    private Date getNextAlarmDate(StaticData.AlertReminder alert_reminder) {
        Calendar time = Calendar.getInstance();
        time.setTime(alert_reminder.getTime());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Repetition 2 to 7 is Calendar.MONDAY to Calendar.SATURDAY, and 8 is Calendar.SUNDAY (1).
        int weekday = (alert_reminder.getRepetition() - 1) % 7 + 1;
        Date now = new Date();
        while(cal.getTime().before(now) || (alert_reminder.getRepetition() > 1 && cal.get(Calendar.DAY_OF_WEEK) != weekday)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTime();
    }

    /**
     * Find the index of an object inside alerts list
     * @param alert_reminder the object to find
     * @return the int index
     */
    private int findAlertIndex(StaticData.AlertReminder alert_reminder) {
        for(int i = 0; i < StaticData.sharedData().getAlertRemindersCount(); i++) {
            if(alert_reminder == StaticData.sharedData().getAlertReminderAtIndex(i)) {
                return i;
            }
        }

        // -1 when the object is not in storage.
        return -1;
    }

    /**
     * Get the string value based on the repetition id
     * @param repeat repetition id
     * @return string value
     */
    protected String getRepetitionString(int repeat) {
        // Ids follow the spinner order in AlarmScheduleSetDetails. 0 and any value outside 1 to 8
        // show "Never".
        String label =  repeat == 1 ? "Everyday" :
                        repeat == 2 ? "Mondays" :
                        repeat == 3 ? "Tuesdays" :
                        repeat == 4 ? "Wednesdays" :
                        repeat == 5 ? "Thursdays" :
                        repeat == 6 ? "Fridays" :
                        repeat == 7 ? "Saturdays" :
                        repeat == 8 ? "Sundays" : "Never";

        return label;
    }

    /**
     * Class for the schedules list table(recycle)
     */
    public class SchedulesListAdapter extends RecyclerView.Adapter<SchedulesListAdapter.ViewHolder> {

        private ArrayList<StaticData.AlertReminder> m_data;
        private class ViewHolder extends RecyclerView.ViewHolder {
            private TextView alert_time;
            private TextView repeat_label;
            private Button cell_btn;
            private Switch enabled_switch;
            private ImageView arrow_img;

            private ViewHolder(View itemView) {
                super(itemView);

                Typeface font  = Typeface.createFromAsset(getAssets(), "fonts/ArialRoundedMTBold.ttf");

                alert_time = itemView.findViewById(R.id.alert_time);
                alert_time.setTypeface(font);
                repeat_label = itemView.findViewById(R.id.repeat_label);
                repeat_label.setTypeface(font);
                enabled_switch = itemView.findViewById(R.id.enabled_switch);
                arrow_img = itemView.findViewById(R.id.arrow_img);
                // INVISIBLE keeps the arrow's space so rows do not shift when edit mode toggles.
                arrow_img.setVisibility(View.INVISIBLE);
                cell_btn = itemView.findViewById(R.id.cell_btn);

                enabled_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // setChecked in onBindViewHolder also fires this listener. Only a real
                        // touch may schedule or cancel a notification.
                        if (buttonView.isPressed()) {
                            onSwitchChanged(enabled_switch);
                        }
                    }
                });
            }
        }

        private SchedulesListAdapter(ArrayList<StaticData.AlertReminder> data) {
            this.m_data = data;
        }

        @Override
        public int getItemCount() {
            return m_data.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            View view = mInflater.inflate(R.layout.schedule_row, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // For example, 14:05 shows as "2:05 PM" in an English locale. The AM/PM marker follows
            // the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
            StaticData.AlertReminder alert_reminder = m_data.get(position);

            //Set data
            holder.alert_time.setText(sdf.format(alert_reminder.getTime()));
            holder.repeat_label.setText("Repeat: " + getRepetitionString(alert_reminder.getRepetition()));
            // Tags hold the current sorted position. After notifyDataSetChanged, rows are rebound
            // with fresh positions.
            holder.enabled_switch.setTag(position);
            // This must run after setTag. The listener ignores it anyway because the switch is not
            // pressed.
            holder.enabled_switch.setChecked(alert_reminder.getIsEnabled());
            holder.cell_btn.setTag(position);

            if(m_is_edit_mode == true) {
                //Edit mode on
                holder.enabled_switch.setVisibility(View.INVISIBLE);
                holder.arrow_img.setVisibility(View.VISIBLE);
                // The cell button is enabled only in edit mode, so tapping a row opens details
                // only while editing.
                holder.cell_btn.setEnabled(true);
            } else {
                //Edit mode off
                holder.enabled_switch.setVisibility(View.VISIBLE);
                holder.arrow_img.setVisibility(View.INVISIBLE);
                holder.cell_btn.setEnabled(false);
            }
        }

        /**
         * Update the schedules list data
         * @param data list of StaticData.AlertReminder
         */
        public void updateData(ArrayList<StaticData.AlertReminder> data) {
            m_data = data;
        }
    }
}
