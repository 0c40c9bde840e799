/*
 * Application entry that loads hot patches in every process and checks the signature in the main
 * process before anything else. In the main process it then sets up crash reporting and starts the
 * launch manager with either the full campus launcher or a no-op listener, depending on whether
 * four runtime permissions are granted. When the splash later reports the permissions granted, the
 * full launcher is started once. Crash reports carry patch state, the app version and the channel.
 */
package com.jalnelix.campus;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.koudai.compat.permission.PermissionUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalnelix.android.lib.pt.WDPT;
import com.jalnelix.campus.base.CampusBaseApp;
import com.jalnelix.campus.base.util.SignatureChecker;
import com.jalnelix.optimize.launch.LaunchManager;
import com.jalnelix.optimize.launch.listener.LaunchListener;
import com.jalnelix.optimize.launch.route.WDLaunchRoute;
import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.TinkerConfig;
import com.qualator.network.vap.util.DeviceInfo;

import java.util.HashMap;

public class WDCampusApplication extends CampusBaseApp{

    /**
     * The listener given to the launch manager; onPermissionsGranted checks its type so the full
     * launcher is not started twice.
     */
    private LaunchListener listener;

    @Override
    public boolean isMainApp() {
        return true;
    }

    public WDCampusApplication(){
        // Launch routes are set up in the constructor, before attachBaseContext runs.
        WDLaunchRoute.init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Hot patch: check the stored patch and load it in every process, then watch for crashes.
        PatchManager.initLogger(base);
        PatchManager.loadPatchStruct(this);
        PatchManager.checkPatch(this);
        PatchManager.loadPatch(this);
        PatchManager.loadResources(this);
        PatchManager.startPatchService(this);
        // The signature check and statistics attach happen only in the main process; an invalid
        // signature stops startup by throwing.
        if (isMainProcess()) {
            if (!SignatureChecker.isSignatureValid(this)) {
                throw new RuntimeException("fuck you");
            }
            WDPT.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess()) {
            initCrashReport();
            // Full launch work is chosen only if all four permissions are already granted.
            // Otherwise a listener whose phases are all empty is passed, and the splash starts the
            // full one once the user grants them (onPermissionsGranted).
            listener = PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.CAMERA) ? CampusLauncher.getInstance() : NoOpLaunchListener.create();
            LaunchManager.getInstance().with(this).setDebug(false).start(listener, SplashActivity.class);
        }
    }

    /**
     * Called by the splash once the user has granted the permissions: when onCreate could only
     * pass the empty listener, the full launch runs now, once.
     */
    public void onPermissionsGranted() {
        // Acts only when the no-op listener was chosen; if onCreate already picked CampusLauncher,
        // this does nothing.
        if (isMainProcess() && !(listener instanceof CampusLauncher)) {
            listener = CampusLauncher.getInstance();
            LaunchManager.getInstance().with(this).setDebug(false).start(listener, SplashActivity.class);
        }
    }

    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);

        // Runs after attachBaseContext has loaded the patch, so the patch version and errors read
        // here are current.
        String patchVersionName = PatchManager.getPatchVersion();
        if (!TextUtils.isEmpty(patchVersionName)){
            CrashReport.putUserData(this, "proxyApplicationError", patchVersionName);
        }

        CrashReport.putUserData(this, "hackException", PatchManager.getHackError());

        int patchVersion = TinkerConfig.getPatchVersion(this);
        // A patch version above zero adds a suffix to the reported app version, e.g. 3.2.0 with
        // patch 5 gives "3.2.0.p5". Load flags and every patch report entry are also added as user
        // data.
        if (patchVersion > 0){
            CrashReport.setUserSceneTag(this, 34266);
            strategy.setAppVersion(String.format("%s.p%s", PatchManager.getAppVersion(this), patchVersion));
            CrashReport.putUserData(this, "patchError", "" + PatchManager.isLoadFailed());
            CrashReport.putUserData(this, "patchEitherLoaded", "" + PatchManager.isPatchLoaded());

            HashMap<String,String> patchReport = PatchManager.getPatchReport(this);
            if (patchReport != null && patchReport.size() != 0){
                for (String key : patchReport.keySet()){
                    CrashReport.putUserData(this, key, patchReport.get(key));
                }
            }
        }

        // An empty channel leaves it unset, while any exception falls back to default_channel.
        try {
            String channel = DeviceInfo.getChannel(this);
            if (!TextUtils.isEmpty(channel)) {
                CrashReport.setAppChannel(this, channel);
            }
        } catch (Exception e) {
            CrashReport.setAppChannel(this, "default_channel");
        }

        // Initialised last, so the strategy carries the version set above.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
    }
}
