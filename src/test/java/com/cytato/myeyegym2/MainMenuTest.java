/*
 * Robolectric tests of the main menu. Each labelled button must start its own activity, and both
 * monster images must run a two-frame background animation of 500 ms per frame that stops when the
 * menu is destroyed. The sound button toggles a stored flag and swaps its drawable. It also
 * decides whether button clicks play a sound through the SoundPool that the SoundsController
 * singleton holds.
 */
package com.cytato.myeyegym2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.widget.ImageView;

import com.cytato.myeyegym2.objects.SoundsController;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class MainMenuTest extends AppTestBase {

    @Test
    public void buttonsOpenTheirScreensAndMonstersAnimateUntilDestroyed() {
        MainMenu menu = start(MainMenu.class);
        // Each pair is a button label and the class name that the intent started by clicking it
        // must target.
        String[][] routes = {
                {"Exercises", ExerciseLevelSelect.class.getName()},
                {"Reports", ReportLevelSelect.class.getName()},
                {"Alarms", AlarmSelect.class.getName()},
                {"Information", InformationSelect.class.getName()},
                {"Contacts", AlarmAppointment.class.getName()},
        };
        for (String[] route : routes) {
            click(menu, route[0]);
            // Robolectric's getNextStartedActivity removes the intent it returns, so each pass
            // sees only the intent from its own click.
            assertEquals(route[1], shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        for (int id : new int[]{R.id.orange_monster_img, R.id.purple_monster_img}) {
            AnimationDrawable animation = (AnimationDrawable) ((ImageView) menu.findViewById(id)).getBackground();
            assertTrue(animation.isRunning());
            assertEquals(2, animation.getNumberOfFrames());
            assertEquals(500, animation.getDuration(0));
        }
        assertMonstersStopAtDestroy(MainMenu.class);
    }

    @Test
    public void soundButtonSwapsImageStoresFlagAndSilences() throws Exception {
        MainMenu menu = start(MainMenu.class);
        // Reads the singleton's private sound_pool by reflection so the shadow can report which
        // sound resources were played.
        ShadowSoundPool pool = shadowOf((SoundPool) getField(SoundsController.instance(), "sound_pool"));
        click(menu, R.id.sound_btn);
        assertTrue(data().getIsSoundsDisabled());
        // getCreatedFromResId shows which drawable resource the background was inflated from,
        // proving the image swap.
        assertEquals(R.drawable.sounds_off_btn, shadowOf(menu.findViewById(R.id.sound_btn).getBackground()).getCreatedFromResId());
        click(menu, "Exercises");
        // With sounds off, neither the sound-button click nor the Exercises click may play the
        // button sound.
        assertFalse(pool.wasResourcePlayed(R.raw.button_sound));
        // A new menu opens with the stored state.
        assertEquals(R.drawable.sounds_off_btn, shadowOf(start(MainMenu.class).findViewById(R.id.sound_btn).getBackground()).getCreatedFromResId());

        click(menu, R.id.sound_btn);
        assertFalse(data().getIsSoundsDisabled());
        assertEquals(R.drawable.sounds_on_btn, shadowOf(menu.findViewById(R.id.sound_btn).getBackground()).getCreatedFromResId());
        // Nothing had played before this point, so the play must come from the click that turned
        // sounds back on.
        assertTrue(pool.wasResourcePlayed(R.raw.button_sound));
    }
}
