package com.koudai.lib.xgpush;

import com.koudai.lib.push.MessageReceiver;
import com.koudai.lib.push.PushConstants;

/**
 * Stand-in for the maker's XG message receiver: a broadcast to the app's subclass delivers an XG
 * message (see MessageReceiver for the extras).
 */
public class BaseMessageReceiver extends MessageReceiver {
    @Override
    protected PushConstants.PushType getPushType() {
        return PushConstants.PushType.XG;
    }
}
