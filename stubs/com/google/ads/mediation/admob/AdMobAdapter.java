/* Stand-in for the Mobile Ads adapter class that keys an ad request's network extras. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
