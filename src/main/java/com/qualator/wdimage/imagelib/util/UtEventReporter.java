/*
 * Builds analytics events about image loads and sends them with WDUT.commitEvent, unless
 * ImageConfig disables reporting. Each public report method passes a fixed result type to
 * buildEvent: "1" for loads and memory hits, "2" for disk hits and "0" for errors. buildEvent sets
 * the shared event id, page name and extra fields. Any Throwable thrown while building or sending
 * is printed and swallowed, so reporting never breaks image loading. normalizeUri separately gives
 * protocol-relative URIs an https scheme.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.event.UtEvent;
import com.qualator.wdimage.imagelib.ImageConfig;

import java.util.HashMap;

/**
 * Ut event reporter
 */
public class UtEventReporter {

    public static void reportEvent(String categoryName, String name, String originalUrl, String finalUrl, String cacheType) {
        if (ImageConfig.getInstance().isUtDisabled() == false) {
            try {
                // Result "1" means a normal load. The error fields are left empty and the source
                // is always "0".
                UtEvent event = buildEvent(categoryName, name, "1", originalUrl, finalUrl, cacheType, "", "", "0");
                WDUT.commitEvent(event);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportCacheEvent(String originalUrl, String finalUrl, String errorCode, String errorDesc) {
        if (ImageConfig.getInstance().isUtDisabled() == false) {
            try {
                // Result "0" is the error type, so buildEvent adds the error code and description
                // and marks the event for sampling.
                UtEvent event = buildEvent("", "", "0", originalUrl, finalUrl, "", errorCode, errorDesc, "0");
                WDUT.commitEvent(event);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportDiskHit(String originalUrl, String finalUrl) {
        if (ImageConfig.getInstance().isUtDisabled() == false) {
            try {
                // Result "2" with an empty cache type; category and name are empty.
                UtEvent event = buildEvent("", "", "2", originalUrl, finalUrl, "", "", "", "0");
                WDUT.commitEvent(event);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportMemoryHit(String originalUrl, String finalUrl, String cacheType) {
        if (ImageConfig.getInstance().isUtDisabled() == false) {
            try {
                UtEvent event = buildEvent("", "", "1", originalUrl, finalUrl, cacheType, "", "", "0");
                WDUT.commitEvent(event);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static UtEvent buildEvent(String categoryName, String name, String type,
                                      String originalUrl, String finalUrl, String cacheType,
                                      String error_code, String error_desc, String source) {
        // Every event shares event id 3102 and page name "Page_UT"; only the result and the extra
        // fields tell them apart.
        UtEvent event = new UtEvent().setResult(type).setEventId(3102).setPageName("Page_UT");
        HashMap<String, String> ext = new HashMap<>();
        ext.put("original_url", originalUrl);
        ext.put("final_url", finalUrl);
        ext.put("cacheType", cacheType);
        ext.put("source", source);
        // Error events carry error fields and sampling but no category or name. Every other type
        // gets the category and name but no error fields.
        if (!TextUtils.isEmpty(type) && type.equals("0")) {
            ext.put("error_code", error_code);
            ext.put("error_desc", error_desc);
            event.setHitSampling(true);
        } else {
            event.setCategoryValue(categoryName).setName(name);
        }
        event.setExt(ext);
        return event;
    }

    public static Uri normalizeUri(Uri sourceUri) {
        Uri resultUri = sourceUri;
        if (sourceUri != null && TextUtils.isEmpty(sourceUri.toString()) == false) {
            if (UriUtil.getSchemeOrNull(sourceUri) == null && sourceUri.toString().startsWith("//")) {
                resultUri = Uri.parse("https:" + sourceUri.toString());
            }
        }
        return resultUri;
    }

}
