/*
 * Shows the season's match results from the local database, grouped by round and with each team's
 * logo, and refreshes the scores from an XML feed. onCreate lists the stored matches and starts a
 * background download, and the refresh label starts further ones. The background task writes each
 * game's home and away scores through a second cwcDbAdapter and leaves "done" or "failed" in
 * mdone. onPostExecute then rebuilds the list and reports a failure. The adapter picks a header or
 * plain layout in getItemViewType and passes that choice to newView and bindView through the
 * shared header field.
 */
package com.dravono.nfl2014draw;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class results extends ListActivity {
	public static String whichTeam = " ";
	/**
	 * Outcome of the last refresh: " " at first, then "done" or "failed". It is set on the
	 * background thread and read in onPostExecute.
	 */
	public String mdone = " ";
	private cwcDbAdapter mDbHelper;
	/**
	 * Connection owned by each refresh, opened and closed on the background thread.
	 */
	private cwcDbAdapter mDbHelperupd;
	private ProgressBar mProgress;
	private int mProgressStatus = 0;
	/**
	 * Type chosen by the latest getItemViewType call; newView and bindView read it for the row
	 * being drawn.
	 */
	private int header;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results);
		
		/* Open the database */
		mDbHelper = new cwcDbAdapter(this);

		// Open failures are only printed, and the list query still follows.
		try {
		    mDbHelper.open();
		} catch (SQLException e) {
		    e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		/* Populate the main screen list through a cursor adapter attached to the database cursor returned by the fetchResults query. */
		fillData();
		// Stored matches show at once; the download then updates their scores, and onPostExecute
		// requeries.
		refbck();

		// Look up the AdView as a resource and load a request.
	    AdView adView = (AdView)this.findViewById(R.id.adView);
	    
	    AdRequest adRequest = new AdRequest.Builder()
        	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)  // EMULATOR
        	.addTestDevice("TEST_DEVICE_ID")
        	.build();
	    adView.loadAd(adRequest);
		
	    ProgressBar pb1 = (ProgressBar)findViewById(R.id.progress);
		final TextView ref1=(TextView)findViewById(R.id.refresh);
		pb1.setVisibility(View.GONE);
		// The first refresh runs with the progress bar hidden; only a tap on the label shows it.
		ref1.setVisibility(View.VISIBLE);
		// A tap swaps the label for the progress bar and starts a refresh; onPostExecute swaps
		// them back.
		ref1.setOnClickListener(new View.OnClickListener() {
	   			public void onClick(View arg0) {
	   				ProgressBar pb1 = (ProgressBar)findViewById(R.id.progress);
	   				pb1.setVisibility(View.VISIBLE);
	   				ref1.setVisibility(View.GONE);
	   				mProgress = (ProgressBar) findViewById(R.id.progress);
	   				refbck();
	   			}
		});
	}
	
@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    	case R.id.draw_menu_item:
			// Blanks the saved Aleagueteam entry before opening draw, as the ladder screen's menu
			// does.
			SharedPreferences prefs = getSharedPreferences(
		                "cwcaleagueteam", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("Aleagueteam", "");
			editor.commit();
	    	Intent m = new Intent(getApplicationContext(), draw.class);
    		startActivity(m);
        	return true;
	    case R.id.team_menu_item:
	    	Intent t = new Intent(getApplicationContext(), teamdraw.class);
    		startActivity(t);
	    	return true;
        case R.id.results_menu_item:
        	// Picking this screen's own item starts another results instance on top of this one.
        	Intent r = new Intent(getApplicationContext(), results.class);
    		startActivity(r);
	        return true;
	    case R.id.ladder_menu_item:
	    	Intent l = new Intent(getApplicationContext(), ladder.class);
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
		// Closed after the adapter's cursor, which this connection produced.
		mDbHelper.close();
	}

	/**
	 * Requeries all results and installs a new adapter. It runs in onCreate and after every
	 * refresh.
	 */
	private void fillData() {
		// Get all of the results from the database and create the item list
		Cursor mCursor = mDbHelper.fetchResults();
		// The list from the last fill is replaced, so its cursor is closed
		if (getListAdapter() != null) ((CursorAdapter) getListAdapter()).getCursor().close();
		setListAdapter(new CustomAdapter (this, mCursor));
	}

	  public void refbck() {
	        
	        // A fresh task is made on each call, because an AsyncTask runs only once.
	        RefreshBckgrd refresh = new RefreshBckgrd();
	        refresh.execute();
	          }
	    
	    /**
	     * doInBackground returns null, so the outcome reaches onPostExecute only through mdone.
	     */
	    private class RefreshBckgrd extends AsyncTask<String, Void, String> {

	      // Do the long-running work in here
	      protected String doInBackground(String... params) {
	          refresh_scores();
	          
	    	  return null;

	    }
	
	      /**
	       * Runs whether or not the refresh succeeded; a failed one is reported with a toast.
	       */
	      protected void onPostExecute(String result) {
	    	  // A refresh that ends after the screen is gone leaves its closed database alone
	    	  if (isDestroyed()) return;
	          ProgressBar pb1 = (ProgressBar)findViewById(R.id.progress);
	    	  final TextView ref1=(TextView)findViewById(R.id.refresh);
	    	  pb1.setVisibility(View.GONE);
	    	  ref1.setVisibility(View.VISIBLE);
	    	  // The list is rebuilt even after a failure, showing whatever the database now holds.
	    	  fillData();
	    	  if (mdone.equals("failed")) Toast.makeText(getApplicationContext(), "Refresh failed", Toast.LENGTH_SHORT).show();
	      }
	}
	  /**
	   * Downloads nfl_scores.xml and writes each game's scores by game number. It runs on the
	   * AsyncTask thread.
	   */
	  private void refresh_scores() {
		    mDbHelperupd = new cwcDbAdapter(this);
	    // Open errors are printed and not rethrown.
	    try {
	        mDbHelperupd.open();
		} catch (SQLException e) {
	        e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		// Any exception while building the URL, parsing or updating lands in the catch below and
		// sets mdone to "failed". The base address is the feed.url system property when set,
		// followed by the file name.
		try {
			// create a URL object of the scores file on the web
			URL url = new URL(System.getProperty("feed.url", "https://sports-feed.example/") + "nfl_scores.xml");

			/* Get a SAXParser from the SAXParserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// Refuse external entities where the parser supports it
			try {
				// A parser that rejects either feature throws; that exception is swallowed and
				// parsing continues with the parser's defaults.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			updateHandler myExampleHandler = new updateHandler(this);
			// The handler fills its list while parse runs; getParsedData is read only after parse
			// returns.
			xr.setContentHandler(myExampleHandler);
			
			/* Parse the xml-data from the URL */
			InputStream feed = url.openStream();
			// Closes the stream whether parse succeeds or throws.
			try {
				xr.parse(new InputSource(feed));
			} finally {
				feed.close();
			}
			
			/* Our ExampleHandler now provides the parsed data to us. */
			List<ParsedDataSet> parsedExampleDataSetList = 
				myExampleHandler.getParsedData();
			
			
			// One updateScores call per parsed game, keyed by game number, with the scores passed
			// on as the strings the feed gives. An empty list changes nothing and ends as "done".
			for (ParsedDataSet parsedExampleDataSet : parsedExampleDataSetList) {
				// Data ready to update
				String updGamenum = parsedExampleDataSet.getGamenum();
				String updHomeScr = parsedExampleDataSet.getHomeScr();
				String updAwayScr = parsedExampleDataSet.getAwayScr();
				mDbHelperupd.updateScores(updGamenum, updHomeScr, updAwayScr);
			}
			// Reached only when parsing and every update have finished; any exception sets the
			// "failed" flag instead.
			mdone = "done";
		} catch (Exception e) {
			mdone = "failed";
		} finally {
			// Runs on success and failure, after the last write.
			mDbHelperupd.close();
		}
	  }

	  /**
	   * Lists matches with a round header layout at the start of each round and a plain layout for
	   * the rest.
	   */
	  public class CustomAdapter extends CursorAdapter {
		    /**
		     * Must exceed the largest type returned (1) so ListView keeps recycled views apart by
		     * type.
		     */
		    private static final int VIEW_TYPE_COUNT = 2;
		    private static final int VIEW_TYPE_GROUP_START = 0;
		    private static final int VIEW_TYPE_GROUP_CONT = 1;
		    
		    public CustomAdapter(Context context, Cursor cr) {
		        super(context, cr);
		    }

		    public int getViewTypeCount() {
		        return VIEW_TYPE_COUNT;
		    }
		    
		    /**
		     * Row 0 has no row above it, so it always starts a group. Later rows start one when
		     * their round differs from the row above, and the cursor is then returned to the
		     * requested row. For rounds 1, 1, 2, the types are start (0), continuation (1), start
		     * (0).
		     */
		    public int getItemViewType(int position) {
			    header=VIEW_TYPE_GROUP_START;

			    if (position==0) {
			    	header = VIEW_TYPE_GROUP_START;
			    } else {
				    Cursor cursor = this.getCursor();
				    cursor.moveToPosition(position);
				    String nWhenThis = cursor.getString(cursor.getColumnIndex("round"));
				    cursor.moveToPosition(position-1);
				    String nWhenPrev = cursor.getString(cursor.getColumnIndex("round"));
				    cursor.moveToPosition(position);
				    if (nWhenThis.equals(nWhenPrev)) {
				    	header = VIEW_TYPE_GROUP_CONT;
				    }
			    }
	        	return header;
		    }

		    
	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        final LayoutInflater mInflater = LayoutInflater.from(context);
	        View v;
	        // Picks results_header or results_list from header as set by the preceding
	        // getItemViewType call.
	        if (header==VIEW_TYPE_GROUP_START) {
	        	v = mInflater.inflate(R.layout.results_header, parent, false);
	        	// Header clicks are consumed without any action
	        	final View vHeader = v.findViewById(R.id.header);
	    		vHeader.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    			}
	    		});
	        } else {
            	v = mInflater.inflate(R.layout.results_list, parent, false);
	        }
	        return v;
	    }

	    @Override
	    public void bindView(View v, Context context, Cursor c) {
	    	String timeStr = c.getString(c.getColumnIndex("matchdttm"));
	    	// Checks matchdttm against yyyy-MM-dd HH:mm, read as Sydney time. A value that doesn't
	    	// parse makes bindView throw an Error.
	    	try {
	    	    SimpleDateFormat simpleDateFormat = 
	    	        new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    	        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));
	    	    simpleDateFormat.parse(timeStr);
	    	    } catch (ParseException ex) {
	    	        throw new Error("date error"); 
	    	    }
		        
	    	// Only group-start rows get a label such as "Round 3"; the null check allows for a
	    	// missing header view.
	    	if (header==VIEW_TYPE_GROUP_START) {
		    	String RoundStr = "Round " + c.getString(c.getColumnIndex("round"));
		        final TextView hdr = (TextView) v.findViewById(R.id.header);
		        if (hdr != null) {
		        	hdr.setText(RoundStr);
		        }
	    	}
	        String homeStr = c.getString(c.getColumnIndex("home"));
	        final TextView homeTeam = (TextView) v.findViewById(R.id.home);
	        homeTeam.setText(homeStr);

	        String awayStr = c.getString(c.getColumnIndex("away"));
	        final TextView awayTeam = (TextView) v.findViewById(R.id.away);
	        awayTeam.setText(awayStr);
	        
	        // Scores are shown exactly as stored, with no formatting.
	        String homeScoreStr = c.getString(c.getColumnIndex("home_score"));
	        final TextView homeScore = (TextView) v.findViewById(R.id.home_score);
	        homeScore.setText(homeScoreStr);

	        String awayScoreStr = c.getString(c.getColumnIndex("away_score"));
	        final TextView awayScore = (TextView) v.findViewById(R.id.away_score);
	        awayScore.setText(awayScoreStr);

	        // Team names map to drawable names: lower case, dots dropped, spaces as underscores
	        final String aIm = homeStr.toLowerCase();
            // For example, "St. Louis Rams" becomes "st. louis rams", then "st louis rams", then
            // "st_louis_rams".
            final String aImb = aIm.replace(".","");
			final String aImg = aImb.replace(" ", "_");
			// Stays 0 when R.drawable has no field of that name; the failure is only logged.
			int iconid=0;
			try
			{
				// Reads the static int field of that name from the generated R.drawable class by
				// reflection.
				Class res = R.drawable.class;
				Field field = res.getField(aImg);
				iconid = field.getInt(null);
			} catch (Exception e)
			{
				Log.e("MyTag", "Failure to get drawable id", e);
			}
			final ImageView iv=(ImageView)v.findViewById(R.id.home_img);
            iv.setImageResource(iconid);

	        // The away team's logo uses the same name mapping and lookup as the home team's.
	        final String bIm = awayStr.toLowerCase();
            final String bImb = bIm.replace(".","");
			final String bImg = bImb.replace(" ", "_");
			int iconid2=0;
			try
			{
				Class res = R.drawable.class;
				Field field = res.getField(bImg);
				iconid2 = field.getInt(null);
			} catch (Exception e)
			{
				Log.e("MyTag", "Failure to get drawable id", e);
			}
            final ImageView iv2=(ImageView)v.findViewById(R.id.away_img);
			iv2.setImageResource(iconid2);
			
	    }
	}
}
