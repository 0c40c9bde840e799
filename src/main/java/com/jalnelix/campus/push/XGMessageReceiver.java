package com.jalnelix.campus.push;

import com.koudai.lib.xgpush.BaseMessageReceiver;

/**
 * 信鸽推送通道Receiver
 */
public class XGMessageReceiver extends BaseMessageReceiver {
}
