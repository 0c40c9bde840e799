package com.koudai.lib.gtpush;

import com.koudai.lib.push.PushConstants;
import com.koudai.lib.push.TopicChannel;

/**
 * Stand-in for the maker's Getui channel wrapper; the Getui service is not here.
 */
public class GtPushChannel extends TopicChannel {
    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.GETUI;
    }
}
