/*
 * Plays short sound effects from one shared SoundPool. The first call to instance() builds the
 * pool, choosing the builder API on Android 5.0 and later or the older constructor before it, and
 * starts loading all eight raw samples. play() maps a Sound value to its stored sample ID and
 * plays it unless the shared settings say sounds are disabled.
 */
package com.cytato.myeyegym2.objects;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.cytato.myeyegym2.R;

public class SoundsController {
    public enum Sound {
        BUTTON, COMPLETE, COMPLETE_DONE, INCOMPLETE, DOG, ROCKET, SHIP, SNOWMAN
    }

    /**
     * Caps how many samples can sound at the same time.
     */
    private static final int MAX_STREAMS = 5;
    /**
     * Used only by the constructor for devices older than API 21.
     */
    private static final int streamType = AudioManager.STREAM_MUSIC;
    /**
     * Created lazily by instance() and then reused for the life of the process.
     */
    private static SoundsController _instance = null;

    private SoundPool sound_pool;
    private AudioManager audio_manager;
    private int sfx_button_id;
    private int sfx_complete_id;
    private int sfx_complete_done_id;
    private int sfx_incomplete_id;
    private int sfx_dog_id;
    private int sfx_rocket_id;
    private int sfx_ship_id;
    private int sfx_snowman_id;

    private SoundsController() {
        // creates a new sound pool depending on build API
        // in order to create using "SoundPool.Builder", at least API 21+ is required
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setAudioAttributes(attr).setMaxStreams(MAX_STREAMS);
            sound_pool = builder.build();
        } else {
            //noinspection deprecation
            sound_pool = new SoundPool(MAX_STREAMS, streamType, 0);
        }

        // code below loads all the sounds on start
        sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            // Loading is asynchronous, and this listener does nothing, so a sound played before
            // its sample finishes loading may stay silent.
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) { }
        });
        // Each load returns a sample ID that play() needs later. StaticData must already hold a
        // context when the first instance() call happens.
        sfx_button_id = sound_pool.load(StaticData.getContext(), R.raw.button_sound, 1);
        sfx_complete_id = sound_pool.load(StaticData.getContext(), R.raw.complete_sound, 1);
        sfx_complete_done_id = sound_pool.load(StaticData.getContext(), R.raw.complete_done_sound, 1);
        sfx_incomplete_id = sound_pool.load(StaticData.getContext(), R.raw.incomplete_sound, 1);
        sfx_dog_id = sound_pool.load(StaticData.getContext(), R.raw.dog_sound, 1);
        sfx_rocket_id = sound_pool.load(StaticData.getContext(), R.raw.rocket_sound, 1);
        sfx_ship_id = sound_pool.load(StaticData.getContext(), R.raw.ship_sound, 1);
        sfx_snowman_id = sound_pool.load(StaticData.getContext(), R.raw.snowman_sound, 1);
    }

    public static SoundsController instance() {
        // Only the first call pays the cost of creating the pool and loading the samples.
        if (_instance == null)_instance = new SoundsController();
        return _instance;
    }

    public void play(Sound sound) {
        // The flag is read on every call, so changing the setting affects the very next sound.
        if (StaticData.sharedData().getIsSoundsDisabled()) return;
        // Arguments are full left and right volume, priority 1, no looping (0) and normal playback
        // rate.
        sound_pool.play(getSoundIdBySound(sound), 1f, 1f, 1, 0, 1f);
    }

    private int getSoundIdBySound(Sound sound) {
        // Starts from the button sample so that any value the switch does not match falls back to
        // it.
        int sound_id = sfx_button_id;
        switch (sound) {
            case BUTTON:
                sound_id = sfx_button_id;
                break;
            case COMPLETE:
                sound_id = sfx_complete_id;
                break;
            case COMPLETE_DONE:
                sound_id = sfx_complete_done_id;
                break;
            case INCOMPLETE:
                sound_id = sfx_incomplete_id;
                break;
            case DOG:
                sound_id = sfx_dog_id;
                break;
            case ROCKET:
                sound_id = sfx_rocket_id;
                break;
            case SHIP:
                sound_id = sfx_ship_id;
                break;
            case SNOWMAN:
                sound_id = sfx_snowman_id;
                break;
        }
        return sound_id;
    }
}
