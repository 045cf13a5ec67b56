// Stand-in for the ad consent SDK, which is not served here: the consent states the app stores.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
