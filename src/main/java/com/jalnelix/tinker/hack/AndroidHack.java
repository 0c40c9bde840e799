/*
 * Resolves reflective handles to hidden Android framework classes, fields and methods once per
 * process and keeps them in public static fields for other code to read. These cover
 * ActivityThread, LoadedApk, DexPathList, NativeLibraryHelper, AssetManager, ResourcesManager,
 * Resources and ClassLoader.parent. installHacks runs the init methods in a fixed order while a
 * listener gathers HackPlus assertion failures into assertionErrors; any gathered failure or
 * thrown error marks the whole attempt as failed. Which members get looked up depends on
 * Build.VERSION.SDK_INT, so on a given device many of these fields stay null. getActivityThread
 * caches the current ActivityThread and has the main thread fetch it when called from another
 * thread.
 */
package com.jalnelix.tinker.hack;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.tinker.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidHack {

    /**
     * Outcome of the single attempt; it only means something once hackAttempted is true.
     */
    public static boolean hackSucceeded;
    public static boolean hackAttempted;
    /**
     * True only while initActivityThread runs; the assertion listener drops failures raised while
     * it is set, so ActivityThread and LoadedApk lookups never fail the attempt.
     */
    public static boolean hacking;
    /**
     * Filled lazily by getActivityThread or by ActivityThreadFetcher, then returned as is on later
     * calls.
     */
    private static Object cachedActivityThread;

    /**
     * Stays null unless an assertion fails outside initActivityThread; any non-null value makes
     * installHacks report failure.
     */
    public static AssertionArrayException assertionErrors;

    /**
     * AssetManager handles, all set by initAssetManager.
     */
    public static HackPlus.ClassHack<AssetManager> assetManagerClass;
    public static HackPlus.NoArgInvoker<AssetManager, Void, HackPlus.Unchecked, HackPlus.Unchecked, HackPlus.Unchecked> assetManagerConstructor;
    public static HackPlus.OneArgInvoker<Integer, AssetManager, HackPlus.Unchecked, HackPlus.Unchecked, HackPlus.Unchecked, String> addAssetPathMethod;
    public static HackPlus.NoArgInvoker<Void, AssetManager, HackPlus.Unchecked, HackPlus.Unchecked, HackPlus.Unchecked> ensureStringBlocksMethod;

    /**
     * ResourcesManager handles exist only from SDK 19: mResourceReferences on 24 and up,
     * mActiveResources on 19 to 23; activeResourcesField is the ActivityThread map used below 19.
     */
    public static HackPlus.ClassHack<Object> resourcesManagerClass;
    public static HackPlus.NoArgInvoker<Object, Void, HackPlus.Unchecked, HackPlus.Unchecked, HackPlus.Unchecked> getInstanceMethod;
    public static HackPlus.FieldHack<Object, HashMap> activeResourcesField;
    public static HackPlus.FieldHack<Object, Map> activeResourcesManagerField;
    public static HackPlus.FieldHack<Object, List> resourceReferencesField;


    /**
     * ActivityThread handles, set in initActivityThread where lookup failures are not counted.
     */
    public static HackPlus.ClassHack<Object> activityThreadClass;
    public static HackPlus.FieldHack<Object, Application> initialApplicationField;
    public static HackPlus.FieldHack<Object, List> allApplicationsField;
    public static HackPlus.FieldHack<Object, Map> packagesField;
    public static HackPlus.FieldHack<Object, Map> resourcePackagesField;
    public static HackPlus.NoArgInvoker<Void, Void, HackPlus.Unchecked, HackPlus.Unchecked, HackPlus.Unchecked> currentActivityThreadMethod;

    public static HackPlus.ClassHack<Object> dexClassLoaderClass;
    public static HackPlus.FieldHack<Object, Object> pathListField;

    /**
     * nativeLibraryDirsField, nativeLibraryPathElementsField, suppressedExceptionsField and
     * makePathElementsMethod are set only on SDK 23 and up; nativeLibraryDirsArrayField only below
     * 23.
     */
    public static HackPlus.FieldHack<Object, List> nativeLibraryDirsField;
    public static HackPlus.FieldHack<Object, ?> nativeLibraryPathElementsField;
    public static HackPlus.FieldHack<Object, File[]> nativeLibraryDirsArrayField;
    public static HackPlus.FieldHack<Object, IOException[]> suppressedExceptionsField;
    public static HackPlus.ThreeArgInvoker<?, Void, HackPlus.Unchecked, HackPlus.Unchecked, HackPlus.Unchecked, List, File, List> makePathElementsMethod;

    public static HackPlus.ClassHack<Object> loadedApkClass;
    public static HackPlus.FieldHack<Object, String> resDirField;

    public static HackPlus.ClassHack<Application> applicationClass;
    public static HackPlus.FieldHack<Application, Object> loadedApkField;

    public static HackPlus.FieldHack<Object, Application> applicationField;

    /**
     * On SDK 24 and up the assets sit inside Resources.mResourcesImpl, so resourcesImplField and
     * implAssetsField are set; below that assetsField reads Resources.mAssets directly.
     */
    public static HackPlus.FieldHack<Resources, Object> resourcesImplField;
    public static HackPlus.FieldHack<Object, Object> implAssetsField;
    public static HackPlus.FieldHack<Resources, Object> assetsField;

    /**
     * Below SDK 21 only copyNativeBinariesIfNeededMethod is set; from 21 the Handle class and its
     * three methods are set instead.
     */
    public static HackPlus.ClassHack<Object> nativeLibraryHandleClass;
    public static HackPlus.TwoArgInvoker<Integer, Void, HackPlus.Unchecked, HackPlus.Unchecked, HackPlus.Unchecked, File, File> copyNativeBinariesIfNeededMethod;
    public static HackPlus.TwoArgInvoker<Integer, Void, HackPlus.Unchecked, HackPlus.Unchecked, HackPlus.Unchecked, Object, String[]> findSupportedAbiMethod;
    public static HackPlus.ThreeArgInvoker<Integer, Void, HackPlus.Unchecked, HackPlus.Unchecked, HackPlus.Unchecked, Object, File, String> copyNativeBinariesMethod;
    public static HackPlus.OneArgInvoker<Object, Void, IOException, HackPlus.Unchecked, HackPlus.Unchecked, File> createHandleMethod;

    public static HackPlus.FieldHack<ClassLoader, ClassLoader> parentClassLoaderField;

    /**
     * 初始化所有反射变量，只执行一次，返回是否全部成功
     */
    public static boolean installHacks() {
        // Below API 14 nothing is tried, hackAttempted stays false, and every call returns false.
        if (Build.VERSION.SDK_INT >= 14) {
            // Later calls return the stored outcome, so a failed attempt is never retried.
            if (hackAttempted) {
                return hackSucceeded;
            }
            long startTime = System.currentTimeMillis();
            try {
                // The listener has to be in place before any lookup, or early failures would go
                // unrecorded.
                installAssertionListener();
                hacking = true;
                initActivityThread();
                hacking = false;
                // initAssetManager must come after initActivityThread, since its pre-19 branch
                // reads activityThreadClass.
                initNativeLibraryHelper();
                initDexPathList();
                initAssetManager();
                initClassLoaderField();

                if (assertionErrors != null) {
                    Logger2.error("Tinker.AndroidHack", "Hack error:" + assertionErrors);
                    hackSucceeded = false;
                } else {
                    hackSucceeded = true;
                }
            } catch (Throwable thr) {
                hackSucceeded = false;
                Logger2.debug("Tinker.AndroidHack", thr);
            } finally {
                // Set even on failure, so every later call returns the stored result at once.
                hackAttempted = true;
                long totalTime = System.currentTimeMillis() - startTime;
                Logger2.error("Tinker.AndroidHack", "Hack spend time: " + totalTime + " ms");
            }
            return hackSucceeded;
        } else {
            return false;
        }
    }

    /**
     * 初始化 ClassLoader 的 parent 字段
     */
    private static void initClassLoaderField() {
        parentClassLoaderField = HackPlus.into(ClassLoader.class)
                .field("parent")
                .ofType(ClassLoader.class);
    }

    /**
     * 设置断言监听，初始化 ActivityThread 期间的断言失败不计入
     */
    private static void installAssertionListener() {
        HackPlus.setAssertionListener(new HackPlus.AssertionListener() {
            @Override
            public void onAssertionFailure(HackPlus.AssertionException exception) {
                if (hacking) {
                    return;
                }
                if (assertionErrors == null) {
                    assertionErrors = new AssertionArrayException("Hack assert failed");
                }
                assertionErrors.addException(exception);
            }
        });
    }

    /**
     * 初始化native_library_helper的反射变量
     */
    private static void initNativeLibraryHelper() {
        // Below SDK 21 a single static copyNativeBinariesIfNeededLI(File, File) returning int is
        // used.
        if (Build.VERSION.SDK_INT < 21) {
            final String NATIVE_LIBRARY_HELPER_CLASS =
                    "com.android.internal.content.NativeLibraryHelper";
            copyNativeBinariesIfNeededMethod =
                    HackPlus.into(NATIVE_LIBRARY_HELPER_CLASS)
                            .staticMethod("copyNativeBinariesIfNeededLI")
                            .returning(int.class)
                            .withParams(File.class, File.class);
        }
        else {
            final String NATIVE_LIBRARY_HELPER_CLASS =
                    "com.android.internal.content.NativeLibraryHelper";
            final String HANDLE_CLASS =
                    "com.android.internal.content.NativeLibraryHelper$Handle";
            // The Handle class is resolved first because its Class object serves as return and
            // parameter type in the next three lookups.
            nativeLibraryHandleClass =
                    HackPlus.into(HANDLE_CLASS);
            createHandleMethod =
                    HackPlus.into(HANDLE_CLASS)
                            .staticMethod("create")
                            .returning(nativeLibraryHandleClass.getClazz())
                            .throwing(IOException.class)
                            .withParam(File.class);
            findSupportedAbiMethod =
                    HackPlus.into(NATIVE_LIBRARY_HELPER_CLASS)
                            .staticMethod("findSupportedAbi")
                            .returning(int.class)
                            .withParams(nativeLibraryHandleClass.getClazz(), String[].class);
            copyNativeBinariesMethod =
                    HackPlus.into(NATIVE_LIBRARY_HELPER_CLASS)
                            .staticMethod("copyNativeBinaries")
                            .returning(int.class)
                            .withParams(nativeLibraryHandleClass.getClazz(), File.class, String.class);
        }
    }

    /**
     * 初始化 DexPathList 的反射变量
     */
    private static void initDexPathList() {
        dexClassLoaderClass = HackPlus.into("dalvik.system.BaseDexClassLoader");
        pathListField = dexClassLoaderClass.field("pathList")
                .ofType("dalvik.system.DexPathList");
        if (Build.VERSION.SDK_INT >= 23) {
            // An empty Element array is built only to get the array Class, which types
            // nativeLibraryPathElements and the return of makePathElements.
            Object elements = Array.newInstance(HackPlus.into("dalvik.system.DexPathList$Element").getClazz(), 0);
            nativeLibraryDirsField = HackPlus.into("dalvik.system.DexPathList")
                    .field("nativeLibraryDirectories")
                    .ofType(List.class);
            nativeLibraryPathElementsField = HackPlus.into("dalvik.system.DexPathList")
                    .field("nativeLibraryPathElements")
                    .ofType(elements.getClass());
            suppressedExceptionsField = HackPlus.into("dalvik.system.DexPathList")
                    .field("dexElementsSuppressedExceptions")
                    .ofType(IOException[].class);
            makePathElementsMethod = HackPlus.into("dalvik.system.DexPathList")
                    .staticMethod("makePathElements")
                    .returning(elements.getClass())
                    .withParams(List.class, File.class, List.class);
        } else {
            // Below SDK 23 nativeLibraryDirectories is a File array rather than a List.
            nativeLibraryDirsArrayField = HackPlus.into("dalvik.system.DexPathList")
                    .field("nativeLibraryDirectories")
                    .ofType(File[].class);
        }
    }

    /**
     * 初始化 ActivityThread 的反射变量
     */
    private static void initActivityThread() {
        activityThreadClass = HackPlus.into("android.app.ActivityThread");
        initialApplicationField = activityThreadClass
                .field("mInitialApplication")
                .ofType(Application.class);
        allApplicationsField = activityThreadClass
                .field("mAllApplications")
                .ofType(List.class);
        packagesField = activityThreadClass
                .field("mPackages")
                .ofType(Map.class);
        resourcePackagesField = activityThreadClass
                .field("mResourcePackages")
                .ofType(Map.class);
        // Static no-argument currentActivityThread, the call getActivityThread relies on.
        currentActivityThreadMethod = activityThreadClass
                .staticMethod("currentActivityThread")
                .withoutParams();
        loadedApkClass = HackPlus.into("android.app.LoadedApk");
        applicationField = loadedApkClass.field("mApplication").ofType(Application.class);
        resDirField = loadedApkClass.field("mResDir").ofType(String.class);
        applicationClass = HackPlus.into(Application.class);
        // Typed with the LoadedApk class resolved just above, so loadedApkClass must be set before
        // this line.
        loadedApkField = applicationClass.field("mLoadedApk").ofType(loadedApkClass.getClazz());
    }


    /**
     * 初始化 AssetManager 及资源相关的反射变量
     */
    private static void initAssetManager() {
        assetManagerClass = HackPlus.into(AssetManager.class);
        assetManagerConstructor = assetManagerClass.constructor().withoutParams();
        addAssetPathMethod = assetManagerClass.method("addAssetPath")
                .returning(int.class)
                .withParam(String.class);
        ensureStringBlocksMethod = assetManagerClass.method("ensureStringBlocks")
                .withoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            resourcesManagerClass = HackPlus.into("android.app.ResourcesManager");
            getInstanceMethod = resourcesManagerClass.staticMethod("getInstance")
                    .returning(resourcesManagerClass.getClazz())
                    .withoutParams();
            if (Build.VERSION.SDK_INT >= 24) {
                resourceReferencesField = resourcesManagerClass
                        .field("mResourceReferences")
                        .ofType(List.class);
            } else {
                activeResourcesManagerField = resourcesManagerClass
                        .field("mActiveResources")
                        .ofType(Map.class);
            }
        } else {
            // Below SDK 19 the active resources map lives on ActivityThread, which is why
            // initActivityThread has to run first.
            activeResourcesField = activityThreadClass
                    .field("mActiveResources")
                    .ofType(HashMap.class);
        }
        if (Build.VERSION.SDK_INT >= 24) {
            resourcesImplField = HackPlus.into(Resources.class)
                    .field("mResourcesImpl");
            // The ResourcesImpl type is taken from the resolved mResourcesImpl field rather than
            // named as a string.
            implAssetsField = HackPlus.into(resourcesImplField.getType())
                    .field("mAssets", true);
        } else {
            assetsField = HackPlus.into(Resources.class)
                    .field("mAssets");
        }
    }


    /**
     * 获取并缓存 ActivityThread 实例，非主线程时等待主线程取到结果
     */
    public static Object getActivityThread() {
        // Work happens only while the cache is null, so a null result from currentActivityThread
        // makes later calls try again.
        if (cachedActivityThread == null) {
            // Thread ids are compared to tell whether the caller is on the main looper's thread.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                // On Main Thread
                cachedActivityThread = currentActivityThreadMethod.invoke().statically();
            } else {
                // On Other Thread
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The lock is the currentActivityThreadMethod object, shared with
                // ActivityThreadFetcher; done is set under the same lock and checked in a loop, so
                // neither an early finish nor a spurious wakeup can hang or release the caller too
                // soon.
                synchronized (currentActivityThreadMethod) {
                    ActivityThreadFetcher fetcher = new ActivityThreadFetcher();
                    mainHandler.post(fetcher);
                    try {
                        while (!fetcher.done) {
                            currentActivityThreadMethod.wait();
                        }
                    } catch (InterruptedException e) {
                        // On interrupt the flag is restored and whatever is cached, possibly null,
                        // is returned.
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                }
            }
        }
        return cachedActivityThread;
    }


    /**
     * Posted to the main thread; it fills the shared cache, then wakes the thread waiting in
     * getActivityThread.
     */
    static class ActivityThreadFetcher implements Runnable {

        boolean done;

        @Override
        public void run() {
            // A failure is only printed; done is still set below, so the waiter is released and
            // sees null.
            try {
                AndroidHack.cachedActivityThread = currentActivityThreadMethod.invoke().statically();
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (currentActivityThreadMethod) {
                done = true;
                currentActivityThreadMethod.notifyAll();
            }
        }
    }
}
