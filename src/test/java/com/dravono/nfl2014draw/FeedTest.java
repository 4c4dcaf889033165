/*
 * Serves feed documents over HTTP on a loopback port and checks that the results and ladder
 * screens show the stored rows and apply what the feeds send. Each test fills the feeds map before
 * building its screen, because opening the screen starts a refresh. A path with no entry gets a
 * 404, which must leave the stored rows unchanged. The executor override makes the download finish
 * inside the call that starts it, so a test sees the in-progress state until the main looper is
 * idled.
 */
package com.dravono.nfl2014draw;

import android.view.View;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** results and ladder: the stored rows, and their refresh from feeds served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Keyed by request path without its leading slash, for example "nfl_scores.xml". A key that is
     * not present yields a 404 with no body.
     */
    private final Map<String, String> feeds = new HashMap<String, String>();
    private HttpServer server;

    @Before
    public void serveFeeds() throws Exception {
        Fixture.season();
        // Port 0 lets the system choose a free port, which feed.url reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = feeds.get(exchange.getRequestURI().getPath().substring(1));
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body for a 404; a 200 declares the exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("feed.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The refresh runs at once on the caller's thread; its onPostExecute still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopFeeds() {
        // A delay of 0 closes at once, and the next test gets a fresh server on a new port.
        server.stop(0);
    }

    @Test
    public void resultsListPastGamesNewestFirstByRoundWithScores() {
        results screen = Robolectric.buildActivity(results.class).setup().get();
        // Rounds run newest first, and within round 1 the Sep 7 game comes before the Sep 4 one.
        // Only the first row of each round shows its label.
        assertEquals(Arrays.asList("Round 2|Baltimore|26|6|Pittsburgh", "Round 1|Atlanta|37|34|New Orleans",
                "Seattle|36|16|Green Bay"), Fixture.rows(screen));
    }

    @Test
    public void resultsRefreshFromTheScoresFeedOnOpenAndOnATap() {
        // num 17 is the Baltimore game. num 999 matches no stored game and must not stop the other
        // update.
        feeds.put("nfl_scores.xml", "<results><game num=\"17\" home=\"30\" away=\"10\"/>"
                + "<game num=\"999\" home=\"1\" away=\"2\"/></results>");
        results screen = Robolectric.buildActivity(results.class).setup().get();
        List<String> refreshed = Arrays.asList("Round 2|Baltimore|30|10|Pittsburgh",
                "Round 1|Atlanta|37|34|New Orleans", "Seattle|36|16|Green Bay");
        assertEquals(refreshed, Fixture.rows(screen));
        View spinner = screen.findViewById(R.id.progress);
        View refresh = screen.findViewById(R.id.refresh);
        // The refresh that ran on open has already finished, so the spinner is hidden again.
        assertEquals(View.GONE, spinner.getVisibility());

        feeds.put("nfl_scores.xml", "<results><game num=\"1\" home=\"20\" away=\"21\"/></results>");
        // The download has already run, but onPostExecute waits for the main looper. So right
        // after the click, the spinner shows and the refresh button is hidden until Fixture.rows
        // idles the looper.
        refresh.performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());
        // Only game 1 changes, to 20-21. The Baltimore game keeps its earlier 30-10, so a feed
        // touches only the games it names.
        List<String> tapped = Arrays.asList("Round 2|Baltimore|30|10|Pittsburgh",
                "Round 1|Atlanta|37|34|New Orleans", "Seattle|20|21|Green Bay");
        assertEquals(tapped, Fixture.rows(screen));
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // A feed that cannot be read changes nothing, and the list is still reloaded.
        feeds.remove("nfl_scores.xml");
        // Compares adapter identity to show that the list is rebuilt even though the 404 changed
        // no rows.
        ListAdapter before = screen.getListAdapter();
        refresh.performClick();
        shadowOf(getMainLooper()).idle();
        assertNotSame(before, screen.getListAdapter());
        assertEquals(tapped, Fixture.rows(screen));
    }

    @Test
    public void ladderListsDivisionsUnderATitleRowWithPointsToThreePlaces() {
        List<String> rows = Fixture.rows(Robolectric.buildActivity(ladder.class).setup().get());
        // One row per team; 8 divisions of 4 give 32, and index 28 is the first row of the eighth
        // division.
        assertEquals(32, rows.size());
        assertEquals(Arrays.asList("AFC East|Buffalo|0|0|0|0|0|.000", "Miami|0|0|0|0|0|.000",
                "New England|0|0|0|0|0|.000", "NY Jets|0|0|0|0|0|.000", "AFC North|Baltimore|0|0|0|0|0|.000"),
                rows.subList(0, 5));
        assertEquals("NFC West|Arizona|0|0|0|0|0|.000", rows.get(28));
    }

    @Test
    public void ladderRefreshesFromTheLadderFeedAndReordersByPoints() {
        // London belongs to no stored team, so it adds no row and the count stays 32. The NY Jets
        // move to the top of AFC East with 0.75, which shows as ".750". Goals for and against are
        // not shown.
        feeds.put("nfl_ladder.xml", "<ladder><team name=\"NY Jets\" played=\"2\" won=\"1\" drawn=\"1\" lost=\"0\""
                + " goalsFor=\"40\" goalsAgainst=\"30\" goalsDiff=\"10\" points=\"0.75\"/>"
                + "<team name=\"London\" played=\"2\" won=\"2\" drawn=\"0\" lost=\"0\" goalsFor=\"50\""
                + " goalsAgainst=\"10\" goalsDiff=\"40\" points=\"1\"/></ladder>");
        List<String> rows = Fixture.rows(Robolectric.buildActivity(ladder.class).setup().get());
        assertEquals(32, rows.size());
        assertEquals(Arrays.asList("AFC East|NY Jets|2|1|1|0|10|.750", "Buffalo|0|0|0|0|0|.000"),
                rows.subList(0, 2));
    }
}
