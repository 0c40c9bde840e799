package com.koudai.lib.mipush;

import com.koudai.lib.push.MessageReceiver;
import com.koudai.lib.push.PushConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's Xiaomi push receiver: a broadcast to it delivers a Xiaomi message (see
 * MessageReceiver for the extras). aliasMap holds the alias set per package; nothing sets one here.
 */
public class XiaomiPushReceiver extends MessageReceiver {
    public static final Map<String, String> aliasMap = new HashMap<>();

    @Override
    protected PushConstants.PushType getPushType() {
        return PushConstants.PushType.XIAOMI;
    }
}
