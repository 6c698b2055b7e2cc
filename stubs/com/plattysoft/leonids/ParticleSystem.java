/*
 * Stand-in for the Leonids particle library, which no registry here serves: a small replacement
 * written from its one caller, ExerciseScene, with only the members that it calls.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

/**
 * Bursts images of one drawable out of a view's centre, over the activity's content.
 */
public class ParticleSystem {
    private final Activity m_activity;
    private final int m_max_particles;
    private final int m_drawable_res_id;
    private final long m_time_to_live;
    private float m_speed_min = 0f;
    private float m_speed_max = 0f;
    private final Random m_random = new Random();

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        m_activity = activity;
        m_max_particles = maxParticles;
        m_drawable_res_id = drawableResId;
        m_time_to_live = timeToLive;
    }

    /**
     * Speeds are in dp per ms.
     */
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        m_speed_min = speedMin;
        m_speed_max = speedMax;
        return this;
    }

    /**
     * Each particle flies from the emitter's centre in a random direction at a random speed in the
     * range, and is removed after the time to live.
     */
    public void oneShot(View emitter, int numParticles) {
        final ViewGroup content = m_activity.findViewById(android.R.id.content);
        int[] emitter_location = new int[2];
        int[] content_location = new int[2];
        emitter.getLocationInWindow(emitter_location);
        content.getLocationInWindow(content_location);
        float center_x = emitter_location[0] - content_location[0] + emitter.getWidth() / 2f;
        float center_y = emitter_location[1] - content_location[1] + emitter.getHeight() / 2f;
        float density = m_activity.getResources().getDisplayMetrics().density;

        for (int i = 0; i < Math.min(numParticles, m_max_particles); i++) {
            final ImageView particle = new ImageView(m_activity);
            particle.setImageResource(m_drawable_res_id);
            Drawable drawable = particle.getDrawable();
            content.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            particle.setX(center_x - drawable.getIntrinsicWidth() / 2f);
            particle.setY(center_y - drawable.getIntrinsicHeight() / 2f);

            double angle = m_random.nextDouble() * 2 * Math.PI;
            float speed = m_speed_min + m_random.nextFloat() * (m_speed_max - m_speed_min);
            float distance = speed * density * m_time_to_live;
            particle.animate()
                    .translationXBy((float) Math.cos(angle) * distance)
                    .translationYBy((float) Math.sin(angle) * distance)
                    .setDuration(m_time_to_live)
                    .setInterpolator(new LinearInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            content.removeView(particle);
                        }
                    });
        }
    }
}
