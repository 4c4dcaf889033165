/*
 * Tests the splash screen: it opens draw after its delay or straight away on a touch, and each
 * launch updates counters in the "cwcaleaguerater" preferences. Because the splash starts draw on
 * its own timing, the helper polls in real time instead of advancing the looper.
 */
package com.dravono.nfl2014draw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Polls up to 100 times at 50 ms, about five seconds, and touches the screen at (100, 300)
     * each time when asked. It returns null if nothing started, and it also requires that the
     * splash is finishing.
     */
    private static Intent next(splashscreen splash, boolean touch) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            if (touch) {
                splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
            }
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void splashCountsTheLaunchAndOpensDrawAfterASecond() throws Exception {
        long start = System.currentTimeMillis();
        splashscreen splash = Robolectric.buildActivity(splashscreen.class).setup().get();
        // Nothing has started yet right after setup, so the splash really waits.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(draw.class.getName(), next(splash, false).getComponent().getClassName());
        // Measured from before setup, so the wait lasted at least 1000 ms.
        assertTrue(System.currentTimeMillis() - start >= 1000);

        SharedPreferences prefs = splash.getSharedPreferences("cwcaleaguerater", Context.MODE_PRIVATE);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Each splash start adds one to launch_count; the second launch below makes it 2.
        assertEquals(1, prefs.getLong("launch_count", 0));
        // A show_once of 1 is reset to 0 by the next launch, while date_firstlaunch keeps its
        // first value.
        prefs.edit().putLong("show_once", 1).commit();
        next(Robolectric.buildActivity(splashscreen.class).setup().get(), true);
        assertEquals(2, prefs.getLong("launch_count", 0));
        assertEquals(0, prefs.getLong("show_once", -1));
        assertEquals(firstLaunch, prefs.getLong("date_firstlaunch", 0));
    }

    @Test
    public void aTouchEndsTheSplashAtOnce() throws Exception {
        ActivityController<splashscreen> controller = Robolectric.buildActivity(splashscreen.class);
        // Set before setup so the 60 s delay is in force. The test then passes only if the touch
        // ends the splash within the helper's five seconds.
        controller.get()._splashTime = 60000;
        Intent next = next(controller.setup().get(), true);
        assertEquals(draw.class.getName(), next.getComponent().getClassName());
    }
}
