package com.elvovel.vsdata.shared;

/**
 * The client platform asking about ratings, the store it would rate in, and whether rating is
 * possible there at all.
 */
public class RatingClientInfo {
    public String platform;
    public String displayStoreName;
    public Boolean canRate;

    public RatingClientInfo() {
    }

    public RatingClientInfo(String platform, boolean canRate) {
        this(platform, null, canRate);
    }

    public RatingClientInfo(String platform, String displayStoreName, boolean canRate) {
        this.platform = platform;
        this.displayStoreName = displayStoreName;
        this.canRate = canRate;
    }
}
