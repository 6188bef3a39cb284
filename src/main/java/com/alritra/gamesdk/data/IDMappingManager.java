package com.alritra.gamesdk.data;

/**
 * The advertising ids the device reported, for the SDKs that pass them on.
 */
public class IDMappingManager {
    private static final IDMappingManager sIns = new IDMappingManager();
    private volatile String googleId = "";

    public static IDMappingManager instance() {
        return sIns;
    }

    /** The Google advertising id, "" until the device reported one. */
    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId == null ? "" : googleId;
    }
}
