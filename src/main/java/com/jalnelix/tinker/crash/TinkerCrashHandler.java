/*
 * Records patch-related crash state before handing each uncaught exception to the handler that was
 * installed earlier. init stores the context, captures the previous default handler and installs
 * this singleton. uncaughtException runs handleException and then chains to that previous handler.
 * handleException marks out-of-memory errors from patch code. Once a patch load time is recorded,
 * it also reports the crash and asks TinkerConfig to disable the patch; how many requests it makes
 * depends on how long after loading the crash happened and on the crash's cause.
 */
package com.jalnelix.tinker.crash;

import android.content.Context;

import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.TinkerConfig;
import com.jalnelix.tinker.http.CrashReporter;
import com.jalnelix.tinker.log.Logger2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * @description Tinker崩溃处理器
 */
public class TinkerCrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    /**
     * Null when no handler was installed before init; then nothing is chained.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Inclusive limit, in whole minutes since the patch finished loading.
     */
    private static int maxMinutes = 10;
    /**
     * Volatile, so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile TinkerCrashHandler instance;
    /**
     * Looked up by exact class, so a subclass of a listed type does not match.
     */
    private Set<Class<? extends Throwable>> ignoredTypes = new HashSet<>();

    private boolean initialized = false;

    public static TinkerCrashHandler getInstance() {
        if (null == instance) {
            synchronized (TinkerCrashHandler.class) {
                if (null == instance) {
                    instance = new TinkerCrashHandler();
                }
            }
        }
        return instance;
    }

    private TinkerCrashHandler() {
    }

    /**
     * Only the first call takes effect; later calls are ignored, even with another context. The
     * previous handler is read before this one is installed, so chaining never loops back here.
     */
    public void init(Context ctx) {
        if (!initialized) {
            if (ctx == null) throw new IllegalArgumentException("context == null");

            this.context = ctx;
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);

            setup();

            initialized = true;
        }
    }

    public boolean isIgnoredException(Class<? extends Throwable> e) {
        return (e == null) ? false : ignoredTypes.contains(e);
    }

    private void setup() {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Patch bookkeeping runs first, so it is finished before the previous handler sees the
        // crash.
        handleException(t, e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private boolean handleException(Thread thread, Throwable ex) {
        if (ex == null) {
            return false;
        }

        // Checked whether or not a patch load time is recorded.
        if (isPatchOutOfMemory(ex)) {
            TinkerConfig.setPatchOom(context);
        }

        // A value of zero or less skips the report and every disable request.
        long time = PatchManager.getLoadEndTime();
        Logger2.debug("Tinker.TinkerCrashHandler", "handleException" + time);
        if (time > 0) {
            CrashReporter.report(context, ex);
            // Integer division truncates. A crash 10 min 59 s after loading gives 10, which still
            // counts as within the limit. A crash at 11 min gives 11 and falls to the later
            // branch.
            int minites = (int) ((System.currentTimeMillis() - time) / (60 * 1000));
            Logger2.debug("Tinker.TinkerCrashHandler", "handleException,minutes:" + minites);
            if (minites <= maxMinutes) {
                TinkerConfig.maybeDisablePatch(context);
            } else {
                // Only the direct cause is tested, not the exception itself. In this case
                // maybeDisablePatch is called five times and the method returns before the
                // ignored-type check.
                if (ex.getCause() instanceof IllegalAccessError) {
                    if (String.valueOf(ex.getMessage()).contains("Class ref in pre-verified class resolved to unexpected")) {
                        TinkerConfig.maybeDisablePatch(context);
                        TinkerConfig.maybeDisablePatch(context);
                        TinkerConfig.maybeDisablePatch(context);
                        TinkerConfig.maybeDisablePatch(context);
                        TinkerConfig.maybeDisablePatch(context);
                    } else {
                        TinkerConfig.maybeDisablePatch(context);
                        TinkerConfig.maybeDisablePatch(context);
                        TinkerConfig.maybeDisablePatch(context);
                        TinkerConfig.maybeDisablePatch(context);
                        TinkerConfig.maybeDisablePatch(context);
                    }
                    return true;
                }

                // Reached only for crashes past the limit whose cause is not an
                // IllegalAccessError.
                if (this.isIgnoredException(ex.getClass())) {
                    Logger2.debug("Tinker.TinkerCrashHandler", "containsExecption:" + ex.getClass());
                    TinkerConfig.checkAfterLoadCrash(context);
                }
            }
        }

        return true;
    }

    /**
     * Matches only when the top-level throwable is an OutOfMemoryError. The printed trace includes
     * any cause chain, and either package name appearing anywhere in it counts as a match.
     */
    public static boolean isPatchOutOfMemory(Throwable ex) {
        if (ex != null && ex instanceof OutOfMemoryError) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            printWriter.flush();
            String stackTraceStr = stringWriter.toString();
            if (stackTraceStr != null) {
                if (stackTraceStr.contains("com.qualator.tinker.update.PatchService")) {
                    return true;
                } else if (stackTraceStr.contains("com.qualator.tinker.patch")) {
                    return true;
                }
            }
        }
        return false;
    }

}
