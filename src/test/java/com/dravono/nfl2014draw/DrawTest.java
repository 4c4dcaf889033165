/*
 * Tests the draw and teamdraw screens against the games that Fixture.season writes before each
 * test. The team saved in shared preferences decides what they list: all upcoming games when none
 * is saved, otherwise only the games where that team plays at home or away. Past 2014 games never
 * appear on these screens. Each test saves or clears the team before building a screen, because
 * the screen reads it during setup.
 */
package com.dravono.nfl2014draw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.dravono.nfl2014draw.Fixture.NEXT_YEAR;
import static com.dravono.nfl2014draw.Fixture.when;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    @Before
    public void season() throws Exception {
        // Aims any feed request at local port 1, where nothing in these tests listens, so no feed
        // data reaches the stored rows.
        System.setProperty("feed.url", "http://127.0.0.1:1/");
        Fixture.season();
    }

    /**
     * Uses the same preferences file and key that the screens read. commit() writes synchronously,
     * so the value is in place before the next activity is built.
     */
    private static void saveTeam(String team) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cwcaleagueteam", 0).edit()
                .putString("Aleagueteam", team).commit();
    }

    /**
     * Gives null when nothing was ever saved. After the draw menu item, the expected value is ""
     * rather than null.
     */
    private static String savedTeam() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cwcaleagueteam", 0)
                .getString("Aleagueteam", null);
    }

    @Test
    public void fullDrawListsUpcomingGamesByRoundWithTimesAndIcons() throws Exception {
        draw screen = Robolectric.buildActivity(draw.class).setup().get();
        String e = "US/Eastern";
        // Fixture.rows joins every TextView in a row, so only the first row of each round carries
        // its "Round N" label. Times are formatted by Fixture.when in the zone this test names.
        assertEquals(Arrays.asList(
                "Round 1|" + when(NEXT_YEAR + "-09-10 20:30", e) + "|Lumen Field|Seattle|Green Bay",
                when(NEXT_YEAR + "-09-13 13:00", e) + "|Georgia Dome|Atlanta|St. Louis",
                "Round 2|" + when(NEXT_YEAR + "-09-20 16:25", e) + "|MetLife Stadium|NY Giants|Seattle"),
                Fixture.rows(screen));
        // Child 1 is the Atlanta v St. Louis row, so its away icon must come from the st_louis
        // drawable.
        ImageView away = (ImageView) screen.getListView().getChildAt(1).findViewById(R.id.away_img);
        assertEquals(R.drawable.st_louis, shadowOf(away.getDrawable()).getCreatedFromResId());
        // The ad slot is the AdView stub, which shows "Test ad" only when the request listed a
        // test device.
        assertEquals("Test ad", ((TextView) screen.findViewById(R.id.adView)).getText());
    }

    @Test
    public void savedTeamsDrawListsItsHomeAndAwayGames() throws Exception {
        // With Seattle saved, game 102 (Atlanta v St. Louis) drops out, while home game 101 and
        // away game 103 stay.
        saveTeam("Seattle");
        draw screen = Robolectric.buildActivity(draw.class).setup().get();
        String e = "US/Eastern";
        assertEquals(Arrays.asList(
                "Round 1|" + when(NEXT_YEAR + "-09-10 20:30", e) + "|Lumen Field|Seattle|Green Bay",
                "Round 2|" + when(NEXT_YEAR + "-09-20 16:25", e) + "|MetLife Stadium|NY Giants|Seattle"),
                Fixture.rows(screen));
    }

    @Test
    public void pickingATeamSavesItAndListsItsGames() throws Exception {
        teamdraw screen = Robolectric.buildActivity(teamdraw.class).setup().get();
        // teamdraw opens this pick dialog during setup, so it is already the latest dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pick a Team", shadowOf(dialog).getTitle());
        assertEquals(32, shadowOf(dialog).getItems().length);
        assertEquals("St. Louis", shadowOf(dialog).getItems()[28]);
        // Picking item 28 saves St. Louis and leaves only game 102, which still keeps its round
        // label.
        shadowOf(dialog).clickOnItem(28);
        assertEquals("St. Louis", savedTeam());
        assertEquals(Arrays.asList("Round 1|" + when(NEXT_YEAR + "-09-13 13:00", "Australia/Sydney")
                + "|Georgia Dome|Atlanta|St. Louis"), Fixture.rows(screen));
    }

    @Test
    public void menuOnEveryScreenOpensEachScreenAndDrawClearsTheTeam() {
        // Both arrays are index-aligned, so menu item i must start screens[i] from every screen.
        Class<?>[] screens = {draw.class, teamdraw.class, results.class, ladder.class};
        int[] items = {R.id.draw_menu_item, R.id.team_menu_item, R.id.results_menu_item, R.id.ladder_menu_item};
        for (Class<?> screen : screens) {
            saveTeam("Seattle");
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            for (int i = 0; i < items.length; i++) {
                shadowOf(activity).clickMenuItem(items[i]);
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(screen + " item " + i, screens[i].getName(), next.getComponent().getClassName());
                // Only the draw item clears the team, to "". The team is saved again after every
                // click, so each item starts from the same state.
                assertEquals(i == 0 ? "" : "Seattle", savedTeam());
                saveTeam("Seattle");
            }
        }
    }
}
