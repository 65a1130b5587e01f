// Stand-in for the ad service SDK, which is not rebuilt here: it serves no ads.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/** An empty banner area: loadAd requests nothing. */
public class AdView extends FrameLayout {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
