/*
 * Lists upcoming matches, either all of them or only those of the team stored under the
 * "Aleagueteam" preference, grouped under "Round N" header rows, with an ad banner and a menu that
 * opens the other screens. onCreate opens cwcDbAdapter, picks fetchAll or fetchTeam from the
 * preference and hands the cursor to CustomAdapter. getItemViewType compares each row's round with
 * the row before and stores the result in the activity's header field, which newView and bindView
 * then read, so a row's type must be computed just before that row is created or bound.
 */
package com.dravono.nfl2014draw;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class draw extends ListActivity {
	 
    /**
     * Opened in onCreate and closed in onDestroy, after the list's cursor.
     */
    private cwcDbAdapter mDbHelper;
	/**
	 * Shared between getItemViewType, which writes it, and newView and bindView, which read it to
	 * choose the layout for the current row.
	 */
	private int header;
	public static String whichTeam = " ";
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draw);
 
        mDbHelper = new cwcDbAdapter(this);
        try {
			// An open failure is only printed, so the list is still filled from the adapter
			// afterwards.
			mDbHelper.open();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        SharedPreferences s1 = getSharedPreferences("cwcaleagueteam", Context.MODE_PRIVATE);
        // An empty or missing preference means no team is selected; any other value is bound to
        // both the home and away columns by fetchTeam.
        draw.whichTeam = s1.getString("Aleagueteam", "");
        
        if (draw.whichTeam.equals("")) {
			fillData();
        }
        else {
			fillDataTeam();
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // emulator 
            .addTestDevice("TEST_DEVICE_ID")
            .build();
        mAdView.loadAd(adRequest);
        
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Clears the saved team and starts a new instance of this screen, whose onCreate then
	        // reads the empty value and lists every upcoming match.
	        case R.id.draw_menu_item:
				SharedPreferences Apref = getSharedPreferences("cwcaleagueteam", Context.MODE_PRIVATE);
				SharedPreferences.Editor Aedt = Apref.edit();
				Aedt.putString("Aleagueteam", "");
				Aedt.commit();
				Intent m = new Intent(getApplicationContext(),draw.class);
			    startActivity(m);
	            return true;
	        case R.id.team_menu_item:
				Intent t = new Intent(getApplicationContext(),teamdraw.class);
			    startActivity(t);
			    return true;
	        case R.id.results_menu_item:
				Intent r = new Intent(getApplicationContext(),results.class);
			    startActivity(r);
	            return true;
	        case R.id.ladder_menu_item:
				Intent l = new Intent(getApplicationContext(),ladder.class);
			    startActivity(l);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    } 
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((CursorAdapter) getListAdapter()).getCursor().close();
        mDbHelper.close();
    }

    private void fillData() {

        // Get all upcoming matches from the database and create the item list
        Cursor mCursor = mDbHelper.fetchAll();

        setListAdapter(new CustomAdapter(this, mCursor));        
    }

    void fillDataTeam() {

        // Get the selected team's upcoming matches from the database and create the item list
        Cursor mCursor2 = mDbHelper.fetchTeam(draw.whichTeam);

        setListAdapter(new CustomAdapter(this, mCursor2));
    }
    
    public class CustomAdapter extends CursorAdapter {
    	/**
    	 * Two view types let the list recycle header rows and plain rows separately, so a reused
    	 * view already has the layout bindView expects.
    	 */
    	private static final int VIEW_TYPE_COUNT = 2;
        private static final int VIEW_TYPE_GROUP_START = 0;
        private static final int VIEW_TYPE_GROUP_CONT = 1;

        public CustomAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        /** Get count of view types to handle **/
        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }
 
        /** Get type of view to use **/
        @Override
        public int getItemViewType(int position) {                    

        	// Reset on every call so a value left from an earlier row never carries over.
        	draw.this.header = VIEW_TYPE_GROUP_START;
        	if (position == 0) {
        		draw.this.header = VIEW_TYPE_GROUP_START;    
        	}
        	else {
        		Cursor cursor = getCursor();
            	// Reads this row's round and the previous row's. For rounds "1", "1", "2" at
            	// positions 0, 1 and 2, the results are start, continuation and start.
            	cursor.moveToPosition(position);
            	String nWhenThis = cursor.getString(cursor.getColumnIndex(cwcDbAdapter.KEY_ROUND));
            	cursor.moveToPosition(position - 1);
            	String nWhenPrev = cursor.getString(cursor.getColumnIndex(cwcDbAdapter.KEY_ROUND));
            	// Returns the cursor to the requested row so later reads at this position see the
            	// right data.
            	cursor.moveToPosition(position);	
            	if (nWhenThis.equals(nWhenPrev)) {
            		draw.this.header = VIEW_TYPE_GROUP_CONT;	
            	}
        	}
            return draw.this.header;

        }
        
        @Override      
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v;
            final LayoutInflater mInflater = LayoutInflater.from(context);
            // Picks the layout from the type that getItemViewType last stored; only the header
            // layout holds the "Round N" text view.
            if (draw.this.header == VIEW_TYPE_GROUP_START) {            
                v = mInflater.inflate(R.layout.draw_header, parent, false);
                View vHeader = v.findViewById(R.id.header);
            	vHeader.setOnClickListener(new View.OnClickListener() {           
                	public void onClick(View v) {
                	}
            	});
            }
            else {
            	v = mInflater.inflate(R.layout.draw_list, parent, false);
            }         
            return v;       
        }   
         
        @Override    
        public void bindView(View v, Context context, Cursor c) {  		   
         	
        	String timeStr = c.getString(c.getColumnIndex(cwcDbAdapter.KEY_MATCHDT));
        	Date myDate;
        	try {
            	// The stored time is read as US Eastern; a malformed value ends the app with an
            	// Error rather than skipping the row.
            	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            	simpleDateFormat.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
            	myDate = simpleDateFormat.parse(timeStr);
            } catch (ParseException e) {
            	throw new Error("date error");
        	}
        	
        	@SuppressWarnings("deprecation")
			final DateFormat dform = new DateFormat();
            
            // Only group-start rows get the round caption; the null check covers a view that has
            // no header text view.
            if (draw.this.header == VIEW_TYPE_GROUP_START) {            
                final String RoundStr =	"Round " + c.getString(c.getColumnIndex(cwcDbAdapter.KEY_ROUND));
                final TextView hdr = (TextView) v.findViewById(R.id.header);
                if (hdr != null) {
                	hdr.setText(RoundStr);
                }
            }
            
            // The parsed Date is an instant, so these formats show the Eastern kick-off converted
            // by the formatter, not the raw stored text.
            final String matchDtStr = dform.format("E, dd MMM", myDate).toString(); 
            final TextView matchDt = (TextView) v.findViewById(R.id.matchDt);
            matchDt.setText(matchDtStr);

            String homeStr = c.getString(c.getColumnIndex(cwcDbAdapter.KEY_HOME));
            TextView homeTeam = (TextView) v.findViewById(R.id.home);
            homeTeam.setText(homeStr);
            
            String awayStr = c.getString(c.getColumnIndex(cwcDbAdapter.KEY_AWAY));
            TextView awayTeam = (TextView) v.findViewById(R.id.away);
            awayTeam.setText(awayStr);
            
            String venueStr = c.getString(c.getColumnIndex(cwcDbAdapter.KEY_VENUE));
            TextView venueVw = (TextView) v.findViewById(R.id.venue);
            venueVw.setText(venueStr);
            
            final String timeTVStr = dform.format("h:mmaa", myDate).toString();
            final TextView timeVw = (TextView) v.findViewById(R.id.time);
            timeVw.setText(timeTVStr); 

            // Drawable names are the team names in lower case, without dots, spaces as underscores
            String aIm = homeStr.toLowerCase();
            aIm = aIm.replace(".", "");
            aIm = aIm.replace(" ", "_");
            
            int iconid = 0;
            
            try
            {
                Class<R.drawable> res = R.drawable.class;
                // Looks the name up by reflection on the generated R.drawable class; when no such
                // field exists, the error is logged and iconid stays 0.
                Field field = res.getField(aIm);
                iconid = field.getInt(null);
            }
            catch(Exception e)
            {
                Log.e("MyTag", "Failure to get drawable id", e);
            }
            
            ImageView iv = (ImageView)v.findViewById(R.id.home_img);
            iv.setImageResource(iconid);          
            
            // Same name derivation and lookup as for the home team, applied to the away team's
            // logo.
            String bIm = awayStr.toLowerCase();
            bIm = bIm.replace(".", "");
            bIm = bIm.replace(" ", "_");
            
            int iconid2 = 0;
            
            try
            {
                Class<R.drawable> res = R.drawable.class;
                Field field = res.getField(bIm);
                iconid2 = field.getInt(null);
            }
            catch(Exception e)
            {
                Log.e("MyTag", "Failure to get drawable id", e);
            }
            
            ImageView iv2 = (ImageView)v.findViewById(R.id.away_img);
            iv2.setImageResource(iconid2);   
                         
        }   
    } 
     
}
