/*
 * Persists patch bookkeeping in the multi-process SharedPreferences store named "tinker" and
 * decides whether the VM and system state allow a patch. Version-scoped keys are built from the
 * installed app version name and the stored patch version. When either one changes, the key
 * changes too, so counters and the disable flag start fresh. Crash handling is layered:
 * checkAfterLoadCrash feeds maybeDisablePatch, which feeds disablePatch, and isPatchCrashed reads
 * the outcome. The patch structure and the CRC32 map are stored as JSON strings, and every read
 * and write passes through the private wrappers into SharedPrefsHelper.
 */
package com.jalnelix.tinker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalnelix.tinker.log.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TinkerConfig {

    /**
     * Computed once at class load from the java.vm.version system property. isSupportedVm also
     * accepts API level 21 or later regardless of this value.
     */
    private static final boolean vmSupported;
    /**
     * Number of load-crash counts at which maybeDisablePatch disables the patch. With 2, the
     * second recorded count triggers it.
     */
    private static int maxCrashCount = 2;

    static {
        String version = System.getProperty("java.vm.version");
        vmSupported = isVmVersionAtLeast21(version);
    }

    /**
     * The whole string must match major.minor with an optional third part. So "2.1.0" gives true
     * and "1.6.0" gives false, while a suffixed "2.1.0-x" fails to match and gives false. A null
     * version also gives false, as do digit runs too long for int, which throw
     * NumberFormatException.
     */
    private static boolean isVmVersionAtLeast21(String version) {
        if (version != null) {
            Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?");
            Matcher matcher = pattern.matcher(version);
            if (matcher.matches()) {
                try {
                    int major = Integer.parseInt(matcher.group(1));
                    int minor = Integer.parseInt(matcher.group(2));
                    return major > 2 || major == 2 && minor >= 1;
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return false;
    }

    /**
     * True when either the VM version check passed or the platform API level is 21 or above, so an
     * unparsable VM version alone does not rule a device out.
     */
    public static boolean isSupportedVm() {
        return vmSupported || Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Returns true only when both fingerprints are non-empty and differ. Missing data on either
     * side yields false, so an absent saved fingerprint never counts as an OTA.
     */
    public static boolean isSystemOta(String patchFingerprint) {
        boolean result = false;
        String currentFingerprint = Build.FINGERPRINT;
        if (patchFingerprint == null || patchFingerprint.equals("") || currentFingerprint == null
                || currentFingerprint.equals("")) {
            Logger2.debug("Tinker.TinkerConfig",
                    "fingerprint empty:" + patchFingerprint + ",current:" + currentFingerprint);
            return result;
        }

        if (patchFingerprint.equals(currentFingerprint)) {
            Logger2.debug("Tinker.TinkerConfig", "same fingerprint:" + currentFingerprint);
        } else {
            result = true;
            Logger2.error("Tinker.TinkerConfig", "system OTA\uff0cfingerprint not equal:" + patchFingerprint + "," + currentFingerprint);
        }
        return result;
    }

    /**
     * Delegates to clearPrefs, which wipes the whole "tinker" store except the OOM flag. The
     * result is always true.
     */
    public static boolean clearAll(Context context) {
        return clearPrefs(context);
    }

    /**
     * Writes false under the key "<versionName>_<patchVersion>", for example "1.2.0_3". An unset
     * patch version gives "1.2.0_-1" because getInt defaults to -1. isPatchCrashed reads this same
     * key.
     */
    public static void disablePatch(Context context) {
        String name = getAppVersionName(context);
        String value = String.valueOf(getPatchVersion(context));
        String destKey = String.format("%s_%s", name, value);
        putBoolean(context, destKey, false);
    }

    /**
     * The OOM flag uses a fixed key rather than a version-scoped one, and
     * SharedPrefsHelper.clearAll carries it across a clear.
     */
    public static void setPatchOom(Context context) {
        putBoolean(context, "key_patch_oom", true);
    }

    /**
     * False when the flag was never set, since getBoolean defaults to false.
     */
    public static boolean isPatchOom(Context context) {
        return getBoolean(context, "key_patch_oom");
    }

    /**
     * True only when the version-scoped key exists and holds false, the value disablePatch writes.
     * containsKey is checked separately because a missing key would also read as false from
     * getBoolean.
     */
    public static boolean isPatchCrashed(Context context) {
        String name = getAppVersionName(context);
        String value = String.valueOf(getPatchVersion(context));
        String destKey = String.format("%s_%s", name, value);
        boolean isKeyContains = containsKey(context, destKey);
        boolean disable = getBoolean(context, destKey);
        return isKeyContains && !disable;
    }

    /**
     * The counter key carries the suffix "_load_patch_crash_count". An absent key starts at 1,
     * rather than at -1 + 1 = 0 from the getInt default.
     */
    private static void increaseLoadCrashCount(Context context) {
        String name = getAppVersionName(context);
        String value = String.valueOf(getPatchVersion(context));
        String destKey = String.format("%s_%s_load_patch_crash_count", name, value);
        int count = containsKey(context, destKey) ? getInt(context, destKey) + 1 : 1;
        Logger2.debug("Tinker.TinkerConfig", "increaseCrashCount:" + count);
        putInt(context, destKey, count);
    }

    /**
     * Same scheme as increaseLoadCrashCount, but under "_after_load_patch_crash_count", a separate
     * counter fed by checkAfterLoadCrash.
     */
    private static void increaseExceptionCount(Context context) {
        String name = getAppVersionName(context);
        String value = String.valueOf(getPatchVersion(context));
        String destKey = String.format("%s_%s_after_load_patch_crash_count", name, value);
        int count = containsKey(context, destKey) ? getInt(context, destKey) + 1 : 1;
        Logger2.debug("Tinker.TinkerConfig", "increaseExceptionCount:" + count);
        putInt(context, destKey, count);
    }

    /**
     * Once the after-load counter reaches 5, those five are turned into one load-crash count via
     * maybeDisablePatch, and the counter goes back to 0. Example with no load crashes recorded:
     * the 5th call adds load count 1. Calls 6 to 10 take the counter from 1 to 5 again, so the
     * 10th call adds load count 2, which disables the patch.
     */
    public static void checkAfterLoadCrash(Context context) {
        increaseExceptionCount(context);

        String name = getAppVersionName(context);
        String value = String.valueOf(getPatchVersion(context));
        String destKey = String.format("%s_%s_after_load_patch_crash_count", name, value);
        // apply updates the in-memory preferences immediately, so this read already sees the
        // increment made just above.
        int count = getInt(context, destKey);
        int maxExceptionCount = 5;
        if (count >= maxExceptionCount) {
            maybeDisablePatch(context);
            putInt(context, destKey, 0);
            Logger2.debug("Tinker.TinkerConfig",
                    "maybeIncreaseCrashCount " + maxExceptionCount + " counts make maybeDisable 1 count");
        }
    }

    /**
     * Records one load crash and disables the patch once the count reaches maxCrashCount. The load
     * counter is not reset here, so every later call rewrites the disable flag again.
     */
    public static void maybeDisablePatch(Context context) {
        increaseLoadCrashCount(context);

        String name = getAppVersionName(context);
        String value = String.valueOf(getPatchVersion(context));
        String destKey = String.format("%s_%s_load_patch_crash_count", name, value);
        int count = getInt(context, destKey);
        if (count >= maxCrashCount) {
            disablePatch(context);
            Logger2.debug("Tinker.TinkerConfig", "disablePatch beacuse crash get count:" + count);
        }
    }

    /**
     * Returns the installed package's versionName, or the literal string "null" if the lookup
     * throws. A package without a versionName returns null, which String.format in the key
     * builders also renders as "null".
     */
    public static String getAppVersionName(Context context) {
        String versionName = "null";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Logger2.debug("Tinker.TinkerConfig", e);
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Rebuilds the APK flags from the JSON saved by savePatchStruct, with absent flags defaulting
     * to false. Returns null when nothing is stored, since getString yields "" for a missing key,
     * or when parsing throws.
     */
    public static TinkerScanner.APK loadPatchStruct(Context context) {
        TinkerScanner.APK apk = null;
        try {
            String json = getString(context, "key_patch_struct");
            if (json != null && json.length() != 0) {
                JSONObject jo = new JSONObject(json);
                apk = new TinkerScanner.APK();
                apk.hasSo = jo.optBoolean("hasSo", false);
                apk.hasDex = jo.optBoolean("hasDex", false);
                apk.hasResources = jo.optBoolean("hasResources", false);
                apk.hasAssets = jo.optBoolean("hasAssets", false);
                apk.hasManifest = jo.optBoolean("hasManifest", false);
                apk.hasArsc = jo.optBoolean("hasArsc", false);
                apk.dexDiff = jo.optBoolean("dexDiff", false);
                apk.dexClassloader = jo.optBoolean("classloader", false);
                // The array is present only when the saved patch had hasSo set and a non-empty ABI
                // list; otherwise the ABI list is left untouched.
                JSONArray array = jo.optJSONArray("supportAbis");
                if (array != null && array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        apk.supportAbis.add(array.optString(i));
                    }
                }
            }
        } catch (Exception e) {
            Logger2.debug("Tinker.TinkerConfig", e);
            e.printStackTrace();
            apk = null;
        }
        return apk;
    }

    /**
     * Serialises the APK flags into one JSON object under "key_patch_struct". dexClassloader is
     * stored under the name "classloader", which is the name loadPatchStruct reads back. Returns
     * false only when building the JSON throws, because putString always reports true.
     */
    public static boolean savePatchStruct(Context context, TinkerScanner.APK apk) {
        boolean success = false;
        try {
            JSONObject jo = new JSONObject();
            jo.put("hasSo", apk.hasSo);
            jo.put("hasDex", apk.hasDex);
            jo.put("hasResources", apk.hasResources);
            jo.put("hasAssets", apk.hasAssets);
            jo.put("hasManifest", apk.hasManifest);
            jo.put("hasArsc", apk.hasArsc);
            jo.put("dexDiff", apk.dexDiff);
            jo.put("classloader", apk.dexClassloader);
            // ABIs are written only together with hasSo, matching the read side, which treats them
            // as optional.
            if (apk.hasSo && apk.supportAbis != null && apk.supportAbis.size() != 0) {
                JSONArray array = new JSONArray();
                for (String abi : apk.supportAbis) {
                    array.put(abi);
                }
                jo.put("supportAbis", array);
            }
            success = putString(context, "key_patch_struct", jo.toString());
        } catch (Exception e) {
            Logger2.debug("Tinker.TinkerConfig", e);
            e.printStackTrace();
        }
        return success;
    }

    /**
     * The map is stored as two parallel arrays, so entry i of "path" pairs with entry i of
     * "crc32". Mismatched lengths return null rather than a partial map. A missing array makes the
     * length call throw, and the catch turns that into null as well.
     */
    public static Map<String, Long> loadPatchCrc32Map(Context context) {
        Map<String, Long> crcMap = null;
        try {
            String json = getString(context, "key_patch_crc32");
            if (json != null && json.length() != 0) {
                JSONObject jo = new JSONObject(json);
                JSONArray pathArray = jo.optJSONArray("path");
                JSONArray crc32Array = jo.optJSONArray("crc32");
                if (pathArray.length() == crc32Array.length()) {
                    Map<String, Long> newMap = new HashMap<String, Long>();
                    for (int i = 0; i < pathArray.length(); i++) {
                        // optLong yields 0 for an entry that is not a number.
                        newMap.put(pathArray.optString(i), crc32Array.optLong(i));
                    }
                    crcMap = newMap;
                }
            }
        } catch (Exception e) {
            Logger2.debug("Tinker.TinkerConfig", e);
            e.printStackTrace();
        }
        return crcMap;
    }

    /**
     * A null or empty map is not written and returns false, so any previously stored map stays in
     * place. Each path and its CRC are appended in the same iteration, which keeps the two arrays
     * index-aligned for loadPatchCrc32Map.
     */
    public static boolean savePatchCrc32Map(Context context, Map<String, Long> crcMap) {
        boolean success = false;
        if (crcMap != null && crcMap.size() != 0) {
            try {
                JSONObject jo = new JSONObject();
                JSONArray pathArray = new JSONArray();
                JSONArray crc32Array = new JSONArray();
                for (String path : crcMap.keySet()) {
                    Long crc = crcMap.get(path);
                    pathArray.put(path);
                    crc32Array.put(crc);
                }
                jo.put("path", pathArray);
                jo.put("crc32", crc32Array);
                success = putString(context, "key_patch_crc32", jo.toString());
            } catch (Exception e) {
                Logger2.debug("Tinker.TinkerConfig", e);
                e.printStackTrace();
            }
        }
        return success;
    }

    public static String getPatchFileMd5(Context context) {
        return getString(context, "key_patch_file_md5");
    }

    public static boolean setPatchFileMd5(Context context, String md5) {
        return putString(context, "key_patch_file_md5", md5);
    }

    /**
     * Returns -1 when no version has been stored, and that -1 then appears in every version-scoped
     * key.
     */
    public static int getPatchVersion(Context context) {
        return getInt(context, "key_patch_version");
    }

    public static boolean setPatchVersion(Context context, int version) {
        return putInt(context, "key_patch_version", version);
    }

    public static String getSystemOtaFingerprint(Context context) {
        return getString(context, "key_patch_system_ota");
    }

    /**
     * Stores the current Build.FINGERPRINT under the key that getSystemOtaFingerprint reads.
     */
    public static boolean saveSystemOtaFingerprint(Context context) {
        return putString(context, "key_patch_system_ota", Build.FINGERPRINT);
    }

    public static String getPatchedAppVersion(Context context) {
        return getString(context, "key_patched_app_version");
    }

    public static boolean setPatchedAppVersion(Context context, String appVersionName) {
        return putString(context, "key_patched_app_version", appVersionName);
    }

    /**
     * The put wrappers always return true, because apply writes asynchronously and reports no
     * result.
     */
    private static boolean putString(Context context, String key, String value) {
        SharedPrefsHelper.putString(context, "tinker", key, value);
        return true;
    }

    private static boolean putBoolean(Context context, String key, boolean value) {
        SharedPrefsHelper.putBoolean(context, "tinker", key, value);
        return true;
    }

    private static boolean putInt(Context context, String key, int value) {
        SharedPrefsHelper.putInt(context, "tinker", key, value);
        return true;
    }

    /**
     * Missing keys read as "" for strings, false for booleans and -1 for ints, following the
     * SharedPrefsHelper defaults.
     */
    private static String getString(Context context, String key) {
        return SharedPrefsHelper.getString(context, "tinker", key);
    }

    private static boolean getBoolean(Context context, String key) {
        return SharedPrefsHelper.getBoolean(context, "tinker", key);
    }

    private static int getInt(Context context, String key) {
        return SharedPrefsHelper.getInt(context, "tinker", key);
    }

    private static boolean clearPrefs(Context context) {
        SharedPrefsHelper.clearAll(context, "tinker");
        return true;
    }

    private static boolean containsKey(Context context, String key) {
        return SharedPrefsHelper.containsKey(context, "tinker", key);
    }

    /**
     * Static helpers over a named SharedPreferences file. Each call fetches the preferences anew,
     * and every write is committed with apply.
     */
    public static class SharedPrefsHelper {

        private static SharedPreferences.Editor getEditor(Context context, String preferencesName) {
            return getPrefs(context, preferencesName).edit();
        }

        // mode 4 is Context.MODE_MULTI_PROCESS
        private static SharedPreferences getPrefs(Context context, String preferencesName) {
            return context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
        }

        public static void putString(Context context, String preferencesName, String key, String value) {
            getEditor(context, preferencesName).putString(key, value).apply();
        }

        public static void putBoolean(Context context, String preferencesName, String key, boolean value) {
            getEditor(context, preferencesName).putBoolean(key, value).apply();
        }

        public static void putInt(Context context, String preferencesName, String key, int value) {
            getEditor(context, preferencesName).putInt(key, value).apply();
        }

        public static String getStringWithDefault(Context context, String preferencesName, String key,
                                                  String defaultValue) {

            return getPrefs(context, preferencesName).getString(key, defaultValue);
        }

        public static String getString(Context context, String preferencesName, String key) {

            return getStringWithDefault(context, preferencesName, key, "");
        }

        public static boolean getBooleanWithDefault(Context context, String preferencesName, String key,
                                                    boolean defaultValue) {

            return getPrefs(context, preferencesName).getBoolean(key, defaultValue);
        }

        public static boolean getBoolean(Context context, String preferencesName, String key) {

            return getBooleanWithDefault(context, preferencesName, key, false);
        }

        public static int getIntWithDefault(Context context, String preferencesName, String key, int defaultValue) {

            return getPrefs(context, preferencesName).getInt(key, defaultValue);
        }

        public static int getInt(Context context, String preferencesName, String key) {

            return getIntWithDefault(context, preferencesName, key, -1);
        }

        // clears all preferences but keeps the OOM flag
        public static void clearAll(Context context, String preferencesName) {
            // The flag is read before the clear and written back after it. The rewrite is applied
            // after the clear, so the flag survives.
            boolean oom = isPatchOom(context);
            SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS).edit();
            editor.clear();
            editor.apply();
            if (oom) {
                setPatchOom(context);
            }
        }

        public static boolean containsKey(Context context, String preferencesName, String key) {

            return context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS).contains(key);
        }
    }
}
