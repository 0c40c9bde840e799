package com.jalnelix.campus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalnelix.campus.base.util.LoginUtil;
import com.jalnelix.campus.server.StandIn;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.R;
import com.jalnelix.login.f.LoginUtils;
import com.jalnelix.login.ui.activity.WdLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Test helper: the app as a phone starts it. Robolectric creates WDCampusApplication from the
 * manifest before the test, with the permissions not yet granted, as on a first start: its
 * onCreate passes the empty launch listener. launch() starts the stand-in and the launcher
 * activity, grants the four permissions when the splash asks, as the user does (the splash then
 * runs the full launch, CampusLauncher's four phases), and lets the splash run to its gates.
 * Tests that need something set before the launch work (config, meta-data) set it before launch().
 */
public final class AppStart {
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA};

    public static WDCampusApplication app() {
        return (WDCampusApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity and runs it to its gates: the splash's wait and its picture's time. */
    public static ActivityController<SplashActivity> launch() throws Exception {
        ActivityController<SplashActivity> splash = launchUntilGranted();
        idle(4100);
        return splash;
    }

    /** Starts the launcher activity and answers its permission request; the splash has not run yet. */
    public static ActivityController<SplashActivity> launchUntilGranted() throws Exception {
        WDCampusApplication app = app();
        // a sign-in screen an earlier test left open was another process's
        LoginUtils.setLoggingIn(false);
        StandIn.start(app);
        // as on a device, where the image library's native loader reads it
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        idle(0);
        Fragment request = splash.get().getFragmentManager().findFragmentByTag("koudai_permission_request");
        if (request != null) {
            // the user taps "allow" on each of the system's dialogs
            shadowOf(app).grantPermissions(PERMISSIONS);
            int[] granted = new int[PERMISSIONS.length];
            request.onRequestPermissionsResult(1, PERMISSIONS, granted);
            idle(0);
        }
        return splash;
    }

    /** Runs the main looper as that much time passes. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Signs in on the login screen the splash opened for a result (as the user types the phone
     * and taps), then hands the screen's result back to the splash, which runs its gates again.
     */
    public static void signIn(ActivityController<SplashActivity> splash, String phone) throws Exception {
        ShadowActivity.IntentForResult login = shadowOf(splash.get()).getNextStartedActivityForResult();
        ActivityController<WdLoginActivity> screen = Robolectric.buildActivity(WdLoginActivity.class, login.intent).setup();
        ((EditText) screen.get().findViewById(R.id.wdl_phone)).setText(phone);
        screen.get().findViewById(R.id.wdl_login).performClick();
        if (!StandIn.await(screen.get()::isFinishing)) {
            throw new AssertionError("sign-in did not finish");
        }
        ShadowActivity result = shadowOf(screen.get());
        screen.pause().stop().destroy();
        shadowOf(splash.get()).receiveResult(login.intent, result.getResultCode(), result.getResultIntent());
    }

    /**
     * A returning user: an earlier start in this process signed in with the phone and passed the
     * shop check (the shop screen stores "shopVerified"); the login is saved. Then the app starts
     * again; returns that start's splash, through its gates.
     */
    public static ActivityController<SplashActivity> launchSignedIn(String phone) throws Exception {
        ActivityController<SplashActivity> first = launch();
        signIn(first, phone);
        LoginUtil.getPreference(app()).putBoolean("shopVerified", true);
        first.pause().stop().destroy();
        shadowOf(app()).clearNextStartedActivities();
        return launch();
    }

    /**
     * The app's process ends and starts again with the permissions granted: what it stored stays,
     * the login manager's memory goes, and the Application runs the start again (CampusLauncher).
     */
    public static void restart() {
        LoginManager.instance = null;
        app().onCreate();
    }

    /** The next activity intent the app started, from any activity or the Application. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Builds and shows the activity a started intent names (e.g. home after launch), as the system does. */
    public static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private AppStart() {
    }
}
