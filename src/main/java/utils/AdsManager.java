/*
 * Holds a single static AdView shared across screens. Each screen calls resumeAds with its own
 * layout, which replaces the banner when it sits elsewhere. pauseAds and onExit act on whatever
 * banner is current.
 */
package utils;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Keeps the one banner the app shows. resumeAds moves it into the given layout, pauseAds pauses
 * it and onExit destroys it.
 */
public class AdsManager {

    private static AdView adView;

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }

    public static void resumeAds(LinearLayout adsLayout) {
        // A new screen gets a new banner; the old one goes with its screen.
        if (adView == null || adView.getParent() != adsLayout) {
            // Destroys the previous banner before building a new one, so at most one is held.
            onExit();
            adView = new AdView(adsLayout.getContext());
            adView.loadAd(new AdRequest.Builder().build());
            adsLayout.addView(adView);
        }
        adView.resume();
    }

    public static void pauseAds() {
        if (adView != null)
            adView.pause();
    }

    public static void onExit() {
        if (adView != null) {
            adView.destroy();
            // Cleared so the next resumeAds builds a new banner and later pauseAds calls do
            // nothing.
            adView = null;
        }
    }
}
