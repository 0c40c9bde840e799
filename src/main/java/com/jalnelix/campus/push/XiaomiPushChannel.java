/*
 * Plugs the push SDK behind MiPushClient into the push library as the XIAOMI channel. register,
 * subscribe and unsubscribe all go through isXiaomiChannelAvailable, which accepts the channel
 * when it is the only enabled push type or when isMiuiRom and the SDK agree. register also records
 * that answer in PushTypeManager and forwards the SDK's own log lines to the "mipush" logger.
 */
package com.jalnelix.campus.push;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.koudai.lib.log.LogFactory;
import com.koudai.lib.log.LogWriter;
import com.koudai.lib.mipush.XiaomiPushReceiver;
import com.koudai.lib.push.PushChannel;
import com.koudai.lib.push.PushConstants;
import com.koudai.lib.push.PushTypeManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class XiaomiPushChannel implements PushChannel {

    /**
     * Keyed by package name; register looks up the running package, so a package with no entry
     * passes a null id and key to the SDK.
     */
    private static final Map<String, String> appIds = new HashMap<String, String>();
    private static final Map<String, String> appKeys = new HashMap<String, String>();

    static {
        appIds.put("com.jalnelix.campus", "YOUR_MIPUSH_APP_ID");
        appKeys.put("com.jalnelix.campus", "YOUR_MIPUSH_APP_KEY");
    }

    private LogWriter logger = LogFactory.getLogger("mipush");

    @Override
    public void register(Context context) {
        boolean isAvailable = isXiaomiChannelAvailable(context);
        // The result is recorded on both branches, false as well as true.
        PushTypeManager.setPushTypeEnabled(context, PushConstants.PushType.XIAOMI, isAvailable);
        if (!isAvailable) {
            logger.debug("The phone has not xiaomi rom can not open xiaomi channel");
        } else {
            logger.debug("should use xiaomi push channel");
            MiPushClient.registerPush(context, appIds.get(context.getPackageName()), appKeys.get(context.getPackageName()));
            Logger.setLogger(context, new LoggerInterface() {

                @Override
                public void setTag(String tag) {
                }

                @Override
                public void log(String msg, Throwable throwable) {
                    logger.debug(msg, throwable);
                }

                @Override
                public void log(String msg) {
                    logger.debug(msg);
                }
            });
        }

    }

    @Override
    public void subscribe(Context context, List<String> topics) {
        // A null or empty list, or an unavailable channel, returns without any SDK call; otherwise
        // each topic is sent in its own call.
        if (topics == null || topics.size() == 0) {
            return;
        }
        if (!isXiaomiChannelAvailable(context)) {
            return;
        }
        for (int index = 0; index < topics.size(); index++) {
            MiPushClient.subscribe(context, topics.get(index), null);
        }
    }

    @Override
    public void unsubscribe(Context context, List<String> topics) {
        if (topics == null || topics.size() == 0) {
            return;
        }

        if (!isXiaomiChannelAvailable(context)) {
            return;
        }
        for (int index = 0; index < topics.size(); index++) {
            MiPushClient.unsubscribe(context, topics.get(index), null);
        }
    }

    @Override
    public List<String> getTopics(Context context) {
        List<String> allTopic = MiPushClient.getAllTopic(context);
        // The alias saved for this package by XiaomiPushReceiver is removed from the list returned
        // by the SDK so it is not reported as a topic; a null or empty list is returned as it
        // came.
        String alias = XiaomiPushReceiver.aliasMap.get(context.getPackageName());
        if (allTopic != null && allTopic.size() > 0 && !TextUtils.isEmpty(alias)) {
            allTopic.remove(alias);
        }

        return allTopic;
    }

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.XIAOMI;
    }

    private boolean isXiaomiChannelAvailable(Context context) {
        List<PushConstants.PushType> pushTypes = PushTypeManager.getPushTypes(context);
        // && binds tighter than ||, so this reads (non-null and exactly one push type) or
        // (isMiuiRom and shouldUseMIUIPush); a null list falls through to the second test.
        if (pushTypes != null && pushTypes.size() == 1 || (isMiuiRom() && MiPushClient.shouldUseMIUIPush(context))) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isMiuiRom() {
        FileInputStream is = null;
        try {
            Properties prop = new Properties();
            is = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(is);
            // A non-empty ro.miui.ui.version.name in the system build.prop counts as a match;
            // returning from inside the try still runs the finally that closes the stream.
            if (!TextUtils.isEmpty(prop.getProperty("ro.miui.ui.version.name", ""))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // 读取失败时不排除MIUI
        return true;
    }
}
