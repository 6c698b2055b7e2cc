/*
 * Robolectric tests for the exercise flow: the level screen's one-time popup and locked-level
 * password dialog, the type screen, the timed exercise scene with its stats, animation and sound,
 * and the back path from a summary report to the main menu. Tests seed StaticData directly where a
 * popup must be out of the way, launch screens with level and type extras, and read results back
 * from StaticData, started intents and their flags.
 */
package com.cytato.myeyegym2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

public class ExerciseTest extends AppTestBase {

    /**
     * The resource id the background was inflated from, which tells locked from unlocked buttons
     * apart.
     */
    private static int backgroundOf(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * The scene is launched with level and type as int extras, as the type screen sends them.
     */
    private static Intent exercise(int level, int type) {
        return new Intent(RuntimeEnvironment.getApplication(), ExerciseScene.class).putExtra("level", level).putExtra("type", type);
    }

    @Test
    public void levelSelectShowsPopupOnceThenOpensLevelOne() {
        // The controller is kept so the same instance can be paused and resumed.
        ActivityController<ExerciseLevelSelect> controller = Robolectric.buildActivity(ExerciseLevelSelect.class).setup();
        ExerciseLevelSelect select = controller.get();
        idle();
        assertEquals("file:///android_asset/exercise_popup.html", shadowOf((android.webkit.WebView) select.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(select, "1");
        // Nothing opens while the popup is up.
        assertNull("the popup blocks the levels", shadowOf(select).getNextStartedActivity());
        // Leaving and coming back keeps one popup, which one OK closes.
        controller.pause().resume();
        idle();
        assertEquals(1, select.getSupportFragmentManager().getFragments().size());
        click(select, R.id.disclaimer_ok_btn);
        assertTrue(select.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(data().getIsFirstTimeDisclaimerRead(StaticData.DisclaimerType.DISCLAIMER_EXERCISES));
        // Levels 2 and 3 start locked on fresh data.
        assertEquals(R.drawable.exercises_select_level_2_lock_btn, backgroundOf(select, R.id.lvl_2));
        assertEquals(R.drawable.exercises_select_level_3_lock_btn, backgroundOf(select, R.id.lvl_3));

        click(select, "1");
        ExerciseTypeSelect types = follow(select, ExerciseTypeSelect.class);
        assertEquals(1, types.getIntent().getIntExtra("level", 0));
    }

    @Test
    public void lockedLevelAsksForPasswordAndRefusesAWrongOne() {
        // Marked read so the disclaimer popup does not cover the level buttons.
        data().setIsFirstTimeDisclaimerRead(StaticData.DisclaimerType.DISCLAIMER_EXERCISES, true);
        ExerciseLevelSelect select = start(ExerciseLevelSelect.class);
        click(select, "3");
        View incorrect = select.findViewById(R.id.incorrect_password_text);
        assertEquals(View.INVISIBLE, incorrect.getVisibility());
        // The dialog shows the label image for the level tapped.
        assertEquals(R.drawable.password_text_lvl3, shadowOf(((ImageView) select.findViewById(R.id.level_text)).getDrawable()).getCreatedFromResId());
        ((EditText) select.findViewById(R.id.password_text_view)).setText("wrong");
        click(select, R.id.ok_btn);
        assertEquals(View.VISIBLE, incorrect.getVisibility());
        // A wrong password unlocks nothing and opens no screen.
        assertFalse(data().getIsLevelUnlocked(3));
        assertNull(shadowOf(select).getNextStartedActivity());

        click(select, R.id.email_button);
        Intent chooser = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:feedback@clinic.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // From here an intent nothing resolves throws, so the second tap must fall back to a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(select, R.id.email_button);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());

        // Cancel closes the dialog and the level stays locked.
        click(select, R.id.cancel_btn);
        assertTrue(select.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(R.drawable.exercises_select_level_3_lock_btn, backgroundOf(select, R.id.lvl_3));
    }

    @Test
    public void typeSelectOpensTheSceneAndGoesBack() {
        // Level 1 gives the level 1 label and type button images.
        ExerciseTypeSelect types = start(ExerciseTypeSelect.class, new Intent(RuntimeEnvironment.getApplication(), ExerciseTypeSelect.class).putExtra("level", 1));
        assertEquals(R.drawable.exercise_type_level1_lbl, shadowOf(((ImageView) types.findViewById(R.id.level_num_img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.exercise_lvl1_type4_btn, backgroundOf(types, R.id.type_4));
        click(types, R.id.type_4);
        ExerciseScene scene = follow(types, ExerciseScene.class);
        assertEquals(1, scene.getIntent().getIntExtra("level", 0));
        assertEquals(4, scene.getIntent().getIntExtra("type", 0));
        // Closes the scene; the test carries on with the type screen instance.
        click(scene, R.id.incomplete_btn);

        click(types, "Home");
        Intent menu = shadowOf(types).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
        // Home reaches the main menu with CLEAR_TOP, which drops the screens above an existing
        // menu instead of stacking a new one.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Lowercase here, because find matches text or tag exactly, case included.
        click(types, "back");
        assertTrue(types.isFinishing());
    }

    @Test
    public void timerCountsUpAndClosesAtNinetySeconds() throws Exception {
        ExerciseScene scene = start(ExerciseScene.class, exercise(1, 1));
        // Starts at 0:00; the loop below polls up to 100 times at 50 ms, about five seconds, until
        // it changes.
        TextView timer = scene.findViewById(R.id.timer_text);
        // The timer ticks in real seconds on its own thread.
        for (int i = 0; i < 100 && timer.getText().toString().equals("0:00"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("0:01", timer.getText().toString());
        assertFalse(scene.isFinishing());
        // Jumps the private counter to 90 so the limit is reached within the polling window below.
        setField(ExerciseScene.class, scene, "m_time_counter", 90);
        for (int i = 0; i < 100 && !scene.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(scene.isFinishing());
    }

    @Test
    public void completeRecordsStatsUnderChosenDateAndPlaysTheFinish() throws Exception {
        ExerciseScene scene = start(ExerciseScene.class, exercise(2, 1));
        click(scene, R.id.date_button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.updateDate(2026, Calendar.MARCH, 5);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The button shows a two-digit day, the month name and the year.
        assertEquals("05 March 2026", ((Button) scene.findViewById(R.id.date_button)).getText().toString());

        ViewGroup content = scene.findViewById(android.R.id.content);
        // Child count before completion, to count the star views added afterwards.
        int views_before = content.getChildCount();
        // Animation frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        click(scene, R.id.complete_btn);
        Date march_5 = new Calendar.Builder().setDate(2026, Calendar.MARCH, 5).build().getTime();
        // The completion is stored under the chosen date, not today, and also added to the
        // per-exercise totals.
        assertEquals(1, data().getExerciseDailyStats(march_5).getExerciseCompleteNumber(2, 1));
        assertEquals(1, data().getExerciseCompletionStats(2, 1).getCompleteNumber());
        assertEquals(View.VISIBLE, scene.findViewById(R.id.summary_report_btn).getVisibility());
        assertEquals(View.VISIBLE, scene.findViewById(R.id.back_btn).getVisibility());
        assertEquals(View.INVISIBLE, scene.findViewById(R.id.complete_btn).getVisibility());

        // Right after completion the center animation is not yet shown; it appears only as time
        // passes.
        assertEquals(View.INVISIBLE, scene.findViewById(R.id.animation_img).getVisibility());
        // Advances the paused clock 1.5 s in 100 ms steps so the timed animation steps run.
        for (int frames = 0; frames < 15; frames++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View center = scene.findViewById(R.id.animation_img);
        assertEquals(View.VISIBLE, center.getVisibility());
        assertEquals(View.INVISIBLE, scene.findViewById(R.id.left_img).getVisibility());
        AnimationDrawable frames = (AnimationDrawable) center.getBackground();
        assertEquals(2, frames.getNumberOfFrames());
        assertTrue(frames.isRunning());
        // Each star is a view added to the content frame.
        assertEquals("80 stars burst", views_before + 80, content.getChildCount());
        // Reads the controller's private SoundPool to check which sound resource played.
        assertTrue(shadowOf((SoundPool) getField(SoundsController.instance(), "sound_pool")).wasResourcePlayed(R.raw.dog_sound));
    }

    @Test
    public void completionKeepsTheFastestAndLongestTimes() throws Exception {
        // Each row is {counter at completion, expected fastest, expected longest}: 30 sets both,
        // 10 lowers only the fastest, 50 raises only the longest.
        int[][] runs = {{30, 30, 30}, {10, 10, 30}, {50, 10, 50}};
        for (int[] run : runs) {
            ExerciseScene scene = start(ExerciseScene.class, exercise(3, 4));
            setField(ExerciseScene.class, scene, "m_time_counter", run[0]);
            click(scene, R.id.complete_btn);
            assertEquals(run[1], data().getExerciseCompletionStats(3, 4).getFastestSeconds());
            assertEquals(run[2], data().getExerciseCompletionStats(3, 4).getLongestSeconds());
        }
        // Each of the three scene instances adds one completion.
        assertEquals(3, data().getExerciseCompletionStats(3, 4).getCompleteNumber());
    }

    @Test
    public void incompleteRecordsCountsAndCloses() {
        ExerciseScene scene = start(ExerciseScene.class, exercise(1, 3));
        click(scene, R.id.incomplete_btn);
        assertEquals(1, data().getExerciseCompletionStats(1, 3).getIncompleteNumber());
        // Counted in both the totals and today's daily stats, with no completion added.
        assertEquals(1, data().getExerciseDailyStats(new Date()).getExerciseIncompletionNumber(1, 3));
        assertEquals(0, data().getExerciseCompletionStats(1, 3).getCompleteNumber());
        assertTrue(scene.isFinishing());
    }

    @Test
    public void summaryReportBackWalksToMainMenu() {
        ExerciseScene scene = start(ExerciseScene.class, exercise(1, 2));
        // Completing shows the summary report button that opens the report.
        click(scene, R.id.complete_btn);
        click(scene, R.id.summary_report_btn);
        ReportResultView report = follow(scene, ReportResultView.class);
        assertEquals(2, report.getIntent().getIntExtra("type", 0));
        // The report carries should_back_manually, so its back rebuilds the report screens rather
        // than returning to the scene.
        assertTrue(report.getIntent().getBooleanExtra("should_back_manually", false));

        report.onBackPressed();
        ReportTypeSelect types = follow(report, ReportTypeSelect.class);
        assertEquals(1, types.getIntent().getIntExtra("level", 0));
        // Report back opens the report type screen for the same level in a cleared task.
        assertTrue((types.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        click(types, "back");
        // With the manual flag, the type screen's back starts the report level screen in a new
        // cleared task.
        ReportLevelSelect levels = follow(types, ReportLevelSelect.class);
        assertTrue((levels.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        levels.onBackPressed();
        Intent menu = shadowOf(levels).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
        // The level screen's back lands on the main menu in a cleared task, so the exercise
        // screens drop out of history.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void fromNotificationBackClearsHistoryToMainMenu() {
        data().setIsFirstTimeDisclaimerRead(StaticData.DisclaimerType.DISCLAIMER_EXERCISES, true);
        // Launched with notification_start, the extra an exercise reminder's notification adds.
        ExerciseLevelSelect select = start(ExerciseLevelSelect.class, new Intent(RuntimeEnvironment.getApplication(), ExerciseLevelSelect.class).putExtra("notification_start", true));
        click(select, "Back");
        Intent menu = shadowOf(select).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Back here starts the menu in a cleared task instead of finishing the screen itself.
        assertFalse(select.isFinishing());
    }
}
