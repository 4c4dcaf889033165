// Stand-in for the ad service's banner view (the real SDK is not served by any registry reached
// here). It shows a plain placeholder line in place of an ad and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The real AdView is a ViewGroup, not a TextView.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText(request.testDevices.isEmpty() ? "Ad" : "Test ad");
    }
}
