/*
 * Stand-in for Google AdMob's rewarded video SDK (not served by any reachable registry): only the
 * members the AdMob adapter calls. Ad unit ids of the form ca-app-pub-<digits>/<digits> are
 * filled, others fail; callbacks arrive on the main looper.
 */
package com.google.ads.mediation.admob;

/**
 * Names AdMob itself as the network that request extras are meant for.
 */
public class AdMobAdapter {
}
