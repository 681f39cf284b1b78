/*
 * Stand-in for the AdColony SDK (not served by any reachable registry): only the members the
 * AdColony adapter calls. Zones given to configure are filled, other zones are not; callbacks
 * arrive on the main looper.
 */
package com.adcolony.sdk;

/**
 * The stand-in shows no dialogs, so the options change nothing.
 */
public class AdColonyAdOptions {
    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        return this;
    }
}
