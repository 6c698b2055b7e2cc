/*
 * Lets the user pick a time of day and a repeat option for one reminder, and passes Save, Close
 * and a confirmed Delete back to the hosting AlarmScheduleSet. The host must call
 * setDateAndRepetition and setDisableDelete before it adds the fragment. onViewCreated reads the
 * delete flag to hide the delete button, and onResume copies the stored date and repetition into
 * the picker and spinner. On Save the host reads the result back through getDate and getRepetition
 * while the views still exist.
 */
package com.cytato.myeyegym2;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.cytato.myeyegym2.objects.AlertsController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This is the pop up window for schedules settings
 */

public class AlarmScheduleSetDetails extends Fragment {

    //Values for this page
    private Date m_date;
    /**
     * Repetition id, which is also the spinner position: 0 is Never, 1 is Everyday, and 2 to 8 are
     * Monday to Sunday.
     */
    private int m_repetition;
    private TimePicker m_time_picker = null;
    private Spinner m_repetition_spinner = null;
    /**
     * Read only in onViewCreated, so it must be set before the view is created.
     */
    private boolean m_is_disable_delete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_schedule_set_details, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast throws ClassCastException if any other activity hosts this fragment.
        final AlarmScheduleSet parent = (AlarmScheduleSet)getActivity();
        Button btn = getView().findViewById(R.id.close_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onAlarmDetailsCancelled();
            }
        });

        btn = getView().findViewById(R.id.save_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onAlarmDetailsSaved();
            }
        });


        btn = getView().findViewById(R.id.delete_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks for confirmation; the parent removes the reminder only when
                // Remove is chosen.
                AlertsController.showAlert(getContext(), "Remove notification?", "Remove",  new AlertsController.AlertCallbackInterface() {
                            @Override
                            public void onButtonClicked ()
                            {
                                parent.onAlarmDetailsDeleted();
                            }
                        },
                        "Cancel",
                        null);
            }
        });

        //Hide some buttons if disabled
        if(m_is_disable_delete == true) {
            // btn now holds the delete button, the last one looked up above.
            btn.setVisibility(View.GONE);
            getView().findViewById(R.id.view5).setVisibility(View.GONE);
        }

        //Set positions
        m_time_picker = getView().findViewById(R.id.time_picker);

        m_repetition_spinner = getView().findViewById(R.id.repeat_options);
        m_repetition_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int pos, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Spinner Drop down elements
        List<String> categories = new ArrayList<>();
        // Each position must match the repetition id used by getRepetitionString and
        // getNextAlarmDate. For example, position 3 is Tuesdays, and (3 - 1) % 7 + 1 = 3 is
        // Calendar.TUESDAY.
        categories.add("Never");
        categories.add("Everyday");
        categories.add("Mondays");
        categories.add("Tuesdays");
        categories.add("Wednesdays");
        categories.add("Thursdays");
        categories.add("Fridays");
        categories.add("Saturdays");
        categories.add("Sundays");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, categories);

        // Attaching data adapter to spinner
        m_repetition_spinner.setAdapter(dataAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the views are reset from m_date and m_repetition; m_date must
        // not be null here.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(m_date);
        // setHour and setMinute exist only from API 23; older devices use setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            m_time_picker.setHour(cal.get(Calendar.HOUR_OF_DAY));
            m_time_picker.setMinute(cal.get(Calendar.MINUTE));
        }
        else {
            m_time_picker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            m_time_picker.setCurrentMinute(cal.get(Calendar.MINUTE));
        }

        m_repetition_spinner.setSelection(m_repetition);
    }

    /**
     * Set the passed alert data
     */
    public void setDateAndRepetition(Date date, int repetition) {
        m_date = date;
        m_repetition = repetition;
    }

    public void setDisableDelete(boolean disable) {
        m_is_disable_delete = disable;
    }

    /**
     * Return the date with the added selected time
     * @return date object
     */
    public Date getDate() {
        // Keeps the calendar day of m_date and replaces only the hour, minute and second. For a
        // new alarm that day is the moment Add was touched; for an edit a stored 9:15 changed to
        // 18:30 keeps its stored date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(m_date);
        cal.set(Calendar.HOUR_OF_DAY, m_time_picker.getCurrentHour());
        cal.set(Calendar.MINUTE, m_time_picker.getCurrentMinute());
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    /**
     * Return the selection repetition index
     */
    public int getRepetition() {
        // Returns the spinner position as is; the parent treats 1 as daily and any value above 1
        // as weekly.
        return m_repetition_spinner.getSelectedItemPosition();
    }
}
