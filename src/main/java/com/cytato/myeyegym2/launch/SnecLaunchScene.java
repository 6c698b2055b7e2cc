/*
 * Shows a launch screen that moves on to the LAUNCH_ZIXXE screen after 2.5 seconds or at the first
 * touch, whichever comes first. The touch listener and the delayed runnable share
 * m_is_navigation_started, so only one of them navigates and finishes the activity. The touch path
 * also empties the handler queue, and onDestroy does the same so no navigation fires from a
 * destroyed screen.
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
import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;

import java.util.Date;

public class SnecLaunchScene extends BaseNavigationActivity {

    /**
     * Stays false until the touch or the timer starts navigation; both check it and set it.
     */
    private boolean m_is_navigation_started;

    private Handler m_handler;
    private Runnable m_runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snec_launch_scene);
        m_is_navigation_started = false;

        ImageView view = findViewById(R.id.launch_image_bg);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // navigate away from SNEC launch scene when user press screen
                    if (!m_is_navigation_started) {
                        m_is_navigation_started = true;
                        // Drops the pending timer so it cannot run after the touch has already
                        // left this screen.
                        m_handler.removeCallbacksAndMessages(null);
                        navigateTo(ActivityView.LAUNCH_ZIXXE);
                        finishThisActivity();
                    }
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        // The runnable runs on the main thread, the same thread that delivers touches, so the flag
        // is read and written on one thread and needs no locking.
        m_handler = new Handler(Looper.getMainLooper());

        m_runnable = new Runnable() {
            @Override
            public void run() {
                if (!m_is_navigation_started) {
                    m_is_navigation_started = true;
                    // after delay navigate away from launch scene
                    navigateTo(ActivityView.LAUNCH_ZIXXE);
                    finishThisActivity();
                }
            }
        };
        m_handler.postDelayed(m_runnable, 2500);

        StaticData data = StaticData.sharedData();
        data.getExerciseDailyStats(new Date(), new Date());

    }

    @Override
    protected void onResume() {
        super.onResume();

        // activate sounds controller
        SoundsController.instance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_handler.removeCallbacks(m_runnable);
        m_handler.removeCallbacksAndMessages(null);
    }
}
