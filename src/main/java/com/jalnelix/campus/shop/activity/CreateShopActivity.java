/*
 * Collects a logo and a name and creates a shop on the server. The logo comes from the camera or
 * the gallery through an action sheet; the chosen file is uploaded, and only the URL the upload
 * returns is stored in logoUrl. createShop checks the form and sends it. On success it writes the
 * new shop fields into the saved login response, refreshes the login and finishes with RESULT_OK.
 * On each resume, unless a cached preference says the user's real identity is verified, it asks
 * the server and shows a dialog that cannot be cancelled: the user either opens the verification
 * page or logs out and leaves.
 */
package com.jalnelix.campus.shop.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.koudai.compat.permission.PermissionListener;
import com.koudai.compat.permission.PermissionRequest;
import com.jalnelix.campus.base.dialog.ConfirmDialog;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.util.LoginUtil;
import com.jalnelix.campus.base.util.ScreenshotHelper;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.base.vap.model.NameVerifyApi;
import com.jalnelix.campus.base.vap.model.VerifyStatusResponse;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.dialog.ShopActionSheetDialog;
import com.jalnelix.campus.shop.vap.model.request.CreateShopRequest;
import com.jalnelix.campus.shop.view.ShopEditText;
import com.jalnelix.imagechooser.imageChooser.ImageChooserConfig;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.loader.PreviewImageLoader;
import com.jalnelix.imagechooser.imageChooser.loader.WdImageLoader;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadManager;
import com.qualator.upload.model.UploadResult;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建店铺Activity
 */
public class CreateShopActivity extends ShopBaseActivity implements View.OnClickListener, ShopActionSheetDialog.ActionSheetListener {

    private WdImageView logoView;
    private ShopEditText nameEdit;
    private Button openButton;
    /**
     * Set only by a successful upload; createShop will not submit while it is empty.
     */
    private String logoUrl;
    /**
     * Built on the first call to showVerifyDialog and reused by later calls.
     */
    private ConfirmDialog dialog;

    /**
     * File path the camera writes to; it is kept in the saved state so onActivityResult can still
     * find the photo if the Activity is recreated while the camera is open.
     */
    private String logoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_shop_ac_create_shop);
        if (savedInstanceState != null) {
            logoPath = savedInstanceState.getString("logoPath");
        }
        logoView = (WdImageView) findViewById(R.id.shop_logo);
        nameEdit = (ShopEditText) findViewById(R.id.shop_name);
        openButton = (Button) findViewById(R.id.open);
        logoView.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("logoPath", logoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The server check is skipped only once a verified status has been cached in the
        // preference.
        if(!LoginUtil.getPreference(this).getBoolean("realIdentityVerified", false)){
            loadVerifyStatus();
        }
    }

    private void loadVerifyStatus(){
        VapManager.getInstance().getService(NameVerifyApi.class).getNameVerifyWithDirect(NameVerifyApi.LOCK, new SafeApiCallback<VerifyStatusResponse>(this) {
            @Override
            public void onSuccess(VerifyStatusResponse response) {
                if(response != null){
                    // Any status other than 1 shows the verify dialog, and 1 caches the verified
                    // flag; a null response does nothing.
                    if(response.status != 1){
                        showVerifyDialog(response.redirectUrl);
                    } else {
                        LoginUtil.getPreference(CreateShopActivity.this).putBoolean("realIdentityVerified", true);
                    }
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                showNetworkError();
            }
        });
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.wdc_shop_create_title);
    }

    @Override
    protected boolean isToolbarHidden() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shop_logo) {
            showLogoDialog();
        } else if (id == R.id.open) {
            createShop();
        }
    }

    private void showLogoDialog() {
        // Uses the Activity's managed dialogs: onCreateDialog builds the action sheet for id 1000,
        // and the Activity reuses it on later calls.
        showDialog(1000);
    }

    private void createShop() {
        // Checks run in order: logo, empty name, then length; a 31-character name is rejected and
        // a 30-character one passes.
        if(TextUtils.isEmpty(logoUrl)) {
            Toast.makeText(this, "必须选择店铺头像", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(this, "必须设置店铺名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if(nameEdit.length() > 30) {
            Toast.makeText(this, "店铺名称不能大于30字", Toast.LENGTH_SHORT).show();
            return;
        }
        CreateShopRequest request = new CreateShopRequest();
        request.shopLogo = logoUrl;
        request.shopName = nameEdit.getText().toString();
        showLoadingDialog();
        api.createShop(request, new SafeApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean result) {
                dismissLoadingDialog();
                if(result) {
                    // If updating the cached login throws, the catch falls through to the failure
                    // toast below, even though the server reported success.
                    try {
                        LoginResponse loginResponse = LoginManager.getInstance().getLoginResponse();
                        loginResponse.info.shopName = nameEdit.getText().toString();
                        loginResponse.info.shopLogo = logoUrl;
                        loginResponse.infoMap.put("isShop", "true");
                        // saveLoginResponse rebuilds info and infoMap from rawInfo: the same values go there.
                        com.alibaba.fastjson.JSONObject rawInfo = loginResponse.rawInfo == null ? new com.alibaba.fastjson.JSONObject() : com.alibaba.fastjson.JSON.parseObject(loginResponse.rawInfo);
                        rawInfo.put("shopName", loginResponse.info.shopName);
                        rawInfo.put("shopLogo", logoUrl);
                        rawInfo.put("isShop", "true");
                        loginResponse.rawInfo = rawInfo.toJSONString();
                        LoginManager.getInstance().saveLoginResponse(loginResponse);
                        // The refresh result is ignored; the Activity finishes without waiting for
                        // it.
                        LoginManager.getInstance().refreshLogin(new LoginManager.LoginCallback() {
                            @Override
                            public void onLoginSuccess(LoginResponse loginResponse) {
                            }

                            @Override
                            public void onLoginFailure(Status status) {
                            }
                        });
                        setResult(RESULT_OK);
                        finish();
                        // Returns so the failure toast below is shown only when result is false or
                        // an exception was caught.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(CreateShopActivity.this, "创建店铺失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Status status, VapException e) {
                dismissLoadingDialog();
                Toast.makeText(CreateShopActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;;
        // Id 1000 is the logo action sheet; any other id goes to the default handling.
        if (id == 1000) {
            dialog = new ShopActionSheetDialog(this);
            ((ShopActionSheetDialog)dialog).setListener(this);
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onCamera() {
        // The camera path needs both storage and camera permissions; if either is denied, only a
        // toast is shown.
        PermissionRequest.with(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .listener(new PermissionListener() {
                            @Override
                            public void onGranted(List<String> grantedPermissions) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File userDir = ScreenshotHelper.getCameraDir(CreateShopActivity.this);
                                // The name comes from a string resource formatted with the current
                                // time in milliseconds, so each capture gets a new file.
                                File file = new File(userDir, getString(R.string.wdc_shop_jpeg_ext, System.currentTimeMillis()));
                                // Set before launching so onActivityResult knows which file to
                                // upload.
                                logoPath = file.getAbsolutePath();
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                startActivityForResult(intent, 10002);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                Toast.makeText(CreateShopActivity.this, R.string.wdc_shop_guarantee_permission,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }).request();
    }

    @Override
    public void onGallery() {
        PermissionRequest.with(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).listener(new PermissionListener() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                // The config is a shared singleton, so these settings apply to the next chooser
                // opened anywhere; multi-mode with a limit of 1 allows one image.
                ImageChooserConfig config = ImageChooserConfig.getInstance();
                config.setThemeColor(R.color.wdc_shop_red);
                config.setImageLoader(new WdImageLoader());
                config.setPreviewImageLoader(new PreviewImageLoader());
                config.setMultiMode(true);
                config.setSelectLimit(1);
                Intent intent = new Intent(CreateShopActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, 10001);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                Toast.makeText(CreateShopActivity.this, R.string.wdc_shop_guarantee_permission,
                        Toast.LENGTH_SHORT).show();
            }
        }).request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera reports RESULT_OK while the image grid reports its own RESULT_CODE_ITEMS, so
        // the result code picks the branch before the request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10002) {
                if (TextUtils.isEmpty(logoPath)) return;
                File file = new File(logoPath);
                uploadLogo(file);
            }
        } else if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
            if (requestCode == 10001) {
                try {
                    ArrayList<ImageItem> imageItemArrayList = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                    if (imageItemArrayList == null)
                        return;
                    // An empty list throws here and the catch below swallows it, so nothing is
                    // uploaded.
                    ImageItem imageItem = imageItemArrayList.get(0);
                    if (imageItem == null)
                        return;
                    // imageItem.path must be an absolute file URI string; anything else throws and
                    // is caught below.
                    File file = new File(URI.create(imageItem.path));
                    uploadLogo(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a loading dialog until the upload ends; on failure or a null result logoUrl keeps its
     * previous value and a toast is shown.
     */
    private void uploadLogo(File file) {
        showLoadingDialog();
        UploadManager.getInstance(getApplicationContext()).upload(file, new UploadCallback<UploadResult>() {
            @Override
            public void onProgress(long current, long total, boolean done) {
            }

            @Override
            public void onSuccess(UploadResult result) {
                dismissLoadingDialog();
                if (result == null) {
                    Toast.makeText(CreateShopActivity.this, R.string.wdc_shop_modify_logo_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The scheme URL is both sent in createShop and used to show the preview.
                logoUrl = result.getSchemeUrl();
                logoView.loadUrl(result.getSchemeUrl());
            }

            @Override
            public void onFailure(com.qualator.upload.model.Status status, Throwable throwable) {
                dismissLoadingDialog();
                Toast.makeText(CreateShopActivity.this, R.string.wdc_shop_modify_logo_fail,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void routeForResult(View v, int requestCode) {
        super.routeForResult(v, requestCode);
        loadVerifyStatus();
    }

    private void showVerifyDialog(final String redirectUrl){
        if(dialog == null) {
            dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.wdj_home_identity_verify));
            dialog.setCancelTextColor("#FF999999");
            dialog.setCancelText("退出");
            dialog.setConfirmText("立即认证");
            // The dialog cannot be cancelled, so the user must either verify or exit.
            dialog.setCancelable(false);
            dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // After the page opens, the dialog is dismissed; the next onResume checks the
                    // status again.
                    UrlRouter.openUrl(CreateShopActivity.this, redirectUrl);
                    dialog.dismiss();
                }
            });
            dialog.setOnExitListener(new ConfirmDialog.ExitListener() {
                @Override
                public void onExit() {
                    // Choosing exit logs the user out and closes this screen.
                    LoginManager.getInstance().logout();
                    finish();
                }
            });
        }
        dialog.show();
    }
}
