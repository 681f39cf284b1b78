package com.beldedor.ads.adapter.model;

/**
 * One placement of one network: the ids each network's adapter reads and how long a loaded ad
 * stays valid, in milliseconds.
 */
public class AffInfo {
    private final String name;
    public String appId;
    public String zoneId;
    /**
     * Several zone ids separated by commas, as vz1,vz2; zoneId picks one of them.
     */
    public String zoneIds;
    public String adUnitId;
    public String placementId;
    public long validDuration;

    public AffInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
