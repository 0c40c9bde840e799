/*
 * Reads Android system properties by parsing build.prop from the system root directory into a
 * Properties object. getSystemProperty loads it on first use and caches the reader in a shared
 * static field, returning null when a lookup fails. isEmotionUi3 uses one such lookup to test the
 * EMUI version prefix.
 */
package com.jalnelix.login.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class BuildProperties {

    static BuildPropReader reader;

    public static String getSystemProperty(String name) {
        String ret;
        try {
            // The constructor swallows load errors, so a failed read still caches an empty reader,
            // and later lookups return null without retrying the file.
            if (reader == null) {
                reader = BuildPropReader.create();
            }
            ret = reader == null ? null : reader.getProperty(name);
        } catch (Exception ex) {
            ret = null;
        }
        return ret;
    }

    public static boolean isEmotionUi3(){
        String emuiVersion = BuildProperties.getSystemProperty("ro.build.version.emui");
        if(emuiVersion==null) return false;
        // Both sides are lowercased, so "EMOTIONUI_3.1" matches while "EmotionUI_4.0" does not.
        return emuiVersion.toLowerCase().startsWith("EmotionUI_3.".toLowerCase());
    }

    public static class BuildPropReader {
        private final Properties props;

        private BuildPropReader() {
            // Read the properties from build.prop in the system root directory
            props = new Properties();

            FileInputStream stream = null;
            try {
                stream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                props.load(stream);
            } catch (Throwable t) {
                t.printStackTrace();
            }finally {
                // The stream stays null when opening the file threw, so there is nothing to close.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }

        /**
         * Read the property
         */
        public String getProperty(String name) {
            return props.getProperty(name);
        }

        /**
         * Creates a new reader that loads build.prop.
         */
        public static BuildPropReader create() {
            return new BuildPropReader();
        }
    }
}
