// Stand-in for the ad service's library (see README): contacts nothing, shows no ad.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner view: an empty view that callers add to their layouts.
 * It contacts nothing and shows no ad.
 */
public class AdView extends FrameLayout {

    /**
     * Ignores size and unit id; loadAd and destroy do nothing, unlike the library's fetching view.
     */
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
