/*
 * An immutable record of the app id, placement id and tag given at construction, read back through
 * getters.
 */
package com.glossomads.sdk;

/** What a feed ad load reports to the app. */
public class AdLoadInfo {

    private final String appId;
    private final String placementId;
    private final String tag;

    public AdLoadInfo(String appId, String placementId, String tag) {
        this.appId = appId;
        this.placementId = placementId;
        this.tag = tag;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getTag() {
        return tag;
    }
}
