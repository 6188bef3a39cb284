package com.alritra.gamesdk.model;

/**
 * Argument of the help desk SDK (SDKHelp); none is registered here. Built as
 * newBuilder().withEntranceId(id).build().
 */
public class HelpShowParam {
    public String entranceId;

    public static HelpShowParam newBuilder() {
        return new HelpShowParam();
    }

    public HelpShowParam withEntranceId(String entranceId) {
        this.entranceId = entranceId;
        return this;
    }

    public HelpShowParam build() {
        return this;
    }
}
