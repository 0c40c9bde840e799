/*
 * BaseDexClassLoader over the patch dex path, whose findClass is widened to public so
 * IncrementalClassLoader can call it directly without going through parent delegation.
 */
package com.jalnelix.tinker.loader;

import android.annotation.TargetApi;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

@TargetApi(14)
public class TinkerDexClassLoader extends BaseDexClassLoader {

    public TinkerDexClassLoader(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    @Override
    public Class<?> findClass(String className) throws ClassNotFoundException {
        return super.findClass(className);
    }
}
