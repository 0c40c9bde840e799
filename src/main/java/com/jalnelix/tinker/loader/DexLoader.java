/*
 * Injects patch dex files into the app's PathClassLoader so that class lookups find their classes.
 * bootstrapDex gathers the paths and hands them to installDexFiles. On API 24 and later that
 * method first installs a ProxyPathClassLoader that shares the original's path list, then picks an
 * installer by SDK level. Each installer builds element arrays through the private DexPathList
 * factory method for its level and merges them into dexElements with injectDexElements. findField
 * and findMethod walk the class hierarchy so that private members declared on superclasses can be
 * reached.
 */
package com.jalnelix.tinker.loader;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.TinkerConfig;
import com.jalnelix.tinker.TinkerSwapHelper;
import com.jalnelix.tinker.log.Logger2;
import com.jalnelix.tinker.util.TextUtils2;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DexLoader {

    /**
     * Returns false without touching any class loader when there are no dex paths. If installation
     * throws, it calls PatchManager.removePatch and TinkerConfig.disablePatch before returning
     * false.
     */
    public static boolean bootstrapDex(Application app) {
        List<String> dexPaths = TinkerSwapHelper.getDexFiles(app);
        File optimizeDir = TinkerSwapHelper.getReadOptFolder(app);
        if (dexPaths.isEmpty()) {
            Logger2.error("Tinker.DexLoader", "Bootstrapping class loader with empty dex list or so dir ");
            return false;
        }
        Logger2.error("Tinker.DexLoader", "Bootstrapping class loader with dex list " + TextUtils2.join('\n', dexPaths));
        // The cast expects the loader of DexLoader to be a PathClassLoader. If it is not, the
        // ClassCastException happens outside the try block and reaches the caller.
        PathClassLoader pathClassLoader = (PathClassLoader) DexLoader.class.getClassLoader();
        List<File> dexFiles = new ArrayList<>();
        for (String str : dexPaths) {
            dexFiles.add(new File(str));
        }
        try {
            // Passing true for isRestApp puts the patch elements in front of the originals, so a
            // patched class shadows a shipped class of the same name.
            installDexFiles(app, pathClassLoader, true, optimizeDir, dexFiles);
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            PatchManager.removePatch(app);
            TinkerConfig.disablePatch(app);
            return false;
        }
    }

    /**
     * A null or empty file list, or an SDK level below 14, makes this a no-op. Reflection
     * exceptions propagate unchanged. The method is synchronized on the class, like
     * injectDexElements.
     */
    public static synchronized void installDexFiles(Application context, PathClassLoader loader, boolean isRestApp, File dexOptDir, List<File> files) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        if (files != null) {
            if (!files.isEmpty()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    // The proxy shares the original's DexPathList object, so the installers below
                    // change the list that both loaders read.
                    loader = ProxyPathClassLoader.installProxy(loader, context);
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    DexInstallerV23.installDexes(loader, files, dexOptDir, isRestApp);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    DexInstallerV19.installDexes(loader, files, dexOptDir, isRestApp);
                } else if (Build.VERSION.SDK_INT >= 14) {
                    DexInstallerV14.installDexes(loader, files, dexOptDir, isRestApp);
                }
            }
        }
    }

    /**
     * Starts at the runtime class and climbs through the superclasses, because getDeclaredField
     * only sees fields declared on that exact class. The first match is made accessible and
     * returned. NoSuchFieldException is thrown once the walk runs out of superclasses, and a null
     * instance throws NullPointerException.
     */
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        Class clazz = instance.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    /**
     * Uses the same hierarchy walk as findField. parameterTypes must match the declared signature
     * exactly, with no widening or boxing.
     */
    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class clazz = instance.getClass();
        while (clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchMethodException("Method " + name + " with parameters " + Arrays.asList(parameterTypes) + " not found in " + instance.getClass());
    }

    // Puts the given elements in front of (before == true) or behind the existing array field
    public static void injectDexElements(Object classLoader, String fieldName, Object[] dexElements, boolean before) throws IllegalAccessException, NoSuchFieldException {
        synchronized (DexLoader.class) {
            Field dexField = findField(classLoader, fieldName);
            Object[] original = (Object[]) dexField.get(classLoader);
            // The new array takes the runtime component type of the existing field, not Object, so
            // the reflective set below accepts it. For example, 3 originals plus 2 patch elements
            // give a 5-slot array; when before is true the patch elements sit at indexes 0 and 1.
            Object[] combine = (Object[]) Array.newInstance(original.getClass().getComponentType(), original.length + dexElements.length);
            if (before) {
                System.arraycopy(dexElements, 0, combine, 0, dexElements.length);
                System.arraycopy(original, 0, combine, dexElements.length, original.length);
            } else {
                System.arraycopy(original, 0, combine, 0, original.length);
                System.arraycopy(dexElements, 0, combine, original.length, dexElements.length);
            }
            // The field is replaced with a new array rather than edited in place, so the merged
            // result is published in a single assignment.
            dexField.set(classLoader, combine);
            // Builds a log line listing every element of the merged array, separated by a
            // full-width comma.
            StringBuffer combinedNames = new StringBuffer();
            combinedNames.append(fieldName).append("[");
            for (int i = 0; i < combine.length; i++) {
                if (i > 0) {
                    combinedNames.append("，");
                }
                combinedNames.append(combine[i]);
            }
            Logger2.error("Tinker.DexLoader", "[combined]" + combinedNames.append("]").toString());
        }
    }

    @TargetApi(14)
    public static class ProxyPathClassLoader extends PathClassLoader {
        static ArrayList<DexFile> dexFiles = new ArrayList();
        PathClassLoader originLoader;

        private ProxyPathClassLoader(String dexPath, PathClassLoader origin) {
            // The empty dex path gives the superclass a path list with no elements, which
            // createProxy then swaps for the original's list. The parent is the original's parent,
            // so delegation bypasses the original loader.
            super(dexPath, origin.getParent());
            this.originLoader = origin;
        }

        private static ProxyPathClassLoader createProxy(PathClassLoader origin) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            ProxyPathClassLoader proxyLoader = new ProxyPathClassLoader("", origin);
            Field pathListField = findField(origin, "pathList");
            Object dexPathList = pathListField.get(origin);
            // definingContext now names the proxy, so classes defined from this path list are
            // attributed to the proxy instead of the original loader.
            findField(dexPathList, "definingContext").set(dexPathList, proxyLoader);
            // The proxy's own pathList field is pointed at the same object, so from here on both
            // loaders share one list.
            findField(proxyLoader, "pathList").set(proxyLoader, dexPathList);
            List<File> dex = new ArrayList();
            Field dexElementsField = findField(dexPathList, "dexElements");
            Object[] dexElements = (Object[]) dexElementsField.get(dexPathList);
            // Records the file name of each existing element's DexFile so the elements can be
            // rebuilt from those files.
            for (Object dexElement : dexElements) {
                DexFile dexFile = (DexFile) findField(dexElement, "dexFile").get(dexElement);
                dex.add(new File(dexFile.getName()));
                dexFiles.add(dexFile);
            }
            // Rebuilds dexElements through the private makePathElements(List, File, List) with a
            // null optimized directory. The exception list is a fresh list that is not kept
            // afterwards.
            dexElementsField.set(dexPathList, (Object[]) findMethod(dexPathList, "makePathElements", List.class, File.class, List.class).invoke(dexPathList, dex, null, new ArrayList()));
            return proxyLoader;
        }

        /**
         * Follows application.mBase.mPackageInfo to the mClassLoader field and points it at the
         * given loader, and also makes that loader the current thread's context loader. If any of
         * the three fields is missing, NoSuchFieldException is thrown.
         */
        public static void replacePackageClassLoader(Application application, ClassLoader classLoader) throws IllegalAccessException, NoSuchFieldException {
            Field mBaseField = findField(application, "mBase");
            Context mBase = (Context) mBaseField.get(application);
            Field mPackageInfoField = findField(mBase, "mPackageInfo");
            Object mPackageInfo = mPackageInfoField.get(mBase);
            Field mClassLoaderField = findField(mPackageInfo, "mClassLoader");
            Thread.currentThread().setContextClassLoader(classLoader);
            mClassLoaderField.set(mPackageInfo, classLoader);
        }

        public static ProxyPathClassLoader installProxy(PathClassLoader origin, Application app) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            // The proxy must already share the path list before it is published as the package
            // loader.
            ProxyPathClassLoader proxyLoader = createProxy(origin);
            replacePackageClassLoader(app, proxyLoader);
            return proxyLoader;
        }

        // Tinker's own classes are still loaded by the original class loader
        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            // Null names and names without the prefix go through the normal path-list search. The
            // check is a plain string prefix, so any name beginning with those characters matches.
            if (name == null || !name.startsWith("com.jalnelix.tinker")) {
                return super.findClass(name);
            }
            Log.d("Tinker.DexLoader", "findClass from originClassLoader:" + name);
            // loadClass on the original loader runs its full parent delegation, not just its
            // findClass.
            return this.originLoader.loadClass(name);
        }

        @Override
        public String findLibrary(String name) {
            return super.findLibrary(name);
        }
    }

    /**
     * Used on API 23 and later, where DexPathList builds elements with makePathElements(List,
     * File, List). IOExceptions collected while opening the dexes are logged and stored in
     * dexElementsSuppressedExceptions. They do not abort the install, because the elements that
     * did build have already been injected.
     */
    private static final class DexInstallerV23 {
        private static void installDexes(ClassLoader loader, List<File> dex, File optDir, boolean isRestApp) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Object pathList = findField(loader, "pathList").get(loader);
            ArrayList<IOException> suppressedExceptions = new ArrayList();
            DexLoader.injectDexElements(pathList, "dexElements", makePathElements(pathList, dex, optDir, suppressedExceptions), isRestApp);
            if (suppressedExceptions.size() > 0) {
                Iterator it = suppressedExceptions.iterator();
                while (it.hasNext()) {
                    Logger2.error("Tinker.DexLoader", "V23 installDex error" + ((IOException) it.next()).getMessage());
                }
                Field suppressedExceptionsField = DexLoader.findField(pathList, "dexElementsSuppressedExceptions");
                IOException[] dexElementsSuppressedExceptions = (IOException[]) suppressedExceptionsField.get(pathList);
                IOException[] combined;
                if (dexElementsSuppressedExceptions == null) {
                    combined = suppressedExceptions.toArray(new IOException[suppressedExceptions.size()]);
                } else {
                    // New exceptions fill the first slots and the existing ones follow; for
                    // example, 2 new and 1 existing give [new0, new1, old0].
                    combined = new IOException[(suppressedExceptions.size() + dexElementsSuppressedExceptions.length)];
                    suppressedExceptions.toArray(combined);
                    System.arraycopy(dexElementsSuppressedExceptions, 0, combined, suppressedExceptions.size(), dexElementsSuppressedExceptions.length);
                }
                suppressedExceptionsField.set(pathList, combined);
            }
        }

        private static Object[] makePathElements(Object dexPathList, List<File> files, File optimizedDirectory, List<IOException> suppressedExceptions) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            return (Object[]) DexLoader.findMethod(dexPathList, "makePathElements", List.class, File.class, List.class).invoke(dexPathList, files, optimizedDirectory, suppressedExceptions);
        }
    }

    /**
     * Used on API 19 through 22 and follows the same flow with makeDexElements(ArrayList, File,
     * ArrayList). The input is copied into an ArrayList because the reflected signature requires
     * exactly that type.
     */
    private static final class DexInstallerV19 {
        private static void installDexes(ClassLoader loader, List<File> dex, File optDir, boolean isRestApp) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Object pathList = DexLoader.findField(loader, "pathList").get(loader);
            ArrayList<File> dex2 = new ArrayList(dex);
            ArrayList<IOException> suppressedExceptions = new ArrayList();
            DexLoader.injectDexElements(pathList, "dexElements", makeDexElements(pathList, dex2, optDir, suppressedExceptions), isRestApp);
            if (suppressedExceptions.size() > 0) {
                Iterator it = suppressedExceptions.iterator();
                while (it.hasNext()) {
                    Logger2.error("Tinker.DexLoader", "V19 installDex error " + ((IOException) it.next()).getMessage());
                }
                Field suppressedExceptionsField = DexLoader.findField(pathList, "dexElementsSuppressedExceptions");
                IOException[] dexElementsSuppressedExceptions = (IOException[]) suppressedExceptionsField.get(pathList);
                IOException[] combined;
                if (dexElementsSuppressedExceptions == null) {
                    combined = suppressedExceptions.toArray(new IOException[suppressedExceptions.size()]);
                } else {
                    combined = new IOException[(suppressedExceptions.size() + dexElementsSuppressedExceptions.length)];
                    suppressedExceptions.toArray(combined);
                    System.arraycopy(dexElementsSuppressedExceptions, 0, combined, suppressedExceptions.size(), dexElementsSuppressedExceptions.length);
                }
                suppressedExceptionsField.set(pathList, combined);
            }
        }

        private static Object[] makeDexElements(Object dexPathList, ArrayList<File> files, File optimizedDirectory, ArrayList<IOException> suppressedExceptions) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            return (Object[]) DexLoader.findMethod(dexPathList, "makeDexElements", ArrayList.class, File.class, ArrayList.class).invoke(dexPathList, files, optimizedDirectory, suppressedExceptions);
        }
    }

    /**
     * Used on API 14 through 18, where makeDexElements takes no exception list, so there are no
     * suppressed exceptions to merge.
     */
    private static final class DexInstallerV14 {
        private static void installDexes(ClassLoader loader, List<File> dex, File optDir, boolean isRestApp) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Object pathList = DexLoader.findField(loader, "pathList").get(loader);
            ArrayList<File> dex2 = new ArrayList(dex);
            DexLoader.injectDexElements(pathList, "dexElements", makeDexElements(pathList, dex2, optDir), isRestApp);
        }

        private static Object[] makeDexElements(Object dexPathList, ArrayList<File> files, File optimizedDirectory) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            return (Object[]) DexLoader.findMethod(dexPathList, "makeDexElements", ArrayList.class, File.class).invoke(dexPathList, files, optimizedDirectory);
        }
    }
}
