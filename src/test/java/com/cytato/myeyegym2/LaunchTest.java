/*
 * Robolectric tests of the launch chain and the first-run disclaimer. The first test advances the
 * main looper to show that the first scene moves on by its timer, and that repeated touches plus
 * the timer on the next scene still start the splash scene only once. The second checks that the
 * splash disclaimer fragment swallows touches until the understand button removes it and stores
 * the read flag, which keeps it closed on later starts.
 */
package com.cytato.myeyegym2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.cytato.myeyegym2.launch.SnecLaunchScene;
import com.cytato.myeyegym2.launch.SplashLaunchScene;
import com.cytato.myeyegym2.launch.ZixxeLaunchScene;
import com.cytato.myeyegym2.objects.StaticData;

import org.junit.Test;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    /**
     * Sends one ACTION_DOWN at (1, 1) to the launch background image, the view through which the
     * scenes' tap handling is exercised.
     */
    private static void touch(android.app.Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.launch_image_bg).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void launchChainOpensEachSceneOnceByTimerOrTouch() {
        SnecLaunchScene snec = start(SnecLaunchScene.class);
        // Idling 2400 ms and then 100 ms more brackets the scene's delay: no start is queued at
        // 2400 ms, and one is queued by 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(snec).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ZixxeLaunchScene zixxe = follow(snec, ZixxeLaunchScene.class);
        assertTrue(snec.isFinishing());

        touch(zixxe);
        // Two touches and the later timer could each start a scene; the null check after follow
        // proves only one start was queued.
        touch(zixxe);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(zixxe, SplashLaunchScene.class);
        assertNull("one navigation only", shadowOf(zixxe).getNextStartedActivity());
    }

    @Test
    public void firstRunDisclaimerBlocksTouchesUntilUnderstood() {
        SplashLaunchScene splash = start(SplashLaunchScene.class);
        WebView web = splash.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/disclaimer.html", shadowOf(web).getLastLoadedUrl());
        touch(splash);
        assertNull(shadowOf(splash).getNextStartedActivity());

        click(splash, R.id.understand_btn);
        // The disclaimer is shown as a fragment, so an empty fragment list means the understand
        // button removed it.
        assertTrue(splash.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(data().getIsFirstTimeDisclaimerRead(StaticData.DisclaimerType.DISCLAIMER_FIRST));
        touch(splash);
        follow(splash, MainMenu.class);

        // Read once, it stays closed on the next start.
        SplashLaunchScene again = start(SplashLaunchScene.class);
        // With the flag already stored, a fresh splash scene adds no disclaimer fragment.
        assertFalse(again.getSupportFragmentManager().getFragments().size() > 0);
        assertMonstersStopAtDestroy(SplashLaunchScene.class);
    }
}
