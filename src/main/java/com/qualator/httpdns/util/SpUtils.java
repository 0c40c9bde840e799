/*
 * Static wrappers over Android SharedPreferences. Each call opens the named preferences file in
 * MODE_PRIVATE and either reads from it directly or edits it through an Editor. EditorCompat then
 * saves the edit, using Editor.apply when reflection finds it and otherwise running commit on the
 * AsyncExecutor pool, so a write never waits for disk on the caller's thread.
 */
package com.qualator.httpdns.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpUtils {

    /**
     * 持久化数据
     *
     * @param fileName 文件名
     * @param key      键
     * @param value    值
     */
    public static void putString(Context context, String fileName, String key,
                                 String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        // With apply, the new value is visible in memory at once. In the commit fallback it
        // appears only after the pool thread runs, so an immediate getString may still return the
        // old value.
        EditorCompat.apply(edit);

    }

    /**
     * 获取持久化数据
     *
     * @param name     文件名
     * @param key      键
     * @param defValue 未获取到时的默认值
     */
    public static String getString(Context context, String name,
                                   String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    public static String getString(Context context, String name, String key) {
        // A missing key reads as the empty string.
        return getString(context, name, key, "");
    }

    /**
     * 删除个别字段的持久化数据
     *
     * @param fileName 文件名
     * @param key      键
     */
    public static void remove(Context context, String fileName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(key);
        EditorCompat.apply(edit);
    }

    /**
     * 删除所有数据
     */
    public static void clear(Context context, String fileName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Removes every key in this one file; other preferences files are untouched.
        edit.clear();
        EditorCompat.apply(edit);
    }

    /**
     * 判断是否包含 键值
     *
     * @param fileName 文件名
     * @param key      键
     */
    public static boolean contains(Context context, String fileName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    /**
     * Resolves Editor.apply once, when this nested class is first used, and reuses that Method for
     * every save.
     */
    private static class EditorCompat {
        private static final Method applyMethod = loadApplyMethod();

        private static Method loadApplyMethod() {
            Method applyMethod = null;
            try {
                Class<Editor> editClass = Editor.class;
                // getMethod finds only public methods. If apply is absent, applyMethod stays null
                // and every save takes the commit path.
                applyMethod = editClass.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return applyMethod;
        }

        /**
         * Returns right after a successful apply. A null method or any of the three caught
         * reflection exceptions falls through to commit, while other exceptions propagate to the
         * caller.
         */
        public static void apply(final Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // commit runs on a pool thread so the disk write does not block the caller; its
            // boolean result is discarded.
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    editor.commit();
                }
            });
        }
    }

}
