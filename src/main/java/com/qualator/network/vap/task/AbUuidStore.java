/*
 * Keeps one UUID string across runs: the constructor reads ab-uuid from the vap_ab_conf
 * preferences, or stores a new random one there on first use.
 */
package com.qualator.network.vap.task;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 生成的uuid和存储操作的工具。
 */
public class AbUuidStore {

    private static final String PREF_UUID = "ab-uuid";

    private final String uuid;

    private final UUID generateUuid() {
        return UUID.randomUUID();
    }

    public String getUuid() {
        return uuid;
    }

    public static AbUuidStore create(Context context) {
        return new AbUuidStore(context);
    }

    private AbUuidStore(Context context) {
        uuid = loadOrCreateUuid(context);
    }

    private String loadOrCreateUuid(Context context) {
        SharedPreferences sp = getPreferences(context);
        String uuidString;
        // Only a present, non-null entry is reused.
        if (sp.contains(PREF_UUID) && (uuidString = sp.getString(PREF_UUID, null)) != null)
            return uuidString;

        uuidString = generateUuid().toString();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_UUID, uuidString);
        // apply updates memory at once and writes to disk in the background, so a second create in
        // the same process already sees this value.
        editor.apply();
        return uuidString;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("vap_ab_conf", Context.MODE_PRIVATE);
    }

}
