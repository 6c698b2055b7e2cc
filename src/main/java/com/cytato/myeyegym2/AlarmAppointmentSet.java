/*
 * Editor for the single appointment reminder. It reads the stored date and clinic index from
 * StaticData and shows them on three buttons through updateLabels. Date, time and clinic dialogs
 * each change only the working copies m_selected_date and m_selected_clinic and refresh their own
 * button label. Nothing is written back until onSaveButtonTouched stores both values, persists
 * them, schedules a notification for the chosen moment and closes the screen. Leaving by any other
 * route keeps the stored reminder unchanged.
 */
package com.cytato.myeyegym2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.NotificationController;
import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmAppointmentSet extends BaseNavigationActivity {

	private Button m_date_select_btn;
	private Button m_time_select_btn;
	private Button m_clinic_select_btn;
	
	/**
	 * A single Date holds both the calendar day and the time of day; the date dialog replaces only
	 * the day and the time dialog replaces only the hour and minute.
	 */
	private Date m_selected_date;
	/**
	 * Index into StaticData's list of appointment locations, used as the picker value and to look
	 * up the clinic name for the label and the notification text.
	 */
	private int m_selected_clinic;

	/**
	 * Built with the application context in onCreate and used only when saving.
	 */
	private NotificationController m_notification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_appointment_set);
		
		m_notification = new NotificationController(this.getApplicationContext());
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ArialRoundedMTBold.ttf");
		m_date_select_btn = findViewById(R.id.date_select_btn);
		m_date_select_btn.setTypeface(font);
		m_time_select_btn = findViewById(R.id.time_select_btn);
		m_time_select_btn.setTypeface(font);
		m_clinic_select_btn = findViewById(R.id.clinic_select_btn);
		m_clinic_select_btn.setTypeface(font);
		
		// Both values must be loaded before updateLabels runs, because it formats m_selected_date
		// and looks up the clinic by m_selected_clinic.
		m_selected_date = StaticData.sharedData().getAppointmentReminderDate();
		m_selected_clinic = StaticData.sharedData().getAppointmentReminderLocationIndex();
		
		updateLabels();
	}
	
	public void onDateLabelSelected(View sender) {
				
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTime(m_selected_date);
		
		DatePickerDialog datePickerDialog;
		// The listener starts from the current selection and overwrites only the year, month and
		// day, so the time survives. For example, 3:05 PM stays 3:05 PM on the new day. The month
		// arrives zero-based, as Calendar expects.
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.setTime(m_selected_date);
				newDate.set(year, month, dayOfMonth);
				m_selected_date = newDate.getTime();
				// The pattern matches the one in updateLabels, so the label looks the same after a
				// change as on first display.
				SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
				m_date_select_btn.setText(format.format(m_selected_date));
			}
		}, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show();
	}

	public void onTimeLabelSelected(View sender) {

		showTimePicker();
		
	}
	
    public void onClinicLabelSelected(View sender) {
                	
    	final Dialog dialog = new Dialog(this);
        dialog.setTitle("NumberPicker");

        dialog.setContentView(R.layout.clinic_select_dialog);

    	// The names array length must equal maxValue - minValue + 1, which is clinics_count when
    	// the range is 0 to clinics_count-1, or setDisplayedValues will not accept it.
    	int clinics_count = StaticData.sharedData().getAppointmentReminderLocationsCount();
    	String[] clinics = new String[clinics_count];
        for (int i = 0; i < StaticData.sharedData().getAppointmentReminderLocationsCount(); i++) {
        	clinics[i] = StaticData.sharedData().getAppointmentReminderLocationAtIndex(i);
        }

        final NumberPicker picker =  dialog.findViewById(R.id.clinic_picker);
        picker.setMinValue(0);
        picker.setMaxValue(clinics_count-1);
        picker.setDisplayedValues(clinics);
        // Without wrapping, the wheel stops at the first and last clinic instead of cycling
        // around.
        picker.setWrapSelectorWheel(false);
        picker.setValue(m_selected_clinic);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal){
 
                }
            });
        Button b1 =  dialog.findViewById(R.id.set_btn);
        b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the Set button commits the picker value, and Cancel leaves
                    // m_selected_clinic as it was.
                    m_selected_clinic = picker.getValue();
                	m_clinic_select_btn.setText(String.valueOf(StaticData.sharedData().getAppointmentReminderLocationAtIndex(m_selected_clinic)));
                    dialog.dismiss();
                }    
            });
        Button b2 =  dialog.findViewById(R.id.cancel_btn);
        b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        dialog.show();

    }
	
	/**
	 * Date and time labels are formatted from the same Date. For hour 15 and minute 5, "h:mm a"
	 * gives "3:05 PM" in an English locale, with the AM/PM marker following the default locale.
	 */
	private void updateLabels() {
		SimpleDateFormat format1 = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
		m_date_select_btn.setText(format1.format(m_selected_date));
		SimpleDateFormat format2 = new SimpleDateFormat("h:mm a", Locale.getDefault());
		m_time_select_btn.setText(format2.format(m_selected_date));
		m_clinic_select_btn.setText(StaticData.sharedData().getAppointmentReminderLocationAtIndex(m_selected_clinic));
	}
	
	public void onSaveButtonTouched(View sender) {

		SoundsController.instance().play(SoundsController.Sound.BUTTON);
		// The index and date are stored before save() persists them, so the saved state matches
		// what is then scheduled.
		StaticData.sharedData().setAppointmentReminderLocationIndex(m_selected_clinic);
		StaticData.sharedData().setAppointmentReminderDate(m_selected_date);
		StaticData.sharedData().save();
		// Channels are created before scheduleNotification, which is given APPOINTMENT_CHANNEL_ID.
		// The message text appends the clinic name looked up from the chosen index.
		m_notification.createChannels();
        m_notification.scheduleNotification(10999, NotificationController.APPOINTMENT_CHANNEL_ID, m_selected_date, 
        		"Appointment reminder", "It's time to visit " + StaticData.sharedData().getAppointmentReminderLocationAtIndex(m_selected_clinic), 
        		NotificationController.RepeatType.NONE);
		// The screen closes only after the reminder is stored and scheduled.
		finishThisActivity();
		
	}

	private void showTimePicker() {
		
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(m_selected_date);
		
		// The picker is built in code and preset from the 24-hour fields, so the hour it shows
		// matches the Calendar's HOUR_OF_DAY.
		TimePicker timePicker = new TimePicker(this);
		timePicker.setCurrentHour(currentTime.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(currentTime.get(Calendar.MINUTE));
		
		new AlertDialog.Builder(this)
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
					// getCurrentHour returns 0 to 23 whatever the display mode, so it maps
					// directly onto HOUR_OF_DAY. The day and the seconds carry over unchanged from
					// m_selected_date.
					Calendar newTime = Calendar.getInstance();
					newTime.setTime(m_selected_date);
					newTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					newTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					m_selected_date = newTime.getTime();
					SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());
					m_time_select_btn.setText(format.format(m_selected_date));
	            }
	        })
	
	        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        })
	        
	        .setView(timePicker)
	        
	        .show();
	}
}
