/*
 * Gives every screen one way to open another: an enum maps screen names to activity classes,
 * prepareNextActivity builds the Intent and adds any pending history flags, and
 * navigateToNextActivity starts it. The two history flags are state shared between calls;
 * setClearHistory or setClearTopHistory must run before prepareNextActivity, which applies them to
 * that one Intent and then clears them. onCreate also hands the application context to StaticData
 * for whichever screen happens to start first.
 */
package com.cytato.myeyegym2.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cytato.myeyegym2.AlarmAppointment;
import com.cytato.myeyegym2.AlarmAppointmentSet;
import com.cytato.myeyegym2.AlarmSchedule;
import com.cytato.myeyegym2.AlarmScheduleSet;
import com.cytato.myeyegym2.AlarmSelect;
import com.cytato.myeyegym2.ExerciseLevelSelect;
import com.cytato.myeyegym2.ExerciseScene;
import com.cytato.myeyegym2.ExerciseTypeSelect;
import com.cytato.myeyegym2.InformationScene;
import com.cytato.myeyegym2.InformationSelect;
import com.cytato.myeyegym2.MainMenu;
import com.cytato.myeyegym2.ReportLevelSelect;
import com.cytato.myeyegym2.ReportResultView;
import com.cytato.myeyegym2.ReportTypeSelect;
import com.cytato.myeyegym2.launch.SplashLaunchScene;
import com.cytato.myeyegym2.launch.ZixxeLaunchScene;
import com.cytato.myeyegym2.objects.StaticData;

/**
 * Base of every screen: opens the other screens by name and gives StaticData its context.
 */
public class BaseNavigationActivity extends AppCompatActivity {

    /**
     * Each constant carries the activity class it starts; constants may share a class, as
     * ALARM_APPOINTMENT and CONTACTS_LINKS do, and then open the same screen.
     */
    public enum ActivityView {
        LAUNCH_ZIXXE(ZixxeLaunchScene.class),
        LAUNCH_SPLASH(SplashLaunchScene.class),
        MAIN_MENU(MainMenu.class),
        EXERCISE_LEVEL(ExerciseLevelSelect.class),
        EXERCISE_TYPE(ExerciseTypeSelect.class),
        EXERCISE_SCENE(ExerciseScene.class),
        REPORT_LEVEL(ReportLevelSelect.class),
        REPORT_TYPE(ReportTypeSelect.class),
        REPORT_VIEW(ReportResultView.class),
        ALARM_SELECT(AlarmSelect.class),
        ALARM_APPOINTMENT(AlarmAppointment.class),
        ALARM_APPOINTMENT_SET(AlarmAppointmentSet.class),
        ALARM_SCHEDULE(AlarmSchedule.class),
        ALARM_SCHEDULE_SET(AlarmScheduleSet.class),
        INFORMATION_SELECT(InformationSelect.class),
        INFORMATION_VIEW(InformationScene.class),
        // The appointment screen holds the phone and email links.
        CONTACTS_LINKS(AlarmAppointment.class);

        private final Class<?> m_activity_class;

        ActivityView(Class<?> activity_class) {
            m_activity_class = activity_class;
        }
    }

    /**
     * Only TRANSITION_FADE_IN_OUT changes anything; the default keeps the system's own animation.
     */
    public enum ActivityTransitionType {
        TRANSITION_DEFAULT,
        TRANSITION_FADE_IN_OUT
    }

    /**
     * Both flags apply to the next prepared navigation only.
     */
    private boolean m_is_clear_history = false;
    private boolean m_is_clear_top_history = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any screen may be the first one, e.g. when opened from a notification.
        StaticData.setContext(getApplicationContext());
    }

    public void navigateTo(ActivityView view) {
        navigateTo(view, ActivityTransitionType.TRANSITION_DEFAULT);
    }

    public void navigateTo(ActivityView view, ActivityTransitionType transition) {
        // startActivity runs first because overridePendingTransition applies to the transition
        // just requested, so calling it before would have nothing to affect.
        navigateToNextActivity(prepareNextActivity(view));
        if (transition == ActivityTransitionType.TRANSITION_FADE_IN_OUT) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public Intent prepareNextActivity(ActivityView view) {
        Intent intent = new Intent(this, view.m_activity_class);
        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so the new screen
        // becomes the task's root and back from it leaves the app.
        if (m_is_clear_history) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (m_is_clear_top_history) {
            // CLEAR_TOP instead finishes only the activities above an existing instance of the
            // target, if the task holds one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Resetting here makes each flag one-shot: a second prepareNextActivity without a new set
        // call gets an Intent with no history flags.
        m_is_clear_history = false;
        m_is_clear_top_history = false;
        return intent;
    }

    public void navigateToNextActivity(Intent intent) {
        startActivity(intent);
    }

    public void finishThisActivity() {
        finish();
    }

    public void setClearHistory() {
        m_is_clear_history = true;
    }

    /**
     * Unlike setClearHistory, this can also switch the pending flag off again before the next
     * preparation.
     */
    public void setClearTopHistory(boolean is_clear_top) {
        m_is_clear_top_history = is_clear_top;
    }

    /**
     * Default back just finishes; the view argument is unused here, so overrides may be called
     * with null.
     */
    public void onBackButtonTouched(View view) {
        finishThisActivity();
    }
}
