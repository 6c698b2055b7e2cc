/*
 * Shows a launch screen that moves on to the LAUNCH_SPLASH screen after 2.5 seconds or at the
 * first touch, whichever comes first. Both paths check and set m_is_navigation_started, so
 * navigation and finishing happen only once. The touch path empties the handler queue, and
 * onDestroy does the same so the timer cannot navigate after the screen is gone.
 */
package com.cytato.myeyegym2.launch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cytato.myeyegym2.R;
import com.cytato.myeyegym2.base.BaseNavigationActivity;

public class ZixxeLaunchScene extends BaseNavigationActivity {

    /**
     * False until the touch or the timer starts navigation.
     */
    private boolean m_is_navigation_started;

    private Handler m_handler;
    private Runnable m_runnable;

    private ImageView m_img_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixxe_launch_scene);

        m_is_navigation_started = false;

        m_img_view = findViewById(R.id.launch_image_bg);
        m_img_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // navigate away from this launch scene when user press screen
                    if (!m_is_navigation_started) {
                        m_is_navigation_started = true;
                        m_handler.removeCallbacksAndMessages(null);
                        navigateTo(ActivityView.LAUNCH_SPLASH);
                        finishThisActivity();
                    }
                }
                return false;
            }
        });

        // Uses a main-looper handler, so the runnable and touch events both run on the UI thread
        // and the flag is only touched from that thread.
        m_handler = new Handler(Looper.getMainLooper());

        m_runnable = new Runnable() {
            @Override
            public void run() {
                if (!m_is_navigation_started) {
                    m_is_navigation_started = true;
                    // after delay navigate away from this launch scene
                    navigateTo(ActivityView.LAUNCH_SPLASH);
                    finishThisActivity();
                }
            }
        };
        // 2500 ms, so with no touch the next screen appears about 2.5 seconds after creation.
        m_handler.postDelayed(m_runnable, 2500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_handler.removeCallbacks(m_runnable);
        m_handler.removeCallbacksAndMessages(null);
    }
}
