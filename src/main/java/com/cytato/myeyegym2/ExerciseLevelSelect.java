/*
 * Runs the exercise level-selection screen. On first use it shows a disclaimer; after that, a tap
 * on a level button opens that level or asks for a password if the level is locked. The two flags
 * m_is_popup_shown and m_is_disclaimer_shown block button and back handling while an overlay
 * fragment is attached. A correct password saves the unlock through StaticData, refreshes the lock
 * images and opens the level after a delay. Back pressed after a notification launch clears
 * history and opens the main menu.
 */
package com.cytato.myeyegym2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.DisclaimerView;
import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;

import java.util.List;

/**
 * Implements DisclaimerProtocol so the disclaimer fragment can call onDisclaimerClose on this
 * activity.
 */
public class ExerciseLevelSelect extends BaseNavigationActivity implements DisclaimerView.DisclaimerProtocol {
    /**
     * Read from the "notification_start" extra; it decides which way onBackButtonTouched leaves
     * the screen.
     */
    private boolean m_is_started_from_notification;
    private boolean m_is_popup_shown;
    /**
     * One instance is reused for every show and hide, so the remove in displayPasswordPopup
     * targets the same fragment that was added.
     */
    private ExerciseLevelPassword m_password_popup;
    /**
     * Holds the level taken from the tapped button's tag, so the later password OK and
     * navigateToLevel use the same number.
     */
    private int m_selected_level;
    private boolean m_is_disclaimer_shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_exercise_level_select );

        // Extras are null when the intent carries none, so the flag falls back to false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            m_is_started_from_notification = extras.getBoolean("notification_start", false);
        } else {
            m_is_started_from_notification = false;
        }
        m_is_popup_shown = false;
        m_password_popup = new ExerciseLevelPassword();
        m_is_disclaimer_shown = false;

        // Sets the button backgrounds from the stored unlock state before the screen first
        // appears.
        updateLockImages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean is_first_run_disclaimer_read = StaticData.sharedData().getIsFirstTimeDisclaimerRead(StaticData.DisclaimerType.DISCLAIMER_EXERCISES);
        // Checking for no attached fragments stops a resume from stacking a second disclaimer on
        // one already showing.
        if (!is_first_run_disclaimer_read && getSupportFragmentManager().getFragments().size() == 0) {
            displayDetailsPopup( true );
        }
    }

    @Override
    public void onDisclaimerClose() {
        // The disclaimer is marked read and saved after removal, so later resumes skip it.
        displayDetailsPopup( false );
        StaticData.sharedData().setIsFirstTimeDisclaimerRead( StaticData.DisclaimerType.DISCLAIMER_EXERCISES,true );
        StaticData.sharedData().save();
    }

    private void displayDetailsPopup( boolean is_show ) {
        m_is_disclaimer_shown = is_show;
        FragmentManager fragment_manager = getSupportFragmentManager();
        FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
        fragment_transaction.setCustomAnimations( R.anim.animation_slide_in_bottom, R.anim.animation_slide_out_bottom );

        if (is_show) {
            DisclaimerView disclaimer_view = new DisclaimerView();
            disclaimer_view.setInfoType( 2 );
            disclaimer_view.setDelegate( this );
            fragment_transaction.add( R.id.disclaimer_frame_container, disclaimer_view );
        } else {
            // Removes whatever fragment is last in the manager's list instead of a held reference;
            // nothing is removed if the list is empty.
            List<Fragment> frgs = fragment_manager.getFragments();
            if (frgs.size() > 0) {
                Fragment latest_fragment = frgs.get( frgs.size() - 1 );
                fragment_transaction.remove( latest_fragment );
            }
        }
        fragment_transaction.commit();
    }

    public void onLevelButtonTouched( View sender ) {
        // Taps are ignored while either overlay is up, so a second popup cannot be added on top.
        if (!m_is_popup_shown && !m_is_disclaimer_shown) {
            SoundsController.instance().play(SoundsController.Sound.BUTTON);
            String tag = sender.getTag().toString();
            // The button tag must be an integer string; a tag "3" selects level 3, and a
            // non-numeric tag throws NumberFormatException.
            m_selected_level = Integer.parseInt(tag);

            boolean is_level_unlocked = StaticData.sharedData().getIsLevelUnlocked(m_selected_level);
            if (!is_level_unlocked) {
                m_password_popup.setLevelNum( m_selected_level );
                displayPasswordPopup(true);
            } else {
                navigateToLevel();
            }
        }
    }

    public void onPasswordOkTouched() {
        // The unlock is saved before the popup closes and the images refresh, so updateLockImages
        // reads the new state.
        StaticData.sharedData().setIsLevelUnlocked( m_selected_level, true );
        StaticData.sharedData().save();
        displayPasswordPopup( false );
        updateLockImages();

        // navigate to level after 500ms
        Handler sample_handler = new Handler( Looper.getMainLooper() );
        // Navigation runs 500 ms later on the main looper, after the popup removal has been
        // committed.
        sample_handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                navigateToLevel();
            }
        }, 500 );
    }

    public void onPasswordCancelTouched() {
        displayPasswordPopup( false );
    }

    public void onEmailTouched() {
        // ACTION_SENDTO with a mailto URI offers only apps that handle email; if none exist, the
        // catch shows a toast.
        Intent i = new Intent( Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@clinic.example" ));
        i.putExtra( Intent.EXTRA_SUBJECT, "Password request for MyEyeGym app" );
        i.putExtra( Intent.EXTRA_TEXT, "" );
        try {
            startActivity(Intent.createChooser( i, "Send Email" ));
        }
        catch( ActivityNotFoundException e ) {
            Toast.makeText( this, "There are no email clients installed.", Toast.LENGTH_SHORT ).show();
        }
    }

    private void displayPasswordPopup( boolean is_show ) {
        // The flag changes before the transaction commits, so taps and back are blocked or
        // released at once.
        m_is_popup_shown = is_show;

        FragmentManager fragment_manager = getSupportFragmentManager();
        FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
        fragment_transaction.setCustomAnimations( R.anim.animation_slide_in_bottom, R.anim.animation_slide_out_bottom );
        if (is_show) {
            fragment_transaction.add( R.id.popup_frame_container, m_password_popup );
        } else {
            fragment_transaction.remove( m_password_popup );
        }
        fragment_transaction.commit();
    }

    private void updateLockImages() {
        Button button_level_two = findViewById( R.id.lvl_2 );
        Button button_level_three = findViewById( R.id.lvl_3 );

        // Only levels 2 and 3 have lock artwork; the level 1 button is never changed here.
        boolean is_level_two_unlocked = StaticData.sharedData().getIsLevelUnlocked(2);
        if (!is_level_two_unlocked) {
            button_level_two.setBackgroundResource( R.drawable.exercises_select_level_2_lock_btn );
        } else {
            button_level_two.setBackgroundResource( R.drawable.exercises_select_level_2_unlock_btn );
        }

        boolean is_level_three_unlocked = StaticData.sharedData().getIsLevelUnlocked(3);
        if (!is_level_three_unlocked) {
            button_level_three.setBackgroundResource( R.drawable.exercises_select_level_3_lock_btn );
        } else {
            button_level_three.setBackgroundResource( R.drawable.exercises_select_level_3_unlock_btn );
        }
    }

    private void navigateToLevel() {
        Intent ex_intent = prepareNextActivity( ActivityView.EXERCISE_TYPE );
        // The next activity receives the chosen level number under the "level" extra.
        ex_intent.putExtra( "level", m_selected_level );
        navigateToNextActivity( ex_intent );
    }

    @Override
    public void onBackButtonTouched( View view ) {
        // Back is ignored while the password popup or disclaimer is attached.
        if (!m_is_popup_shown && !m_is_disclaimer_shown) {
            if (m_is_started_from_notification) {
                // History is cleared first so the main menu becomes the root and back does not
                // return to this notification-launched screen.
                setClearHistory();
                navigateTo( ActivityView.MAIN_MENU );
            } else {
                super.onBackButtonTouched( view );
            }
        }
    }
}
