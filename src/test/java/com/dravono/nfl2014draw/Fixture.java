/*
 * Sets up the database file that the screens read, and reads back the text a list screen shows.
 * games() must run before a screen is built, because the screens query the file during setup.
 * rows() first drains the main looper, so adapters and finished refreshes are in place before the
 * list is laid out and walked.
 */
package com.dravono.nfl2014draw;

import android.app.ListActivity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Rows the tests write into the app's copy of the database, and what a list screen shows. */
final class Fixture {
    /**
     * Keeps the upcoming games in the future whatever year the tests run, while the 2014 rows
     * always stay past.
     */
    static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    /** Copies the asset through the app's own adapter, then replaces drawtbl with these games. */
    static void games(Object[]... rows) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Opening the adapter once makes it copy the asset first. The delete below then works on
        // that copy, which later opens keep.
        new cwcDbAdapter(ctx).open().close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("nfl_2014_draw_db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("delete from drawtbl");
        for (Object[] row : rows) {
            // Each row gives eight values in column order: id, round, time, home, away, venue,
            // home score, away score.
            db.execSQL("insert into drawtbl values (?, ?, ?, ?, ?, ?, ?, ?)", row);
        }
        db.close();
    }

    /** Two upcoming rounds and two past ones, with scores on the past games. */
    static void season() throws Exception {
        // Upcoming games have null scores, and only the past games carry scores.
        games(new Object[] {1, 1, "2014-09-04 20:30", "Seattle", "Green Bay", "CenturyLink Field", 36, 16},
              new Object[] {2, 1, "2014-09-07 13:00", "Atlanta", "New Orleans", "Georgia Dome", 37, 34},
              new Object[] {17, 2, "2014-09-11 20:25", "Baltimore", "Pittsburgh", "M&T Bank Stadium", 26, 6},
              new Object[] {101, 1, NEXT_YEAR + "-09-10 20:30", "Seattle", "Green Bay", "Lumen Field", null, null},
              new Object[] {102, 1, NEXT_YEAR + "-09-13 13:00", "Atlanta", "St. Louis", "Georgia Dome", null, null},
              new Object[] {103, 2, NEXT_YEAR + "-09-20 16:25", "NY Giants", "Seattle", "MetLife Stadium", null, null});
    }

    /** A stored "yyyy-MM-dd HH:mm" time read in the given zone, as a row shows it here. */
    static String when(String stored, String zone) throws Exception {
        // Stored times parse with the default locale. Output is fixed to US English, and "|"
        // splits day and time just as the two TextViews join in rows(); for example, "2014-09-04
        // 20:30" read and shown in the same zone gives "Thu, 04 Sep|8:30PM".
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        in.setTimeZone(TimeZone.getTimeZone(zone));
        return new SimpleDateFormat("EEE, dd MMM|h:mma", Locale.US).format(in.parse(stored));
    }

    /** The texts of each row that the list shows, joined by "|". */
    static List<String> rows(ListActivity activity) {
        // Runs posted work, such as a list being set or a refresh's onPostExecute, before the list
        // is read.
        shadowOf(getMainLooper()).idle();
        ListView list = activity.getListView();
        // A ListView creates children only for rows that fit. An exact 480x4000 size leaves room
        // for every row these fixtures produce, and rows beyond that height would not be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            texts(list.getChildAt(i), text);
            // Drops the leading "|". A row that holds no TextView would leave the builder empty,
            // and substring(1) would then throw.
            rows.add(text.substring(1));
        }
        return rows;
    }

    private static void texts(View view, StringBuilder text) {
        // Walks depth-first in child order. Any TextView subclass, the AdView stub included, adds
        // its text and is not searched further.
        if (view instanceof TextView) {
            text.append('|').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
