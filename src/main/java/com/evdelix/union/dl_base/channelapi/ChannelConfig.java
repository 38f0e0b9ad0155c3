/*
 * Plain holder for the channel's app id, key and name. toString leaves appKey out.
 */
package com.evdelix.union.dl_base.channelapi;

/**
 * The channel's settings from evdelix_chameleon/channel_config.json.
 */
public class ChannelConfig {
    public String appID;
    public String appKey;
    public String appName;

    @Override
    public String toString() {
        return "ChannelConfig{appID=" + appID + ", appName=" + appName + "}";
    }
}
