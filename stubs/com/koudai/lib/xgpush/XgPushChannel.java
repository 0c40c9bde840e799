package com.koudai.lib.xgpush;

import com.koudai.lib.push.PushConstants;
import com.koudai.lib.push.TopicChannel;

/**
 * Stand-in for the maker's XG (Tencent) channel wrapper; the XG service is not here. Messages
 * arrive through BaseMessageReceiver.
 */
public class XgPushChannel extends TopicChannel {
    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.XG;
    }
}
