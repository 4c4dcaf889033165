/*
 * Acts as a driver that prints screens rather than asserting anything. It follows the intent each
 * screen starts, so every screen is built with the intent that opened it.
 */
package com.dravono.nfl2014draw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher activity under Robolectric, its host here: the splash opens
 * draw, then each menu item named in -Dmenu (draw, team, results, ladder) is chosen in turn.
 * On team, the team named in -Dteam is picked. Prints the rows that each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // A screen's refresh runs to its end before the screen is printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity screen = Robolectric.buildActivity(splashscreen.class).setup().get();
        Intent next;
        // The splash starts draw only after its delay, so this polls every 50 ms with no limit
        // until an activity is started.
        while ((next = shadowOf(screen).getNextStartedActivity()) == null) {
            Thread.sleep(50);
        }
        // The "start" entry makes the first pass build the screen the splash opened without
        // choosing an item. An empty -Dmenu prints only that screen. A name with no matching R.id
        // field makes getField throw.
        for (String item : ("start," + System.getProperty("menu", "")).split(",")) {
            if (!item.equals("start")) {
                shadowOf(screen).clickMenuItem(R.id.class.getField(item + "_menu_item").getInt(null));
                next = shadowOf(screen).getNextStartedActivity();
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the started intent gives the new screen the same extras it would get from
            // the menu.
            screen = Robolectric.buildActivity(type, next).setup().get();
            if (screen instanceof teamdraw) {
                // Picks the team named in -Dteam from the Pick a Team dialog.
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(System.getProperty("team")));
            }
            System.out.println("== " + type.getSimpleName());
            for (String row : Fixture.rows((ListActivity) screen)) {
                System.out.println(row);
            }
        }
    }
}
