/*
 * Looks up system properties by loading build.prop from the system root directory into a
 * Properties object. The reader is created on the first lookup and kept in a static field, so
 * later lookups reuse it. A missing key, an unreadable file or any exception gives null.
 */
package com.jalnelix.campus.base.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class SystemProperties {

    public static String getSystemProperty(String key) {
        try {

            if (propertyReader == null) {
                propertyReader = BuildPropReader.create();
            }

            if (propertyReader != null) {
                return propertyReader.getProperty(key);
            }

        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isEmui3() {
        String emuiVerion = getSystemProperty("ro.build.version.emui");
        if (emuiVerion == null) {
            return false;
        }

        // Both sides are lower-cased, so case is ignored: "EmotionUI_3.1" and "emotionui_3.0"
        // match, while "EmotionUI_4.0" does not.
        return emuiVerion.toLowerCase().startsWith("EmotionUI_3.".toLowerCase());
    }


    static BuildPropReader propertyReader = null;

    public static class BuildPropReader {

        private final Properties props;

        private BuildPropReader() {
            props = new Properties();
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(new File(
                        Environment.getRootDirectory(), "build.prop"));
                // If loading fails the Properties object stays empty, so every lookup returns null
                // rather than throwing.
                props.load(stream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                     e.printStackTrace();
                }
            }

        }

        public String getProperty(String key) {
            return props.getProperty(key);
        }

        public static BuildPropReader create() {
            return new BuildPropReader();
        }
    }
}
