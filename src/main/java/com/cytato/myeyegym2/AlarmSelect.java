package com.cytato.myeyegym2;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.DisclaimerView;
import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;

import java.util.List;

/**
 * This is the schedules and alerts view selection page
 */
public class AlarmSelect extends BaseNavigationActivity implements DisclaimerView.DisclaimerProtocol {

    private boolean m_is_disclaimer_shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_select);
        // Blocks the back button while the disclaimer is on screen.
        m_is_disclaimer_shown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Check if first time disclaimer loaded
        //Only added when no popup is attached, so resuming again does not stack a second one
        if(StaticData.sharedData().getIsFirstTimeDisclaimerRead(StaticData.DisclaimerType.DISCLAIMER_SCHEDULES) == false && getSupportFragmentManager().getFragments().size() == 0)
            displayDetailsPopup(true);
    }

    @Override
    public void onDisclaimerClose() {
        //Remove the disclaimer popup
        displayDetailsPopup(false);

        //Save data
        StaticData.sharedData().setIsFirstTimeDisclaimerRead(StaticData.DisclaimerType.DISCLAIMER_SCHEDULES, true);
        StaticData.sharedData().save();
    }

    private void displayDetailsPopup(boolean display) {
        m_is_disclaimer_shown = display;

        // Begin the transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //Setup animation
        ft.setCustomAnimations(R.anim.animation_slide_in_bottom, R.anim.animation_slide_out_bottom);

        if(display == true) {
            DisclaimerView disclaimer = new DisclaimerView();
            // Selects which disclaimer content this screen shows.
            disclaimer.setInfoType(3);
            disclaimer.setDelegate(this);
            ft.add(R.id.disclaimer_frame_container, disclaimer);
        } else {
            //Remove the most recently added fragment (the disclaimer view)
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if(fragments.size() > 0)
                ft.remove(fragments.get(fragments.size()-1));
        }

        ft.commit();
    }

    public void onAppointmentButtonTouched(View view) {
        SoundsController.instance().play(SoundsController.Sound.BUTTON);

        navigateTo(ActivityView.ALARM_APPOINTMENT);
    }

    public void onScheduleButtonTouched(View view) {
        SoundsController.instance().play(SoundsController.Sound.BUTTON);

        navigateTo(ActivityView.ALARM_SCHEDULE);
    }

    /**
     * This method is called when the back button is touched.
     */
    @Override
    public void onBackButtonTouched(View view) {
        if(m_is_disclaimer_shown == true)
            return;

        super.onBackButtonTouched(view);
    }
}
