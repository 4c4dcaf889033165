/*
 * Tests cwcDbAdapter queries directly on the database it copies from its asset: which games count
 * as upcoming or past, how the ladder is ordered, and that updates persist across adapters. Only
 * the date test replaces the games with Fixture.games; the others read the asset's rows.
 */
package com.dravono.nfl2014draw;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class cwcDbAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the named column as text from every row and closes the cursor, so each fetched cursor
     * is used once.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void assetIsCopiedOnFirstOpenAndKeptOnLaterOpens() throws Exception {
        cwcDbAdapter first = new cwcDbAdapter(context).open();
        // The asset holds 16 past games and 32 ladder teams.
        assertEquals(16, column(first.fetchResults(), "_id").size());
        assertEquals(32, column(first.fetchLadder(), "team").size());
        // A new adapter reading home score 17 for the Arizona game, the first result, shows the
        // update reached the copied file and a later open did not copy the asset over it.
        first.updateScores("16", "17", "18");
        first.close();

        Cursor game = new cwcDbAdapter(context).open().fetchResults();
        game.moveToFirst();
        assertEquals("Arizona", game.getString(game.getColumnIndex("home")));
        assertEquals("17", game.getString(game.getColumnIndex("home_score")));
    }

    @Test
    public void closingOneAdapterLeavesAnotherOpen() throws Exception {
        // Two adapters on one file: closing the first must leave the second able to query.
        cwcDbAdapter refresh = new cwcDbAdapter(context).open();
        cwcDbAdapter screen = new cwcDbAdapter(context).open();
        refresh.close();
        assertEquals(16, column(screen.fetchResults(), "_id").size());
    }

    @Test
    public void gamesFromTodayOnAreUpcomingAndEarlierOnesArePast() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        // The boundary is the start of today: yesterday 23:59 counts as past and today 00:00 as
        // upcoming.
        String yesterday = day.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        Fixture.games(new Object[] {1, 1, yesterday + " 23:59", "Seattle", "Green Bay", "V", null, null},
                new Object[] {2, 1, today + " 00:00", "Atlanta", "Seattle", "V", null, null});
        cwcDbAdapter db = new cwcDbAdapter(context).open();
        assertEquals(List.of("2"), column(db.fetchAll(), "_id"));
        // fetchTeam matches Seattle as the away side of game 2. Seattle's home game 1 is past, so
        // it is left out.
        assertEquals(List.of("2"), column(db.fetchTeam("Seattle"), "_id"));
        assertEquals(List.of("1"), column(db.fetchResults(), "_id"));
    }

    @Test
    public void ladderOrdersEachDivisionByPointsThenDiffThenForThenWon() throws Exception {
        cwcDbAdapter db = new cwcDbAdapter(context).open();
        // Arguments follow the feed's order: name, played, won, drawn, lost, for, against, diff,
        // points.
        db.updateLadder("Buffalo", "3", "1", "1", "1", "50", "50", "0", "0.5");
        db.updateLadder("Miami", "3", "1", "1", "1", "60", "50", "10", "0.5");
        db.updateLadder("New England", "3", "1", "1", "1", "70", "60", "10", "0.5");
        db.updateLadder("NY Jets", "3", "2", "0", "1", "70", "60", "10", "0.5");
        db.updateLadder("Dallas", "1", "1", "0", "0", "9", "0", "9", "1");
        List<String> teams = column(db.fetchLadder(), "team");
        // All four AFC East teams have 0.5 points. Buffalo's diff of 0 puts it last, and Miami's
        // 60 for ranks it below the two on 70. The NY Jets then beat New England on 2 wins against
        // 1. Baltimore heads the next division.
        assertEquals(List.of("NY Jets", "New England", "Miami", "Buffalo", "Baltimore"), teams.subList(0, 5));
        // Index 16 is the first row of the fifth division, which Dallas tops with 1 point.
        assertEquals("Dallas", teams.get(16));
    }
}
