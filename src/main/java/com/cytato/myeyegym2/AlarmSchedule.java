/*
 * Shows the alert reminder times as a list on one scrollable text view. The list is rebuilt on
 * every resume from StaticData, so changes made while another screen was in front appear on
 * return. The edit button plays the button sound and opens the schedule-editing screen.
 */
package com.cytato.myeyegym2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;
import com.cytato.myeyegym2.objects.StaticData.AlertReminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AlarmSchedule extends BaseNavigationActivity {
	
	private TextView m_alerts_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_schedule);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ArialRoundedMTBold.ttf");
		m_alerts_list = findViewById(R.id.alert_time_list);
		m_alerts_list.setTypeface(font);
	}
	
    @Override 
	protected void onResume() {
		super.onResume();
		
		// Reminders are copied into a local list, so sorting changes only the order shown here.
		ArrayList<AlertReminder> alert_reminders = new ArrayList<AlertReminder>();
		for (int i = 0; i < StaticData.sharedData().getAlertRemindersCount(); i++) {
			alert_reminders.add(StaticData.sharedData().getAlertReminderAtIndex(i));
		}
		// The comparison uses each reminder's getTime value, so the earliest value is listed
		// first.
		Collections.sort(alert_reminders, new Comparator<AlertReminder>() {
    	    @Override
    	    public int compare(AlertReminder t1, AlertReminder t2) {
    	    	return t1.getTime().compareTo(t2.getTime());
    	    }
    	});
		
		SimpleDateFormat format1 = new SimpleDateFormat("h:mm a", Locale.getDefault());
		// The placeholder remains only when there are no reminders. The first pass clears it, and
		// later passes add a newline before each time, so two reminders give "8:15 AM\n9:00 PM".
		String list = "Please set your Alarm";
		for (int i = 0; i < alert_reminders.size(); i++) {
			if (i == 0) {
				list = "";	
			}
			if (i > 0) {
				list += "\n";
			}
			list += format1.format(alert_reminders.get(i).getTime());
		}
		m_alerts_list.setText(list);
	    // ScrollingMovementMethod lets the text view scroll when the list is taller than the view.
	    m_alerts_list.setMovementMethod(new ScrollingMovementMethod());
	}
	
	public void onEditButtonTouched(View sender) {
	
		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		navigateTo(ActivityView.ALARM_SCHEDULE_SET);
		
	}
}
