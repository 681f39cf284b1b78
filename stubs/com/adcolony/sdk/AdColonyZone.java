/*
 * Stand-in for the AdColony SDK (not served by any reachable registry): only the members the
 * AdColony adapter calls. Zones given to configure are filled, other zones are not; callbacks
 * arrive on the main looper.
 */
package com.adcolony.sdk;

public class AdColonyZone {
}
