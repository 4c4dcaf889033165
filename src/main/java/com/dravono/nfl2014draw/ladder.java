/*
 * Shows the league ladder stored in the local database as a list grouped by division, and
 * refreshes it from an XML feed. onCreate lists the stored rows at once and starts a background
 * refresh, and the refresh label starts more. The background task parses the feed, writes each row
 * through a second cwcDbAdapter and records "done" or "failed" in mdone. The UI thread then
 * requeries and rebuilds the list. The adapter's getItemViewType stores its choice in the shared
 * header field, which newView and bindView read to pick a layout and fill the division label.
 */
package com.dravono.nfl2014draw;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ladder extends ListActivity {
	public static String whichTeam = " ";
	/**
	 * Outcome of the last refresh: " " before any has finished, then "done" or "failed". It is
	 * written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	public String mdone = " ";
	/**
	 * Connection that backs the list cursor on the UI thread; it is opened in onCreate and closed
	 * in onDestroy.
	 */
	private cwcDbAdapter mDbHelper;
	/**
	 * A separate connection, opened and closed by each refresh on the background thread.
	 */
	private cwcDbAdapter mDbHelperupd;
	private ProgressBar mProgress;
	private int mProgressStatus = 0;
	/**
	 * View type last computed by getItemViewType. newView and bindView read it, so they rely on
	 * that call having just been made for the same row.
	 */
	private int header;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ladder);
		
		/* Open the database */
		mDbHelper = new cwcDbAdapter(this);

		// Open failures are only printed, so onCreate goes on to query the adapter.
		try {
		    mDbHelper.open();
		} catch (SQLException e) {
		    e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		/* Populate the main screen list through a cursor adapter attached to the database cursor returned by the fetchLadder query. */
		fillData();
		// Started after the first fill, so the stored rows show while the download runs;
		// onPostExecute then replaces them with the updated ones.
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
		// The first refresh runs with the progress bar hidden and the refresh label showing; only
		// refreshes started by a tap show the bar.
		pb1.setVisibility(View.GONE);
		ref1.setVisibility(View.VISIBLE);
		// A tap hides the label, shows the progress bar and starts a refresh. onPostExecute swaps
		// them back, so the label can't be tapped again until that refresh ends.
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
    // Same menu as the other screens; each item starts its screen as a new activity.
    switch (item.getItemId()) {
    	case R.id.draw_menu_item:
			// Clears the saved team, so draw opens on the full draw as from the other screens.
			getSharedPreferences("cwcaleagueteam", Context.MODE_PRIVATE).edit().putString("Aleagueteam", "").commit();
	    	Intent m = new Intent(getApplicationContext(), draw.class);
    		startActivity(m);
        	return true;
	    case R.id.team_menu_item:
	    	Intent t = new Intent(getApplicationContext(), teamdraw.class);
    		startActivity(t);
	    	return true;
        case R.id.results_menu_item:
        	Intent r = new Intent(getApplicationContext(), results.class);
    		startActivity(r);
	        return true;
	    case R.id.ladder_menu_item:
	    	// Picking this screen's own item starts another ladder instance on top of this one.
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
		// Closed after the adapter's cursor above, which came from this connection.
		mDbHelper.close();
	}

	/**
	 * Queries the ladder rows anew and installs a fresh adapter over them. It is called from
	 * onCreate and again after each refresh.
	 */
	private void fillData() {
		// Get all of the lists from the database and create the item list
		Cursor mCursor = mDbHelper.fetchLadder();
		// The list from the last fill is replaced, so its cursor is closed
		if (getListAdapter() != null) ((CursorAdapter) getListAdapter()).getCursor().close();
		setListAdapter(new CustomAdapter (this, mCursor));
	}
	
	  public void refbck() {
	        
	        // A new task is made on each call, because an AsyncTask instance can be executed only
	        // once.
	        RefreshBckgrd refresh = new RefreshBckgrd();
	        refresh.execute();
	          }
	    
	    /**
	     * Runs refresh_ladder off the UI thread, then updates the screen on it. doInBackground
	     * returns null, so onPostExecute learns the outcome from mdone instead.
	     */
	    private class RefreshBckgrd extends AsyncTask<String, Void, String> {

	      // Do the long-running work in here
	      protected String doInBackground(String... params) {
	          refresh_ladder();
	          
	    	  return null;

	    }
	
	      /**
	       * Runs whether or not the refresh succeeded; a failed one is reported with a toast.
	       * The list is queried again either way.
	       */
	      protected void onPostExecute(String result) {
	    	  // A refresh that ends after the screen is gone leaves its closed database alone
	    	  if (isDestroyed()) return;
	          ProgressBar pb1 = (ProgressBar)findViewById(R.id.progress);
	    	  final TextView ref1=(TextView)findViewById(R.id.refresh);
	    	  // Puts the screen back in its idle state: progress bar hidden, refresh label shown.
	    	  pb1.setVisibility(View.GONE);
	    	  ref1.setVisibility(View.VISIBLE);
	    	  // Requeries even after a failure, so the list shows whatever the database now holds.
	    	  fillData();
	    	  if (mdone.equals("failed")) Toast.makeText(getApplicationContext(), "Refresh failed", Toast.LENGTH_SHORT).show();
	      }
	}
	  /**
	   * Downloads nfl_ladder.xml, parses it with updateHandler and writes each team's row through
	   * its own connection. It runs on the AsyncTask thread and reports its outcome only through
	   * mdone.
	   */
	  private void refresh_ladder() {
		    mDbHelperupd = new cwcDbAdapter(this);
	    // Open errors are printed rather than rethrown, so the method carries on to the download.
	    try {
	        mDbHelperupd.open();
		} catch (SQLException e) {
	        e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		// Any exception from here on, whether in building the URL, parsing or updating, is caught
		// below and sets mdone to "failed". The base address comes from the feed.url system
		// property when it is set, with the file name appended.
		try {
			// create a URL object of the ladder file on the web
			URL url = new URL(System.getProperty("feed.url", "https://sports-feed.example/") + "nfl_ladder.xml");

			/* Get a SAXParser from the SAXParserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// Refuse external entities where the parser supports it
			try {
				// A parser that rejects either feature throws; that exception is swallowed, and
				// parsing goes ahead with the parser's default entity handling.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			updateHandler myExampleHandler = new updateHandler(this);
			// updateHandler collects one ParsedDataSet per record while parse runs, and
			// getParsedData is read only after parse returns.
			xr.setContentHandler(myExampleHandler);
			
			/* Parse the xml-data from the URL */
			InputStream feed = url.openStream();
			// The stream is closed whether parse finishes or throws.
			try {
				xr.parse(new InputSource(feed));
			} finally {
				feed.close();
			}
			
			/* Our ExampleHandler now provides the parsed data to us. */
			List<ParsedDataSet> parsedExampleDataSetList = 
				myExampleHandler.getParsedData();
			
			
			// One updateLadder call per parsed team, with the nine strings in the order of
			// updateLadder's parameters and no conversion. An empty list changes nothing and still
			// ends as "done".
			for (ParsedDataSet parsedExampleDataSet : parsedExampleDataSetList) {
				// Data ready to update
				String updTeam = parsedExampleDataSet.getTeam();
				String updPlayed = parsedExampleDataSet.getPlayed();
				String updWon = parsedExampleDataSet.getWon();
				String updDrawn = parsedExampleDataSet.getDrawn();
				String updLost = parsedExampleDataSet.getLost();
				String updFor = parsedExampleDataSet.getFor();
				String updAgainst = parsedExampleDataSet.getAgainst();
				String updDiff = parsedExampleDataSet.getDiff();
				String updPoints = parsedExampleDataSet.getPoints();
				mDbHelperupd.updateLadder(updTeam, updPlayed, updWon, updDrawn, updLost, updFor,
											updAgainst, updDiff, updPoints);
			}
			// Reached only when parsing and every update have finished; any exception sets the
			// "failed" flag instead.
			mdone = "done";
		} catch (Exception e) {
			mdone = "failed";
		} finally {
			// Runs on success and on failure alike, after the loop's last write.
			mDbHelperupd.close();
		}
	  }
	  
	  /**
	   * Lists ladder rows with three layouts: a title row first, a header row where the division
	   * changes, and a plain row otherwise.
	   */
	  public class CustomAdapter extends CursorAdapter {
		    /**
		     * Must exceed the largest value getItemViewType returns, which is 2, because ListView
		     * recycles views separately for each type.
		     */
		    private static final int VIEW_TYPE_COUNT = 3;
		    private static final int VIEW_TYPE_GROUP_START = 0;
		    private static final int VIEW_TYPE_GROUP_CONT = 1;
		    private static final int VIEW_TYPE_GROUP_TITLE = 2;
		    
		    public CustomAdapter(Context context, Cursor cr) {
		        super(context, cr);
		    }

		    public int getViewTypeCount() {
		        return VIEW_TYPE_COUNT;
		    }
		    
		    /**
		     * Compares this row's division with the row above, then moves the cursor back to the
		     * requested row. For divisions A, A, A, B, position 0 gives title (2), positions 1 and
		     * 2 give continuation (1), and position 3 gives start (0).
		     */
		    public int getItemViewType(int position) {
			    header=VIEW_TYPE_GROUP_START;

			    if (position == 0) {
			    	header = VIEW_TYPE_GROUP_TITLE;
			    } else  {
				    Cursor cursor = this.getCursor();
				    cursor.moveToPosition(position);
				    String nWhenThis = cursor.getString(cursor.getColumnIndex("division"));
				    cursor.moveToPosition(position-1);
				    String nWhenPrev = cursor.getString(cursor.getColumnIndex("division"));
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
	        // The layout follows header as set by the latest getItemViewType call: ladder_title,
	        // ladder_header or ladder_list.
	        if (header==VIEW_TYPE_GROUP_TITLE) {
	        	v = mInflater.inflate(R.layout.ladder_title, parent, false);
	        } else if (header==VIEW_TYPE_GROUP_START){
            	v = mInflater.inflate(R.layout.ladder_header, parent, false);
	        } else {
            	v = mInflater.inflate(R.layout.ladder_list, parent, false);
	        }
	        return v;
	    }

	    @Override
	    public void bindView(View v, Context context, Cursor c) {
	    	// Only the title and group-start layouts carry a division label; the null check covers
	    	// a layout without a header view.
	    	if (header==VIEW_TYPE_GROUP_TITLE) {
		    	String DivStr = c.getString(c.getColumnIndex("division"));
		        final TextView hdr = (TextView) v.findViewById(R.id.header);
		        if (hdr != null) {
		        	hdr.setText(DivStr);
		        }
	    	}
	        if (header==VIEW_TYPE_GROUP_START) {
		    	String DivStr = c.getString(c.getColumnIndex("division"));
		        final TextView hdr = (TextView) v.findViewById(R.id.header);
		        if (hdr != null) {
		        	hdr.setText(DivStr);
		        }
	        }
	        // Each of the three layouts must hold these views, since they are set without null
	        // checks.
	        String teamStr = c.getString(c.getColumnIndex("team"));
	        final TextView teamVw = (TextView) v.findViewById(R.id.team);
	        teamVw.setText(teamStr);

	        String playedStr = c.getString(c.getColumnIndex("played"));
	        final TextView playedVw = (TextView) v.findViewById(R.id.played);
	        playedVw.setText(playedStr);

	        String wonStr = c.getString(c.getColumnIndex("won"));
	        final TextView wonVw = (TextView) v.findViewById(R.id.won);
	        wonVw.setText(wonStr);

	        String drawnStr = c.getString(c.getColumnIndex("drawn"));
	        final TextView drawnVw = (TextView) v.findViewById(R.id.drawn);
	        drawnVw.setText(drawnStr);

	        String lostStr = c.getString(c.getColumnIndex("lost"));
	        final TextView lostVw = (TextView) v.findViewById(R.id.lost);
	        lostVw.setText(lostStr);

	        String diffStr = c.getString(c.getColumnIndex("diff"));
	        final TextView diffVw = (TextView) v.findViewById(R.id.Ptsdiff);
	        diffVw.setText(diffStr);
	        
	        String pointsStr = c.getString(c.getColumnIndex("points"));
	        // points must hold a number string, because parseDouble throws on anything else.
	        Double pointsDbl = Double.parseDouble(pointsStr);
	        final TextView pointsVw = (TextView) v.findViewById(R.id.points);
	        // Shows three decimals with no forced leading digit: 12.5 becomes "12.500" and 0.625
	        // becomes ".625".
	        pointsVw.setText(new DecimalFormat("##.000").format(pointsDbl));
	    }
	}
}
