/*
 * Runs one timed eye exercise chosen by the level and type extras. Two pictures are sized in
 * physical units from the screen's dpi and placed on either side of the screen centre, while a
 * once-per-second timer counts up and closes the scene after about ninety seconds. Pressing
 * complete or incomplete records the outcome in the shared StaticData stats under the date shown
 * on the date button, saves it and stops the timer. On completion the pictures slide together, and
 * when the left slide ends a star burst, a final sound and a looping frame animation in the centre
 * view replace them. The pre-draw listeners must have run before startAnimation reads
 * m_left_image_size and m_right_image_size.
 */
package com.cytato.myeyegym2;

import android.animation.Animator;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;
import com.cytato.myeyegym2.base.BaseNavigationActivity;
import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ExerciseScene extends BaseNavigationActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Returns how far, in pixels, a side picture is shifted toward the centre from its
     * edge-aligned spot. The default of half the width puts the two picture centres exactly the
     * configured gap apart. A factor below 1 pushes the picture outward, a factor above 1 pulls it
     * inward, and 0 leaves the inner edges the full gap apart. Example: width 200 gives 100, and
     * level 1 type 1 scales that to 70, so the picture sits 30 px further out.
     */
    private float getImageOffsetByWidth(float width) {
        float resultOffset = width / 2f;
        if (m_game_level == 1 && m_game_type == 1) {
            resultOffset *= 0.7;
        }
        if (m_game_level == 1 && m_game_type == 4) {
            resultOffset *= 0.76;
        }

        if (m_game_level == 2 && m_game_type == 1) {
            resultOffset *= 0.8;
        }
        if (m_game_level == 2 && m_game_type == 2) {
            resultOffset = 0f;
        }
        if (m_game_level == 2 && m_game_type == 3) {
            resultOffset *= 1.43;
        }
        if (m_game_level == 2 && m_game_type == 5) {
            resultOffset *= 0.72;
        }
        if (m_game_level == 2 && m_game_type == 6) {
            resultOffset *= 0.9;
        }

        if (m_game_level == 3 && m_game_type == 3) {
            resultOffset = 0f;
        }
        if (m_game_level == 3 && m_game_type == 5) {
            resultOffset = 0f;
        }
        if (m_game_level == 3 && m_game_type == 6) {
            resultOffset *= 0.85;
        }

        return resultOffset;
    }

    /**
     * Selects which resource name pattern getDrawableResource builds.
     */
    private enum DrawableType {LEFT, RIGHT, ANIMATION}

    /**
     * Set from the intent extras in onCreate and clamped to 1..3 and 1..6. Every per-exercise
     * branch, table lookup and resource name depends on this pair.
     */
    private int m_game_level = 0;
    private int m_game_type = 0;

    /**
     * Ticks on its own background thread, not the UI thread, so timerCounter posts all view work
     * through runOnUiThread.
     */
    private Timer m_timer = null;
    /**
     * Elapsed whole seconds since the scene started; it is also the run time recorded on
     * completion.
     */
    private int m_time_counter = 0;
    private TextView m_timer_text_view = null;

    private ImageView m_left_img = null;
    private ImageView m_right_img = null;
    private ImageView m_center_img = null;

    private Button m_complete_btn = null;
    private Button m_incomplete_btn = null;
    private Button m_back_btn = null;
    private Button m_summary_report_btn = null;

    /**
     * Screen centre in pixels, taken once from the display metrics in onCreate.
     */
    private Point m_center = null;
    /**
     * Measured sizes of the side pictures. They stay null until the pre-draw listeners run, and
     * startAnimation reads both.
     */
    private Point m_left_image_size = null;
    private Point m_right_image_size = null;

    private Button m_datepicker_button = null;
    /**
     * Date under which daily stats are recorded. It starts from the date kept in StaticData and
     * changes only through the date picker.
     */
    private Date m_datepicker_date = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise_scene);

        Bundle params = getIntent().getExtras();
        // A missing extra reads as 0, which the clamps below turn into 1.
        m_game_level = params.getInt("level");
        m_game_type = params.getInt("type");

        if (m_game_level < 1 || m_game_level > 3) m_game_level = 1;
        if (m_game_type < 1 || m_game_type > 6) m_game_type = 1;

        m_datepicker_date = StaticData.sharedData().getDebugSelectedDate();

        m_datepicker_button = findViewById(R.id.date_button);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        m_datepicker_button.setText(dateFormatter.format(m_datepicker_date));

        // inches between the images, depends on the level
        double width_in_inches = (m_game_level == 3) ? 2.3622 : ((m_game_level == 2) ? 1.9685 : 1.5748);

        // Picture side lengths in centimetres, six per level in type order, so each level spans
        // two printed rows of three.
        List<Double> sizesForTypes = Arrays.asList
                (
                        2.9, 2.48, 1.9,
                        3.7, 3.8, 3.35,
                        2.6, 3.7, 3.6,
                        3.47, 4.72, 3.17,
                        1.9, 2.25, 3.2,
                        3.8, 2.775, 2.7
                );

        // Level 2 type 3 gives (2-1)*6 + (3-1) = 8, which selects 3.6.
        int arrayPos = (m_game_level - 1) * 6 + (m_game_type - 1);
        double pictureSizeCm = 2.0;
        double pictureSize = (arrayPos < sizesForTypes.size()) ? sizesForTypes.get(arrayPos) : pictureSizeCm;

        DisplayMetrics displayMetrics = getDisplayMetrics();
        // Below, the gap is converted with the horizontal dpi and the picture height with the
        // vertical dpi. A 2.9 cm picture at 320 ydpi is 2.9 / 2.54 * 320, about 365 px tall.
        m_center = new Point(displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);

        // pixels, distance between the images
        double width_in_pixels = width_in_inches * displayMetrics.xdpi;
        // pixels, size of one image side
        double object_pixel_size = (pictureSize / 2.54) * displayMetrics.ydpi;

        // left image
        int drawableResource = getDrawableResource(DrawableType.LEFT, 0);
        // Width-to-height ratio of the bitmap, so the view width follows from the fixed height
        // without distorting the picture.
        double widthHeightKoefLeft = getDrawableSideProportions(drawableResource);

        m_left_img = findViewById(R.id.left_img);
        m_left_img.setImageResource(drawableResource);
        // Height is the physical picture size and width is the ratio times it; ratio 1.5 with a
        // 365.35 px height gives a 548 by 365 view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (widthHeightKoefLeft * object_pixel_size), (int) object_pixel_size);
        m_left_img.setLayoutParams(layoutParams);
        // Positioning waits for the first pre-draw pass, when the measured size is known. The
        // listener removes itself so this runs only once, and returning true lets that draw go
        // ahead.
        m_left_img.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                m_left_img.getViewTreeObserver().removeOnPreDrawListener(this);

                m_left_image_size = new Point(m_left_img.getMeasuredWidth(), m_left_img.getMeasuredHeight());
                // Left edge = centre - width - half the gap + offset. With the default half-width
                // offset, the picture's centre lands half the gap left of the screen centre.
                m_left_img.setX((float)(m_center.x - m_left_image_size.x) - (float) (width_in_pixels*0.5) + getImageOffsetByWidth(m_left_image_size.x));
                // Vertically centred on the screen.
                m_left_img.setY((float)m_center.y - (float)m_left_image_size.y/2f);

                return true;
            }
        });

        // right image
        drawableResource = getDrawableResource(DrawableType.RIGHT, 0);
        double widthHeightKoefRight = getDrawableSideProportions(drawableResource);

        m_right_img = findViewById(R.id.right_img);
        m_right_img.setImageResource(drawableResource);
        layoutParams = new RelativeLayout.LayoutParams((int) (widthHeightKoefRight * object_pixel_size), (int) object_pixel_size);
        m_right_img.setLayoutParams(layoutParams);
        m_right_img.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                m_right_img.getViewTreeObserver().removeOnPreDrawListener(this);

                m_right_image_size = new Point(m_right_img.getMeasuredWidth(), m_right_img.getMeasuredHeight());
                // Mirror of the left picture: the default offset puts this picture's centre half
                // the gap right of the screen centre.
                m_right_img.setX((float)m_center.x + (float) (width_in_pixels*0.5) - getImageOffsetByWidth(m_right_image_size.x));
                m_right_img.setY((float)m_center.y - (float)m_right_image_size.y/2f);

                return true;
            }
        });

        // Index 0 resolves to the first animation frame, which serves as the static background
        // until the frame animation replaces it.
        drawableResource = getDrawableResource(DrawableType.ANIMATION, 0);
        double widthHeightKoefAnim = getDrawableSideProportions(drawableResource);

        // animation image
        m_center_img = findViewById(R.id.animation_img);
        m_center_img.setBackgroundResource(drawableResource);
        layoutParams = new RelativeLayout.LayoutParams((int) (widthHeightKoefAnim * object_pixel_size), (int) object_pixel_size);
        m_center_img.setLayoutParams(layoutParams);
        // Stays hidden until animateImage swaps it in for the side pictures.
        m_center_img.setVisibility(View.INVISIBLE);
        m_center_img.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                m_center_img.getViewTreeObserver().removeOnPreDrawListener(this);

                Point center_size = new Point(m_center_img.getMeasuredWidth(), m_center_img.getMeasuredHeight());
                // Centred on the screen using its own measured size.
                m_center_img.setX((float)m_center.x - (float) (center_size.x*0.5));
                m_center_img.setY((float)m_center.y - (float) (center_size.y*0.5));

                return true;
            }
        });

        m_complete_btn = findViewById(R.id.complete_btn);
        m_incomplete_btn = findViewById(R.id.incomplete_btn);
        m_back_btn = findViewById(R.id.back_btn);
        // The back and report buttons appear only after a completed exercise.
        m_back_btn.setVisibility(View.INVISIBLE);

        m_summary_report_btn = findViewById(R.id.summary_report_btn);
        m_summary_report_btn.setVisibility(View.INVISIBLE);

        m_time_counter = 0;
        m_timer_text_view = findViewById(R.id.timer_text);
        m_timer = new Timer();
        // First tick one second after start, then one every second.
        m_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timerCounter();
            }
        }, 1000, 1000);
    }

    /**
     * Runs on the timer thread. The limit is checked before counting, so ticks 1 to 90 show 0:01
     * to 1:30, and the 91st tick stops the timer and closes the scene on the UI thread.
     */
    private void timerCounter() {
        if (m_time_counter >= 90) {
            stopTimer();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishThisActivity();
                }
            });

            return;
        }

        if (m_time_counter < 99 * 60) m_time_counter += 1;

        // Splits the count into minutes and seconds; 75 gives 1 and 15.
        final int minutes = m_time_counter / 60;
        final int seconds = m_time_counter - minutes * 60;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pads seconds below 10 with a zero, so 65 shows as 1:05.
                m_timer_text_view.setText(String.format(Locale.getDefault(), "%d:%s%d", minutes, (seconds < 10) ? "0" : "", seconds));
            }
        });
    }

    /**
     * Records a completed run in the lifetime count, the fastest and longest times for this level
     * and type, and the daily count for the selected date. It saves once, then shows the back and
     * report buttons before the animation.
     */
    public void onCompleteButtonTouched(View v) {
        SoundsController.instance().play(SoundsController.Sound.COMPLETE);

        StaticData.ExerciseCompletionStats completionStats = StaticData.sharedData().getExerciseCompletionStats(m_game_level, m_game_type);
        completionStats.setCompleteNumber(completionStats.getCompleteNumber() + 1);
        // 0 stands for no time recorded yet, so the first run sets both records. Later, a 35 s run
        // replaces a fastest time of 40 s.
        if (completionStats.getFastestSeconds() == 0) {
            completionStats.setFastestSeconds(m_time_counter);
        } else if (completionStats.getFastestSeconds() > m_time_counter) {
            completionStats.setFastestSeconds(m_time_counter);
        }

        if (completionStats.getLongestSeconds() == 0) {
            completionStats.setLongestSeconds(m_time_counter);
        } else if (completionStats.getLongestSeconds() < m_time_counter) {
            completionStats.setLongestSeconds(m_time_counter);
        }

        // Stats are read, changed and written back by date, so picking another date moves this
        // run's count to that day.
        StaticData.ExerciseDailyStats dailyStats = StaticData.sharedData().getExerciseDailyStats(m_datepicker_date);
        int completed = dailyStats.getExerciseCompleteNumber(m_game_level, m_game_type) + 1;
        dailyStats.setExerciseCompleteNumber(completed, m_game_level, m_game_type);
        StaticData.sharedData().setExerciseDailyStats(dailyStats, m_datepicker_date);

        StaticData.sharedData().setExerciseCompletionStats(completionStats, m_game_level, m_game_type);
        StaticData.sharedData().save();
        // Keeps the chosen date for the next scene that opens.
        StaticData.sharedData().setDebugSelectedDate(m_datepicker_date);

        // Stopping here keeps the timer from closing the scene during the completion animation.
        stopTimer();

        m_back_btn.setVisibility(View.VISIBLE);
        m_summary_report_btn.setVisibility(View.VISIBLE);
        m_complete_btn.setVisibility(View.INVISIBLE);
        m_incomplete_btn.setVisibility(View.INVISIBLE);

        // Needs both pre-draw listeners to have run, since startAnimation reads the measured side
        // sizes.
        startAnimation();
    }

    /**
     * Records an unsuccessful run in the same two stats as completion, without touching the time
     * records, and leaves the scene straight away.
     */
    public void onIncompleteButtonTouched(View v) {
        SoundsController.instance().play(SoundsController.Sound.INCOMPLETE);

        StaticData.ExerciseCompletionStats completionStats = StaticData.sharedData().getExerciseCompletionStats(m_game_level, m_game_type);
        completionStats.setIncompleteNumber(completionStats.getIncompleteNumber() + 1);

        StaticData.ExerciseDailyStats dailyStats = StaticData.sharedData().getExerciseDailyStats(m_datepicker_date);
        int incompleted = dailyStats.getExerciseIncompletionNumber(m_game_level, m_game_type) + 1;
        dailyStats.setExerciseIncompletionNumber(incompleted, m_game_level, m_game_type);
        StaticData.sharedData().setExerciseDailyStats(dailyStats, m_datepicker_date);

        StaticData.sharedData().setExerciseCompletionStats(completionStats, m_game_level, m_game_type);
        StaticData.sharedData().save();
        StaticData.sharedData().setDebugSelectedDate(m_datepicker_date);

        stopTimer();

        finishThisActivity();
    }

    /**
     * Opens the report view for this level and type and passes the should_back_manually flag as
     * true.
     */
    public void onSummaryReportButtonTouched(View v) {
        SoundsController.instance().play(SoundsController.Sound.BUTTON);

        setClearHistory();

        Intent intent = prepareNextActivity(ActivityView.REPORT_VIEW);
        intent.putExtra("level", m_game_level);
        intent.putExtra("type", m_game_type);
        intent.putExtra("should_back_manually", true);
        navigateToNextActivity(intent);
    }

    /**
     * Presets the dialog to the selected date. Calendar months start at 0, as DatePickerDialog
     * expects, so no adjustment is needed. This activity is the listener, so the pick arrives in
     * onDateSet.
     */
    public void onDateButtonTouched(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(m_datepicker_date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, this, year, month, day);
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays at the moment of the pick.
        // The new date is used by the next stats update and is not saved before then.
        cal.set(year, month, day);
        m_datepicker_date = cal.getTime();

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        m_datepicker_button.setText(dateFormatter.format(m_datepicker_date));
    }

    /**
     * Slides both pictures to the screen centre over one second, pushed apart by a per-exercise
     * offset; some exercises also nudge the centre view. Level 1 type 1 with widths 300 and 200
     * gives an offset of 25 and moves the centre view 25 px left to match.
     */
    private void startAnimation() {
        float offset = 0f;
        if (m_game_level == 1 && m_game_type == 1) {
            offset = Math.abs((float)m_left_image_size.x - (float)m_right_image_size.x)/4f;
            m_center_img.setX(m_center_img.getX() - offset);
        }
        if (m_game_level == 1 && m_game_type == 4) {
            offset = (float)m_left_image_size.x/9f;
        }
        if (m_game_level == 1 && m_game_type == 6) {
            m_center_img.setX(m_center_img.getX() + (float)(m_left_image_size.x/12f));
        }

        if (m_game_level == 2 && m_game_type == 2) {
            offset = (float)m_left_image_size.x/2f;
        }

        if (m_game_level == 3 && m_game_type == 3) {
            offset = (float)m_left_image_size.x/2f;
        }
        if (m_game_level == 3 && m_game_type == 5) {
            offset = (float)m_left_image_size.x/2f;
        }
        if (m_game_level == 3 && m_game_type == 6) {
            offset = Math.abs((float)m_left_image_size.x - (float)m_right_image_size.x)*3f;
        }


        // Only the left slide has a listener. Both slides last 1000 ms, so its end starts the
        // stars, the final sound and the frame animation once.
        ViewPropertyAnimator props = m_left_img.animate();
        // The target left edge centres the picture and then moves it left by the offset; the right
        // picture moves right by the same amount.
        props.x(m_center.x - m_left_image_size.x/2f - offset);
        props.y(m_left_img.getY());
        props.setDuration(1000);
        props.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playParticleAnimation();
                playFinalSound();
                animateImage();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        props.start();

        props = m_right_img.animate();
        props.x(m_center.x - m_right_image_size.x/2f + offset);
        props.y(m_right_img.getY());
        props.setDuration(1000);
        props.start();
    }

    /**
     * Collects frames anim1, anim2 and so on until a name has no drawable (identifier 0) or 99
     * frames are added. Each frame shows for 500 ms and the sequence loops.
     */
    private void animateImage() {
        AnimationDrawable frameAnimation = new AnimationDrawable();

        for (int i = 0; i < 99; i++) {
            int resId = getDrawableResource(DrawableType.ANIMATION, i);
            if (resId == 0) break;

            Drawable frame = getResources().getDrawable(resId);
            frameAnimation.addFrame(frame, 500);
        }

        frameAnimation.setOneShot(false);

        // The centre view takes over from the side pictures, which are hidden.
        m_center_img.setVisibility(View.VISIBLE);
        m_left_img.setVisibility(View.INVISIBLE);
        m_right_img.setVisibility(View.INVISIBLE);

        m_center_img.setBackground(frameAnimation);

        frameAnimation.start();
    }

    private DisplayMetrics getDisplayMetrics()
    {
        //find out size of screen
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ExerciseScene.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics;
    }

    /**
     * Decodes the bitmap at the default density and returns width over height. Only the ratio is
     * used, so the decode scale matters only through rounding.
     */
    private double getDrawableSideProportions(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        return (float)bitmap.getWidth()/(float)bitmap.getHeight();
    }

    private synchronized void stopTimer() {
        // The null check makes repeat calls harmless. It is reached from both the timer thread and
        // button handlers, so it is synchronized to keep one from nulling the timer mid-check.
        if (m_timer != null) {
            m_timer.cancel();
            m_timer.purge();
            m_timer = null;
        }
    }

    /**
     * Four exercises end with their own sound; all others use the general one.
     */
    private void playFinalSound() {
        if (m_game_level == 1 && m_game_type == 4) {
            SoundsController.instance().play(SoundsController.Sound.SHIP);
        } else if (m_game_level == 2 && m_game_type == 1) {
            SoundsController.instance().play(SoundsController.Sound.DOG);
        } else if (m_game_level == 2 && m_game_type == 5) {
            SoundsController.instance().play(SoundsController.Sound.ROCKET);
        } else if (m_game_level == 3 && m_game_type == 6) {
            SoundsController.instance().play(SoundsController.Sound.SNOWMAN);
        } else {
            SoundsController.instance().play(SoundsController.Sound.COMPLETE_DONE);
        }
    }

    /**
     * Fires a single burst of 80 star particles from the scene's layout view, each living 1500 ms,
     * with speeds from 0.1 to 0.6.
     */
    private void playParticleAnimation() {
        int numberStars = 80;

        new ParticleSystem(this, numberStars, R.drawable.yellow_star, 1500)
                .setSpeedRange(0.1f, 0.6f)
                .oneShot(findViewById(R.id.exercise_relative_layout), numberStars);
    }

    /**
     * Builds names such as lvl2_type3_l_obj, lvl2_type3_r_obj or, for animation index 0,
     * lvl2_type3_anim1, and looks them up as drawables in this package. A name with no drawable
     * gives 0.
     */
    private int getDrawableResource(DrawableType type, int i) {
        String name_format = "";

        if (type == DrawableType.LEFT) {
            name_format = String.format(Locale.getDefault(), "lvl%d_type%d_l_obj", m_game_level, m_game_type);
        } else if (type == DrawableType.RIGHT) {
            name_format = String.format(Locale.getDefault(), "lvl%d_type%d_r_obj", m_game_level, m_game_type);
        } else if (type == DrawableType.ANIMATION) {
            name_format = String.format(Locale.getDefault(), "lvl%d_type%d_anim%d", m_game_level, m_game_type, i + 1);
        }

        return getApplicationContext().getResources().getIdentifier(name_format, "drawable", getApplicationContext().getPackageName());
    }
}
