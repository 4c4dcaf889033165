package com.dravono.nfl2014draw;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps a prebuilt SQLite file shipped in assets, with drawtbl for fixtures and results and
 * ladder_tbl for standings. Call open() before any fetch or update.
 */
public class cwcDbAdapter {
	 
    public static final String KEY_ROWID = "_id";
    public static final String KEY_MATCHDT = "matchdttm";
    public static final String KEY_HOME = "home";
    public static final String KEY_AWAY = "away";    
    public static final String KEY_VENUE = "venue";
    public static final String KEY_HOME_SCORE = "home_score";
    public static final String KEY_AWAY_SCORE = "away_score";
    public static final String KEY_ROUND = "round";
    public static final String KEY_DIVISION = "division";
    public static final String KEY_TEAM = "team";
    public static final String KEY_PLAYED = "played";
    public static final String KEY_WON = "won";
    public static final String KEY_DRAWN = "drawn";
    public static final String KEY_LOST = "lost";
    public static final String KEY_FOR = "for";
    public static final String KEY_AGAINST = "against";
    public static final String KEY_DIFF = "diff";
    public static final String KEY_POINTS = "points";
 
    private static final String TAG = "cwcDbAdapter";
    public DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
 
    private static final String DATABASE_NAME = "nfl_2014_draw_db";
    private static final String DATABASE_TABLE = "drawtbl";
    /**
     * The helper sees this version only when getWritableDatabase() runs, which here happens only
     * on the first run, before the asset is copied over the file.
     */
    private static final int DATABASE_VERSION = 2;
 
    /**
     * Must be the directory where getWritableDatabase() creates the file for DATABASE_NAME,
     * because copyDataBase() overwrites that file in place.
     */
    private static String DB_PATH = "/data/data/com.dravono.nfl2014draw/databases/";
    
    private SQLiteDatabase myDataBase; 
    private static SQLiteDatabase mDb1;
    
    private final Context mCtx;
 
    private class DatabaseHelper extends SQLiteOpenHelper {
 
        private final Context myContext;
    	
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.myContext = context;
            DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
        }
 
	    /**
	     * Makes sure the database file exists, copying the asset only when no openable file is
	     * found. A failed copy surfaces as an Error, not an IOException.
	     */
	    public SQLiteDatabase createDataBase() throws IOException
	    {
	    	boolean dbExist = checkDataBase();
	 
	    	if(dbExist)
	    	{
	    		//do nothing beacuse data base already exists
	    	}
	    	else
	    	{

	    		//getWritableDatabase will create an empty database into the default system path of your application
		    	//so we are gonna be able to overwrite that database with our database.
		    	this.getWritableDatabase();
	    		
	    		// The empty database is created first so the databases directory exists for the
	    		// FileOutputStream; the copy then replaces its bytes.
	    		try { 

	    			copyDataBase();

	    		}
	    		catch (IOException e)
	    		{
	 
	    			throw new Error("Error copying database");
	 
	    		}
	    	}
	    	return mDb1;
	    }
	    
	    /**
	     * Tests for existence by opening read-write. Any SQLiteException counts as absent and
	     * leads to a fresh copy. The probe handle is closed before returning.
	     */
	    private boolean checkDataBase() {
	 
    	  SQLiteDatabase checkDB = null;
	 
    	  try{
    		String myPath = DB_PATH + DATABASE_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	 
    	  }catch(SQLiteException e){
	 
    		//database doesn't exist yet.
    	  }
	 
    	  if(checkDB != null){
 
    		  checkDB.close();
	 
    	  }
    	  return checkDB != null ? true : false;
    	}
	 
        /**
         * Copies your database from your local assets-folder to the just created empty database in the
         * system folder, from where it can be accessed and handled.
         * This is done by transfering bytestream.
         * */
        private void copyDataBase() throws IOException{
	 
        	//Open your local db as the input stream
        	InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
	 
        	// Path to the just created empty db
        	String outFileName = DB_PATH + DATABASE_NAME;
	 
        	//Open the empty db as the output stream
        	OutputStream myOutput = new FileOutputStream(outFileName);
 
        	//transfer bytes from the inputfile to the outputfile
        	byte[] buffer = new byte[1024];
        	int length;

        	// read() returns -1 at end of stream. A 5000-byte asset takes five writes: 4 x 1024
        	// bytes, then 904.
        	while ((length = myInput.read(buffer))>0){

    		  myOutput.write(buffer, 0, length);
 
        	}
	 
        	//Close the streams
        	myOutput.flush();
        	myOutput.close();
        	myInput.close();
	 
        }
	 
        /**
         * Opens the copied file directly rather than through the helper. The handle is kept in
         * myDataBase so close() can release it.
         */
        public SQLiteDatabase openDataBase() throws SQLException{
	 
        	//Open the database
            String myPath = DB_PATH + DATABASE_NAME;
    	    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    	    return myDataBase;
	    }
	 
   	@Override
    	public synchronized void close() {
	 
    		    // Releases the direct handle as well as anything the helper opened itself.
    		    if(myDataBase != null)
    			    myDataBase.close();
	 
    		    super.close();
	 
	}
 
        @Override
        public void onCreate(SQLiteDatabase db) {
        }
 
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS notes");
            onCreate(db);
        }
    }
  
    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public cwcDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
 
    /**
     * Open the database, copying it from the assets first if it does not
     * exist yet.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could not be opened
     */
    public cwcDbAdapter open() throws SQLException, IOException {
        // The copy has to finish before openDataBase() runs, or it would open the empty file or
        // fail on a missing one.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb1 = mDbHelper.createDataBase();
    	mDb = mDbHelper.openDataBase();
    	return this;
    }
 
    public void close() {
        mDbHelper.close();
    }
   
    /**
     * Return a Cursor over all upcoming matches in the draw
     * 
     * @return Cursor over upcoming matches
     */
    public Cursor fetchAll() {
    	// date('now','localtime') gives a bare YYYY-MM-DD, compared as text. A match stored as
    	// "YYYY-MM-DD HH:MM" on today's date sorts after it, so it stays upcoming all day.
    	String qryselect = 
    	"select a._id, a.round, a.matchdttm, a.home, a.away, a.venue from drawtbl a "
		+ "where a.matchdttm >= date('now','localtime') order by a._id";
		return mDb.rawQuery(qryselect, null);
    }
    
    public Cursor fetchTeam(String whichTeam) {
    	String qryselect = 
    	"select a._id, a.round, a.matchdttm, a.home, a.away, a.venue from drawtbl a "
		+ "where a.matchdttm >= date('now','localtime') and (a.home = ? or a.away = ?) order by a._id";
		// The team is bound twice, once per placeholder, and matches home or away by exact text.
		return mDb.rawQuery(qryselect, new String[] { String.valueOf(whichTeam), String.valueOf(whichTeam) });
    }
   
    public Cursor fetchResults() {
    	String qryselect = 
    	"select a._id, a.round, a.matchdttm, a.home, a.away, a.venue, a.home_score, a.away_score from drawtbl a "
		+ "where a.matchdttm < date('now','localtime') order by a._id desc";
		return mDb.rawQuery(qryselect, null);
    }
    
    public Cursor fetchLadder() {
    	String qryselect = 
    	"select a._id, a.division, a.team, a.played, a.won, a.drawn, a.lost, a.for, a.against, a.diff, a.points from ladder_tbl a " 
		+ "order by a.division, a.points desc, a.diff desc, a.for desc, a.won desc";
		return mDb.rawQuery(qryselect, null);
    }

    
    public void updateScores(String updGamenum, String updHomeScr, String updAwayScr) {
    	// All values are bound as text. A null argument is stored as the string "null", not SQL
    	// NULL.
    	mDb.execSQL("update drawtbl set home_score = ?, away_score = ?"
    			+ " where _id = ?",
    			new Object[] { String.valueOf(updHomeScr), String.valueOf(updAwayScr), String.valueOf(updGamenum) });
    }
   
    public void updateLadder(String updTeam, String updPlayed, String updWon, String updDrawn, String updLost, String updFor, String updAgainst, String updDiff, String updPoints) {
    	// Rows are matched by team name. A team with no row in ladder_tbl updates nothing, and no
    	// row is inserted.
    	mDb.execSQL("update ladder_tbl set played = ?, won = ?, drawn = ?, lost = ?, for = ?, against = ?, diff = ?, points = ?"
    			+ " where team = ?", new Object[] { String.valueOf(updPlayed), String.valueOf(updWon), String.valueOf(updDrawn), String.valueOf(updLost), String.valueOf(updFor), String.valueOf(updAgainst), String.valueOf(updDiff), String.valueOf(updPoints), String.valueOf(updTeam) });
    }
}
