// Stand-in for the ad consent SDK, which is not served here: only the members the app calls.
// No consent server is reachable, so the location stays unknown; the user's choice is kept in
// SharedPreferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    private final SharedPreferences store;

    private ConsentInformation(Context context) {
        store = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Always true here; the SDK answers from its last consent info update.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(store.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        store.edit().putString("status", status.name()).apply();
    }
}
