/*
 * Shows the local patch state next to the patch config served remotely, and offers buttons to
 * clear or update the patch. The screen opens only when the launching intent carries a token equal
 * to a value derived from the app's signing certificate; otherwise it finishes at once. Once
 * authorized, bindViews wires the views and fills the local status through refreshStatus.
 * fetchPatchConfig then requests the "app_patch" config asynchronously, and its callback fills the
 * remote fields through showPatch. The text-view fields are shared by these steps, so they must be
 * bound before either refreshStatus or showPatch writes to them.
 */
package com.qualator.tinker.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalnelix.tinker.PatchManager;
import com.jalnelix.tinker.TinkerConfig;
import com.jalnelix.tinker.TinkerSwapHelper;
import com.jalnelix.tinker.hack.AndroidHack;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResponseCallback;
import com.qualator.network.vap.core.VapManager;
import com.qualator.tinker.update.ConfigService;
import com.qualator.tinker.update.Patch;
import com.qualator.tinker.update.UpdateDispatcher;

import java.io.File;
import java.util.Map;

/**
 * Its view fields stay null until bindViews runs, which happens only after isAuthorized succeeds.
 */
public class TinkerDevActivity extends Activity {
    private TextView patchDirText;
    private TextView patchSupportText;
    private TextView patchForbidenText;
    private TextView patchLoadText;
    private TextView patchLoadInfoText;
    private TextView patchLoadVerifyText;
    private TextView patchStructText;
    private TextView patchVersionText;
    private TextView patchStatusText;
    private TextView patchMd5Text;
    private TextView patchAppidText;
    private TextView patchAppversionText;
    private TextView patchOsversionText;
    private TextView patchPlatformText;
    private TextView patchUrlText;
    private Button patchClearButton;
    private Button patchUpdateButton;

    public TinkerDevActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the check, but an unauthorized launch returns before bindViews,
        // so no view field is ever assigned in that case.
        this.setContentView(R.layout.activity_tinker_dev);
        if (!this.isAuthorized()) {
            this.finish();
            return;
        }

        // Binding must precede the config fetch, because the fetch callback writes into the text
        // views through showPatch.
        this.bindViews();
        this.fetchPatchConfig();
    }

    // The "tinker" query parameter or extra must equal the absolute hash of the app's signing certificate.
    private boolean isAuthorized() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return false;
        } else {
            Uri uri = intent.getData();
            String tinker = null;
            if (uri != null) {
                tinker = uri.getQueryParameter("tinker");
            }

            String tinkerParam = intent.getStringExtra("tinker");
            if (!TextUtils.isEmpty(tinker) || !TextUtils.isEmpty(tinkerParam)) {
                try {
                    PackageManager pm = this.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
                    int sign = Math.abs(packageInfo.signatures[0].hashCode());
                    String signature = String.valueOf(sign);
                    if (!TextUtils.isEmpty(signature)) {
                        return TextUtils.equals(tinker, signature) || TextUtils.equals(tinkerParam, signature);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    }

    /**
     * Looks up every view by its id, fills the local status, and then attaches the two button
     * handlers.
     */
    private void bindViews() {
        this.patchDirText = (TextView)this.findViewById(R.id.patch_dir);
        this.patchSupportText = (TextView)this.findViewById(R.id.patch_support);
        this.patchForbidenText = (TextView)this.findViewById(R.id.patch_forbiden);
        this.patchLoadText = (TextView)this.findViewById(R.id.patch_load);
        this.patchLoadInfoText = (TextView)this.findViewById(R.id.patch_load_info);
        this.patchLoadVerifyText = (TextView)this.findViewById(R.id.patch_load_verify);
        this.patchStructText = (TextView)this.findViewById(R.id.patch_struct);
        this.patchClearButton = (Button)this.findViewById(R.id.patch_clear);
        this.patchUpdateButton = (Button)this.findViewById(R.id.patch_update);
        this.patchVersionText = (TextView)this.findViewById(R.id.patch_version);
        this.patchStatusText = (TextView)this.findViewById(R.id.patch_status);
        this.patchMd5Text = (TextView)this.findViewById(R.id.patch_md5);
        this.patchUrlText = (TextView)this.findViewById(R.id.patch_url);
        this.patchAppidText = (TextView)this.findViewById(R.id.patch_appid);
        this.patchAppversionText = (TextView)this.findViewById(R.id.patch_appversion);
        this.patchOsversionText = (TextView)this.findViewById(R.id.patch_osversion);
        this.patchPlatformText = (TextView)this.findViewById(R.id.patch_platform);
        // This call must come after all lookups, since refreshStatus writes to several of the
        // fields assigned above.
        this.refreshStatus();
        this.patchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The patch is removed first and the display refreshed second, so the shown state
                // reflects the removal.
                PatchManager.removePatch(TinkerDevActivity.this);
                TinkerDevActivity.this.refreshStatus();
            }
        });
        this.patchUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does not call refreshStatus, so the shown state is unchanged until
                // something else refreshes it.
                UpdateDispatcher.triggerUpdate(TinkerDevActivity.this);
            }
        });
    }

    /**
     * Recomputes every local-status field from current patch state. The path of "tinker.apk" in
     * the read folder is shown when that file exists, and a "no local patch file" message
     * otherwise.
     */
    private void refreshStatus() {
        File patchDir = TinkerSwapHelper.getReadFolder(this);
        File apkFile = new File(patchDir, "tinker.apk");
        if (apkFile.exists()) {
            this.patchDirText.setText(apkFile.getAbsolutePath());
        } else {
            this.patchDirText.setText("本地没有patch文件");
        }

        // The boolean returned by installHacks is what is displayed as patch support. It is called
        // on every refresh.
        boolean patchSupported = AndroidHack.installHacks();
        this.patchSupportText.setText(String.valueOf(patchSupported));
        boolean patchForbiden = TinkerConfig.isPatchCrashed(this);
        this.patchForbidenText.setText(String.valueOf(patchForbiden));
        boolean patchLoadSuccess = PatchManager.isPatchLoaded();
        this.patchLoadText.setText(String.valueOf(patchLoadSuccess));
        // Three flags go into one multi-line text, one line each for dex, native library and
        // resource loading.
        this.patchLoadInfoText.setText(String.format("Dex加载情况:%s\nNativeLibrary加载情况:%s\nResource加载情况:%s", PatchManager.isDexLoaded(), PatchManager.isSoLoaded(), PatchManager.isResourceLoaded()));
        this.patchLoadVerifyText.setText(String.format("dexVerify:%s\nresVerify:%s", PatchManager.isPatchVerified(), PatchManager.isResourceVerified(this)));
        // String.valueOf shows "null" if no patch struct is returned.
        this.patchStructText.setText(String.valueOf(TinkerConfig.loadPatchStruct(this)));
    }

    /**
     * Requests only the "app_patch" key with apiv set to 1 and the current time as the proxy
     * timestamp. The result arrives later through the callback, never as a return value.
     */
    public void fetchPatchConfig() {
        String key = "app_patch";
        String[] keys = new String[]{key};
        ConfigService configService = VapManager.getInstance().getService(ConfigService.class);
        ConfigService.GetConfigRequest request = new ConfigService.GetConfigRequest();
        request.setProxy_timestamp(System.currentTimeMillis());
        request.put("apiv", 1);
        request.setKey(keys);
        configService.getConfig(request, new ResponseCallback<Map>() {
            @Override
            public void onResult(Map data) {
                try {
                    // A Patch is shown only when the map is non-empty, the key has a value, and
                    // that value's string parses to a non-null Patch. Every other outcome,
                    // including a parse exception, caught as Throwable, ends in showPatch(null).
                    if (data != null && data.size() > 0) {
                        Object o = data.get("app_patch");
                        if (o != null) {
                            Patch patch = JSON.parseObject(o.toString(), Patch.class);
                            if (patch != null) {
                                TinkerDevActivity.this.showPatch(patch);
                                return;
                            }
                        }
                    }

                    TinkerDevActivity.this.showPatch(null);
                } catch (Throwable e) {
                    TinkerDevActivity.this.showPatch(null);
                    e.printStackTrace();
                }

            }

            @Override
            public void onStatus(Status status) {
                // A failed request also resets the remote fields to placeholders, so old values
                // never remain after an error.
                TinkerDevActivity.this.showPatch(null);
                Log.e("Tinker.TinkerDevActivity", "error:" + status);
            }
        });
    }

    /**
     * A null patch sets all eight remote fields to the same placeholder text, meaning "none yet".
     * Otherwise each field shows the matching Patch member.
     */
    private void showPatch(Patch patch) {
        if (patch != null) {
            this.patchVersionText.setText(String.valueOf(patch.version));
            this.patchStatusText.setText(patch.status);
            this.patchMd5Text.setText(patch.md5);
            this.patchUrlText.setText(patch.url);
            this.patchAppidText.setText(patch.appId);
            this.patchAppversionText.setText(patch.appVersion);
            this.patchOsversionText.setText(patch.osVersion);
            this.patchPlatformText.setText(patch.platform);
        } else {
            this.patchVersionText.setText("暂无");
            this.patchStatusText.setText("暂无");
            this.patchMd5Text.setText("暂无");
            this.patchUrlText.setText("暂无");
            this.patchAppidText.setText("暂无");
            this.patchAppversionText.setText("暂无");
            this.patchOsversionText.setText("暂无");
            this.patchPlatformText.setText("暂无");
        }

    }
}
