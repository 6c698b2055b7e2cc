/*
 * Shows a splash screen with two animated monsters and goes to MAIN_MENU on a touch, unless the
 * disclaimer popup is up. Each monster's frame animation is rebuilt at half speed, and a
 * ValueAnimator swings its margin back and forth without end until onDestroy cancels it. On
 * resume, if the first disclaimer has not been read and no fragment is attached, a DisclaimerView
 * is added with this activity as its delegate. m_is_disclaimer_shown links the popup to the touch
 * listener. Closing the popup removes it and stores the read flag.
 */
package com.cytato.myeyegym2.launch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cytato.myeyegym2.R;
import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.ConversionHub;
import com.cytato.myeyegym2.objects.DisclaimerView;
import com.cytato.myeyegym2.objects.StaticData;

import java.util.List;

public class SplashLaunchScene extends BaseNavigationActivity implements DisclaimerView.DisclaimerProtocol {

    private ImageView m_purple_monster;
    private ImageView m_orange_monster;

    /**
     * True while the disclaimer fragment is meant to be on screen; touches are ignored then, so
     * the user cannot skip it by tapping the background.
     */
    private boolean m_is_disclaimer_shown;

    /**
     * Application context used for the dp-to-pixel conversion in every animation update.
     */
    private Context m_context;

    private ValueAnimator m_orange_animator;
    private ValueAnimator m_purple_animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_launch_scene);

        m_context = getApplicationContext();

        ImageView view = findViewById(R.id.launch_image_bg);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (m_is_disclaimer_shown) {
                        return false;
                    }
                    // navigate to main menu when user press screen
                    navigateTo(ActivityView.MAIN_MENU);
                    finishThisActivity();
                }
                return false;
            }
        });

        m_is_disclaimer_shown = false;
        m_orange_monster = findViewById(R.id.orange_monster_img);
        // The layout must give this view an AnimationDrawable background, or the cast throws.
        AnimationDrawable orangeAnim = (AnimationDrawable) m_orange_monster.getBackground();

        // Factor 2 doubles every frame time, for example a 100 ms frame becomes 200 ms, so the
        // loop plays at half speed; the new drawable must replace the background before it is
        // started.
        orangeAnim = resampleAnimation(orangeAnim, 2f);
        m_orange_monster.setBackground(orangeAnim);
        orangeAnim.start();

        m_purple_monster = findViewById(R.id.purple_monster_img);
        AnimationDrawable purpleAnim = (AnimationDrawable) m_purple_monster.getBackground();
        purpleAnim = resampleAnimation(purpleAnim, 2f);
        m_purple_monster.setBackground(purpleAnim);
        purpleAnim.start();

        animateMovement();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!StaticData.sharedData().getIsFirstTimeDisclaimerRead(StaticData.DisclaimerType.DISCLAIMER_FIRST)) {
            // Only adds the popup when no fragment is attached, so a second onResume while it is
            // still open, for example after leaving and returning to the app, does not stack
            // another copy.
            if (getSupportFragmentManager().getFragments().size() == 0) {
                displayDetailsPopup(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The movement repeats forever, so it is cancelled here to stop it holding this screen.
        m_orange_animator.cancel();
        m_purple_animator.cancel();
        super.onDestroy();
    }

    @Override
    public void onDisclaimerClose() {
        // Removes the popup first, then marks the first disclaimer read and saves it so later
        // launches skip the popup.
        displayDetailsPopup(false);
        StaticData.sharedData().setIsFirstTimeDisclaimerRead(StaticData.DisclaimerType.DISCLAIMER_FIRST, true);
        StaticData.sharedData().save();
    }

    private void displayDetailsPopup(boolean show) {
        // Set before commit, which runs later, so the touch listener changes state at once.
        m_is_disclaimer_shown = show;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The slide-in animation applies to an added fragment and the slide-out animation to a
        // removed one.
        fragmentTransaction.setCustomAnimations(R.anim.animation_slide_in_bottom, R.anim.animation_slide_out_bottom);
        if (show) {
            DisclaimerView disclaimerFragment = new DisclaimerView();
            // Type 1 makes DisclaimerView load the disclaimer page and hide its OK button, leaving
            // the understand button to close it.
            disclaimerFragment.setInfoType(1);
            disclaimerFragment.setDelegate(this);

            fragmentTransaction.add(R.id.disclaimer_frame_container, disclaimerFragment);

        } else {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments.size() > 0) {
                // Removes the newest fragment, which is the disclaimer, since that is the only
                // fragment this class adds; with none attached, an empty transaction is committed.
                fragmentTransaction.remove(fragments.get(fragments.size() - 1));
            }
        }

        fragmentTransaction.commit();
    }

    private void animateMovement() {
        // orange monster
        ValueAnimator positionAnim = ValueAnimator.ofInt(0, 10);
        positionAnim.setDuration(500);
        positionAnim.setRepeatCount(ValueAnimator.INFINITE);
        positionAnim.setRepeatMode(ValueAnimator.REVERSE);
        positionAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) m_orange_monster.getLayoutParams();
                int margin = (Integer) animation.getAnimatedValue();
                // Converts to pixels on every frame, for example 10 dp at density 2.0 gives 20 px.
                margin = ConversionHub.dpToPx(margin, m_context);
                params.setMarginStart(margin);
                m_orange_monster.setLayoutParams(params);
            }
        });
        positionAnim.start();
        // Kept so onDestroy can cancel this endless animation.
        m_orange_animator = positionAnim;

        // purple monster
        ValueAnimator positionAnim2 = ValueAnimator.ofInt(0, 45);
        positionAnim2.setDuration(600);
        positionAnim2.setRepeatCount(ValueAnimator.INFINITE);
        positionAnim2.setRepeatMode(ValueAnimator.REVERSE);
        positionAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) m_purple_monster.getLayoutParams();
                int margin = (Integer) animation.getAnimatedValue();
                margin = ConversionHub.dpToPx(margin, m_context);
                params.setMargins(0, 0, 0, margin);
                m_purple_monster.setLayoutParams(params);
            }
        });
        positionAnim2.start();
        m_purple_animator = positionAnim2;
    }

    /**
     * Returns a new AnimationDrawable with the same frames, each duration multiplied by factor and
     * cut to an int (33 ms at 1.5 becomes 49). A factor below 1 speeds the animation up. The
     * one-shot setting is copied, and the source drawable is not changed.
     */
    private AnimationDrawable resampleAnimation(AnimationDrawable animation, float factor) {
        AnimationDrawable rAnimation = new AnimationDrawable();

        for (int frame = 0, N = animation.getNumberOfFrames(); frame < N; frame++) {
            int originFrameDuration = animation.getDuration(frame);
            int modifiedFrameDuration = (int) (originFrameDuration * factor);
            rAnimation.addFrame(animation.getFrame(frame), modifiedFrameDuration);
        }

        rAnimation.setOneShot(animation.isOneShot());

        return rAnimation;
    }
}
