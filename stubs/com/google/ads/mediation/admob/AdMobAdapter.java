// Stand-in for the ads SDK's AdMob adapter (an ad service): its class name keys an ad request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
