/*
 * Shows a splash layout for up to a second, then finishes and opens the draw screen; a touch ends
 * the wait early. First, onCreate updates launch statistics in the cwcaleaguerater preferences. A
 * background thread waits on its own monitor, and onTouchEvent notifies that same object to wake
 * it.
 */
package com.dravono.nfl2014draw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;

public class splashscreen extends Activity {
	protected int _splashTime = 1000; // time to display the splash screen in ms
	private Thread splashTread;
    final splashscreen sPlashScreen = this; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        // Setup settings to track the usage of the app
        SharedPreferences prefs = this.getSharedPreferences(
                "cwcaleaguerater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Counts launches: the first run stores 1, the next 2, and so on.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // show_once is reset to 0 on every launch.
        editor.putLong("show_once", 0);
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // The first-launch time is written only while none is stored, so later launches keep the
        // first value.
        if (date_firstLaunch == 0) {
          date_firstLaunch = System.currentTimeMillis();
          editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        editor.commit();
        // thread for displaying the SplashScreen
    	splashTread = new Thread() {
    		@Override
    		public void run() {
    			try {
	    			// Synchronizes on the thread object itself, the same monitor that onTouchEvent
	    			// notifies; a notify wakes the wait before the 1000 ms are up.
	    			synchronized(this) {
	    				wait(_splashTime);
	    			}
    			} catch(InterruptedException e){
		    			// An interruption or any other error still finishes the splash and opens
		    			// draw.
		    			finish();
		    			Intent i = new Intent();
		    			i.setClass(sPlashScreen , draw.class);
		    			startActivity(i);
    				return;
    			} catch(Throwable er) {
    				finish();
	    			Intent i = new Intent();
	    			i.setClass(sPlashScreen , draw.class);
	    			startActivity(i);
	    			return;
    			}
    			
    			finish();
    			Intent i = new Intent();
    			i.setClass(sPlashScreen , draw.class);
    			startActivity(i);
    		}
    	};
    	splashTread.start();
    }

    // a touch ends the splash screen early
    @Override     
    public boolean onTouchEvent(MotionEvent event) {         
     // Only a finger-down event wakes the thread. A touch before the thread reaches wait leaves
     // the full delay in place, and every touch event is consumed.
     if (event.getAction() == MotionEvent.ACTION_DOWN) {             
     	synchronized(splashTread){                 
     			splashTread.notifyAll();             
     	}         
     }         
     return true;     
    } 
}
