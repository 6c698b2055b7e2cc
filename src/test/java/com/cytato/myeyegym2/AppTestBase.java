/*
 * Base for the Robolectric tests: before each test it clears the StaticData and SoundsController
 * singletons by reflection and gives StaticData the application context, so each test builds them
 * anew. Its helpers start a screen and run the main looper until idle, follow the intent a screen
 * started, find and click views by id, text or tag, write daily stats, and check that the monster
 * animation stops on destroy.
 */
package com.cytato.myeyegym2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytato.myeyegym2.objects.SoundsController;
import com.cytato.myeyegym2.objects.StaticData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Helpers shared by the tests: a fresh StaticData per test, starting screens and finding views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetData() throws Exception {
        // A null target sets the static field; both singletons are cleared before setContext runs.
        setField(StaticData.class, null, "_instance", null);
        setField(SoundsController.class, null, "_instance", null);
        StaticData.setContext(RuntimeEnvironment.getApplication());
    }

    static StaticData data() {
        return StaticData.sharedData();
    }

    /** Stores a day's counts for one exercise, as the exercise screen does. */
    static void record(Date date, int level, int type, int complete, int incomplete) {
        // Reads the whole day, changes one level and type, and writes it all back, so counts for
        // other exercises that day are kept.
        StaticData.ExerciseDailyStats stats = data().getExerciseDailyStats(date);
        stats.setExerciseCompleteNumber(complete, level, type);
        stats.setExerciseIncompletionNumber(incomplete, level, type);
        data().setExerciseDailyStats(stats, date);
    }

    /**
     * A null target sets a static field; the name must be declared on cls itself, since
     * getDeclaredField does not search superclasses.
     */
    static void setField(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object getField(Object target, String name) throws Exception {
        // Looks only at the runtime class's own fields, so a field declared in a superclass throws
        // NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, post-create, resume and visible; idle then runs the tasks
        // those steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the screen that the given one opened last, the way the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /**
     * The screen's monsters move from a set margin while it lives, and not once it is destroyed.
     * Robolectric runs an endless animator to its end at the next idle, which ends at margin 0.
     */
    static void assertMonstersStopAtDestroy(Class<? extends Activity> cls) {
        // Builds the screen only to created, not resumed, once left alive and once destroyed, and
        // compares margins after an idle.
        for (boolean destroyed : new boolean[]{false, true}) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).create();
            ViewGroup.MarginLayoutParams orange = (ViewGroup.MarginLayoutParams) controller.get().findViewById(R.id.orange_monster_img).getLayoutParams();
            ViewGroup.MarginLayoutParams purple = (ViewGroup.MarginLayoutParams) controller.get().findViewById(R.id.purple_monster_img).getLayoutParams();
            // 77 is a marker: a live animator runs to its end and overwrites it with 0, while a
            // destroyed screen must leave it.
            orange.setMarginStart(77);
            purple.bottomMargin = 77;
            if (destroyed) controller.destroy();
            idle();
            assertEquals(destroyed ? 77 : 0, orange.getMarginStart());
            assertEquals(destroyed ? 77 : 0, purple.bottomMargin);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root whose text or tag is the given one. */
    static View find(View root, String text_or_tag) {
        // Tags are compared through String.valueOf, so a view with no tag compares as the text
        // "null"; contentEquals lets styled text match.
        if (text_or_tag.equals(String.valueOf(root.getTag()))
                || (root instanceof TextView && text_or_tag.contentEquals(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text_or_tag);
                // Depth-first in child order, so the first match wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(Activity activity, String text_or_tag) {
        View view = find(activity.getWindow().getDecorView(), text_or_tag);
        // Fails with the missing text or tag as the message.
        assertNotNull(text_or_tag, view);
        view.performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        // Idles after the click like the text variant, so posted work has run before the test goes
        // on.
        activity.findViewById(id).performClick();
        idle();
    }
}
