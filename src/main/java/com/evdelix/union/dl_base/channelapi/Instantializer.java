/*
 * Builds this channel's ChannelAPI by wrapping a new MemberSdkChannelAPI in ChannelAPIImp, whose
 * superclass constructor configures and wires it.
 */
package com.evdelix.union.dl_base.channelapi;

import com.evdelix.evdelix_dsdk.MemberSdkChannelAPI;

public class Instantializer {

    public static ChannelAPI instantialize() {
        return new ChannelAPIImp(new MemberSdkChannelAPI());
    }


    public static class ChannelAPIImp extends SingleSDKChannelAPI.SingleSDKInstantializer<MemberSdkChannelAPI> {

        public ChannelAPIImp(MemberSdkChannelAPI imp) {
            super(imp);
        }
    }
}
