/*
 * Shows a list of the games of one chosen team, grouped under round headers, with an ad banner
 * above it. On start the activity opens its database helper and loads the ad. It then shows a team
 * picker, and the list stays empty until a team is picked. Each pick is stored in the static
 * whichTeam and in shared preferences, and fillDataTeam then binds that team's rows through
 * CustomAdapter. The adapter compares each row's round with the row before it to decide whether
 * the row starts a new header group. The options menu starts the other screens of the app.
 */
package com.dravono.nfl2014draw;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class teamdraw extends ListActivity {

    /**
     * Opened in onCreate and closed in onDestroy, after the list cursor.
     */
    private cwcDbAdapter mDbHelper;
    /**
     * Static, so the last picked team is kept across instances of this activity; it starts as a
     * single space until the dialog sets it.
     */
    public static String whichTeam = " ";
    /**
     * Written by getItemViewType and read afterwards by newView and bindView, so those two only
     * see the right type when the list asked for the type of the same position just before.
     */
    private int header;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draw);

        mDbHelper = new cwcDbAdapter(this);
        // Open failures are only printed, and onCreate carries on to build the screen.
        try {
            mDbHelper.open();

        } catch (SQLException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                		.addTestDevice("TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);


	   // 1. Instantiate an AlertDialog.Builder with its constructor
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);

	 // The picked name is both stored and passed unchanged to fetchTeam, so it must match the team
	 // names held in the database.
	 final String[] items = {"Arizona", "Atlanta", "Baltimore", "Buffalo", "Carolina",
				 "Chicago", "Cincinnati", "Cleveland", "Dallas", "Denver", "Detroit", "Green Bay",
				 "Houston", "Indianapolis", "Jacksonville", "Kansas City", "Miami", "Minnesota",
				 "New England", "New Orleans", "NY Giants", "NY Jets", "Oakland", "Philadelphia",
				 "Pittsburgh", "San Diego", "San Francisco", "Seattle", "St. Louis", "Tampa Bay",
				 "Tennessee", "Washington"};


	        // 2. Chain together various setter methods to set the dialog characteristics
	        builder.setTitle("Pick a Team");
	        // The click index item is the position in items, so the list order decides which team
	        // each entry means.
	        builder.setItems(items, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
			whichTeam = items[item];

/* store value */

	SharedPreferences prefs = getSharedPreferences("cwcaleagueteam", Context.MODE_PRIVATE);
   	// The pick goes under key Aleagueteam in the private file cwcaleagueteam; commit writes it
   	// before the list is loaded.
   	SharedPreferences.Editor editor = prefs.edit();
   	editor.putString("Aleagueteam", whichTeam);
   	editor.commit();

			fillDataTeam();
	            }
	        });

    // 3. Get the AlertDialog from create()
	AlertDialog dialog = builder.create();
	        // If the dialog is dismissed without a pick, no adapter is set.
	        dialog.show();

}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the intent for the chosen entry gets created.
        Intent r = null, m = null, t = null, l = null;
        // Handle item selection
        switch (item.getItemId()) {

             // Before the draw screen opens, the stored team is reset to an empty string.
             case R.id.draw_menu_item:

            /* store value */
             	SharedPreferences prefs = getSharedPreferences("cwcaleagueteam", Context.MODE_PRIVATE);
                   	SharedPreferences.Editor editor = prefs.edit();
                   	editor.putString("Aleagueteam", "");
                   	editor.commit();


                m = new Intent(getApplicationContext(), draw.class);
                startActivity(m);
                return true;

             case R.id.team_menu_item:
                t = new Intent(getApplicationContext(), teamdraw.class);
                startActivity(t);
                return true;

            case R.id.results_menu_item:
                r = new Intent(getApplicationContext(), results.class);
                startActivity(r);
                return true;

            case R.id.ladder_menu_item:
                l = new Intent(getApplicationContext(), ladder.class);
                startActivity(l);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No list is set when the dialog is left without a pick
        if (getListAdapter() != null) ((CursorAdapter) getListAdapter()).getCursor().close();
        mDbHelper.close();
    }

    void fillDataTeam() {

        // The adapter takes this cursor, and onDestroy closes it through getCursor.
        Cursor mCursor2 = mDbHelper.fetchTeam(whichTeam);

        CustomAdapter listadapter = new CustomAdapter(this, mCursor2);
        setListAdapter(listadapter);
    }

	private void fillData() {

	    // Get all of the Results from the database and create the item list
	    Cursor mCursor = mDbHelper.fetchAll();

	    CustomAdapter listadapter = new CustomAdapter(this, mCursor);
        setListAdapter(listadapter);
	}


	/**
	 * Uses two row layouts: a header row that also shows the round, and a plain match row.
	 */
	public class CustomAdapter extends CursorAdapter {
		private static final int VIEW_TYPE_COUNT = 2;
		private static final int VIEW_TYPE_GROUP_START = 0;
		private static final int VIEW_TYPE_GROUP_CONT = 1;

    	public CustomAdapter(Context context, Cursor c) {
    		super(context, c);
    		}

    	@Override
    	public int getViewTypeCount() {
    	   return VIEW_TYPE_COUNT;
    	}

    	@Override
    	public int getItemViewType(int position) {

    		// Position 0, and any row whose round differs from the row before it, stays
    		// VIEW_TYPE_GROUP_START.
    		header = VIEW_TYPE_GROUP_START;

    	    if(position==0) {
    	    	header = VIEW_TYPE_GROUP_START;
    	    }
    	    else
    	    {
    	    Cursor cursor = getCursor();
    	    // Reads this row's round, then the previous row's round, then moves back so the cursor
    	    // is left on the requested position.
    	    cursor.moveToPosition(position);
    	    String nWhenThis = cursor.getString(cursor.getColumnIndex("round"));
    	    cursor.moveToPosition(position -1);
    	    String nWhenPrev = cursor.getString(cursor.getColumnIndex("round"));
    	    cursor.moveToPosition(position);

    	    // With rounds 1, 1, 2 in positions 0 to 2, the types come out as start, continue and
    	    // start, so only positions 0 and 2 get a header.
    	    if(nWhenThis.equals(nWhenPrev)) {
    	    	header = VIEW_TYPE_GROUP_CONT;
    	    	}
    	    }

    	    return header;
    	   }

    	@Override
    	public View newView(Context context, Cursor cursor, ViewGroup parent) {
    		LayoutInflater mInflater = LayoutInflater.from(context);
    		View v;

    	    if(header == VIEW_TYPE_GROUP_START) {

    	    	v = mInflater.inflate(R.layout.draw_header, parent, false);

    	    	// The empty listener makes the header view take the tap itself.
    	    	View vHeader = v.findViewById(R.id.header);
    	    	/*
    	    	 * Make sure you cannot click items
    	    	 */
    	    	vHeader.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {


    				}
    			});
    	    }

    	    else
    	    {
    	    	v = mInflater.inflate(R.layout.draw_list, parent, false);
    	    }


    	    return v;
    	}

    	@Override
    	public void bindView(View v, Context context, Cursor c) {

    		// matchdttm must be "yyyy-MM-dd HH:mm" text and is read as Australia/Sydney time; any
    		// other text throws an Error and stops the binding.
    		String timeStr = c.getString(c.getColumnIndex("matchdttm"));
    		  SimpleDateFormat simpleDateFormat = null;
    		    Date myDate;
    		    try {
                    simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm");
                    simpleDateFormat.setTimeZone(TimeZone
                            .getTimeZone("Australia/Sydney"));
                    myDate = simpleDateFormat.parse(timeStr);
                } catch (ParseException e) {
                    throw new Error("date error");
                }
            // The instance is only used to call format with a pattern and the parsed date.
            DateFormat format = new DateFormat();

            if(header == VIEW_TYPE_GROUP_START) {
            	// The header shows, for example, "Round 3" when the round column holds 3.
            	String RoundStr = "Round " + c.getString(c.getColumnIndex("round"));

            	TextView hdr = (TextView) v.findViewById(R.id.header);
            	if (hdr != null) {
            		hdr.setText(RoundStr);
            	}
            }

            // The same parsed date gives both the day text here and the time text below.
            String matchDtStr = format.format("E, dd MMM", myDate).toString();
    		TextView matchdt = (TextView) v.findViewById(R.id.matchDt);
    		matchdt.setText(matchDtStr);

    		String homeStr = c.getString(c.getColumnIndex("home"));
    		TextView homeTeam = (TextView) v.findViewById(R.id.home);
    		homeTeam.setText(homeStr);

    		String awayStr = c.getString(c.getColumnIndex("away"));
    		TextView awayTeam = (TextView) v.findViewById(R.id.away);
    		awayTeam.setText(awayStr);

    		String venueStr = c.getString(c.getColumnIndex("venue"));
    		TextView venueVw = (TextView) v.findViewById(R.id.venue);
    		venueVw.setText(venueStr);

    		String timeTVStr = format.format("h:mmaa", myDate).toString();
    		TextView timeVw = (TextView) v.findViewById(R.id.time);
    		timeVw.setText(timeTVStr);

    		// Turns the team name into a drawable field name by lowercasing it, removing dots and
    		// turning spaces into underscores, so "St. Louis" becomes "st_louis".
    		String aIm = homeStr.toLowerCase();
    		String aImb = aIm.replace(".", "");
    		String aImg = aImb.replace(" ", "_");

    		int iconid = 0;
    		try
    		{
    		        Class<R.drawable> res = R.drawable.class;
    		        // Looks up the field by name in the generated R.drawable class; a name with no
    		        // drawable throws here.
    		        Field field = res.getField(aImg);
    		        iconid = field.getInt(null);
    		}
    		catch (Exception e)
    		{
    		        // On a failed lookup the failure is logged and iconid stays 0.
    		        Log.e("MyTag", "Failure to get drawable id", e);
    		}

    		ImageView iv = (ImageView) v.findViewById(R.id.home_img);
    		iv.setImageResource(iconid);

    		// Same name to drawable mapping as for the home team, so "New England" gives
    		// new_england.
    		String bIm = awayStr.toLowerCase();
    		String bImb = bIm.replace(".", "");
    		String bImg = bImb.replace(" ", "_");

    		int iconid2 = 0;
    		try
    		{
    		        Class<R.drawable> res = R.drawable.class;
    		        Field field = res.getField(bImg);
    		        iconid2 = field.getInt(null);
    		}
    		catch (Exception e)
    		{
    		        Log.e("MyTag", "Failure to get drawable id", e);
    		}

    		ImageView iv2 = (ImageView) v.findViewById(R.id.away_img);
    		iv2.setImageResource(iconid2);

        }



    }


}
