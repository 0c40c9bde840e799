/*
 * Shows a shop's settings screen, fills its rows from a ShopApi shop-info request, and lets the
 * seller edit each setting, change the logo and share the shop. Each editable row is opened with
 * routeForResultWithArgs under its own request code, and onActivityResult matches that code to
 * write the returned values into the cached shopInfo and the visible row, so the screen changes
 * without a reload. The logo flows from an action sheet, to the camera or the image chooser, to
 * UploadManager, and then to ShopApi.setShopLogo. The QR code and share dialogs are managed
 * dialogs (ids 1000–1002) built from shopInfo and refreshed from it each time they are shown. The
 * refreshOnStart flag and the saved photoPath carry state across the verification web pages and
 * the camera app.
 */
package com.jalnelix.campus.shop.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koudai.compat.permission.PermissionListener;
import com.koudai.compat.permission.PermissionRequest;
import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.util.ScreenshotHelper;
import com.jalnelix.campus.base.util.ShareContent;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.view.RouteView;
import com.jalnelix.campus.base.view.ShopLevelView;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.dialog.ConfirmDialog;
import com.jalnelix.campus.shop.dialog.QrCodeDialog;
import com.jalnelix.campus.shop.dialog.ShopActionSheetDialog;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.campus.shop.vap.model.request.SetShopLogoRequest;
import com.jalnelix.campus.shop.vap.model.response.GetShopInfoResponse;
import com.jalnelix.campus.shop.view.TabView;
import com.jalnelix.imagechooser.imageChooser.ImageChooserConfig;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.loader.PreviewImageLoader;
import com.jalnelix.imagechooser.imageChooser.loader.WdImageLoader;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.jalnelix.login.LoginManager;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.share.util.ShareUtils;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadManager;
import com.qualator.upload.model.UploadResult;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>店铺管理</p>
 */
public class ShopManagementActivity extends ShopBaseActivity
        implements View.OnClickListener, ShopActionSheetDialog.ActionSheetListener,
        QrCodeDialog.ShareListener {

    private RouteView noticeRow;
    private TextView noticeText;
    private RouteView logoRow;
    private WdImageView logoImage;
    private RouteView nameRow;
    private RouteView levelRow;
    private RouteView addressRow;
    private ShopLevelView levelView;
    private RouteView nameVerifyRow;
    private RouteView cardVerifyRow;
    private RouteView guaranteeRow;
    private RouteView directRow;
    private RouteView deliveryRow;
    private LinearLayout startMoneyWrap;
    private LinearLayout deliverMoneyWrap;
    private LinearLayout mailMoneyWrap;
    private TextView startMoneyText;
    private TextView deliverMoneyText;
    private TextView mailMoneyText;
    private TabView previewTab;
    private TabView qrCodeTab;
    private TabView copyTab;
    private TabView shareTab;

    /**
     * Null until the first successful load; most actions check it and do nothing while it is null,
     * and result handlers update it only when it is present.
     */
    private GetShopInfoResponse shopInfo;
    /**
     * Set only by the verification flows, so that the next onStart reloads shop info to pick up a
     * changed verification status; onStart clears it after reloading.
     */
    private boolean refreshOnStart = false;

    /**
     * Absolute path of the file the camera is asked to write; it is read back when request code
     * 10002 returns.
     */
    private String photoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_shop_ac_shop);
        // Restoring the path lets a camera result delivered to a recreated instance still find the
        // captured file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        bindViews();
        loadShopInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The seller id is pushed to the tracker on every resume, not just on create.
        loadSellerId();
    }

    /**
     * 上报卖家ID
     */
    private void loadSellerId() {
        String sellerId = null;
        // Any failure in the lookup chain, such as a missing login response, is caught here, and
        // the tracker then receives null.
        try {
            sellerId = LoginManager.getInstance().getLoginResponse().info.sellerId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.updatePageProperties("SellerID", sellerId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This reloads only after a verification flow and clears the flag afterwards, so a later
        // start does not reload again unless another verification click sets it.
        if (refreshOnStart) {
            loadShopInfo();
            refreshOnStart = false;
        }
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        noticeRow = (RouteView) findViewById(R.id.shop_notice);
        noticeText = (TextView) findViewById(R.id.shop_notice_content);
        logoRow = (RouteView) findViewById(R.id.shop_logo);
        nameRow = (RouteView) findViewById(R.id.shop_name);
        levelRow = (RouteView) findViewById(R.id.shop_level);
        addressRow = (RouteView) findViewById(R.id.shop_address);
        nameVerifyRow = (RouteView) findViewById(R.id.shop_realname_certification);
        cardVerifyRow = (RouteView) findViewById(R.id.shop_idcard_certification);
        guaranteeRow = (RouteView) findViewById(R.id.shop_guarantee);
        directRow = (RouteView) findViewById(R.id.shop_direct);
        deliveryRow = (RouteView) findViewById(R.id.shop_delivery);
        startMoneyWrap = (LinearLayout) findViewById(R.id.start_money_wrap);
        deliverMoneyWrap = (LinearLayout) findViewById(R.id.deliver_money_wrap);
        mailMoneyWrap = (LinearLayout) findViewById(R.id.mail_money_wrap);
        startMoneyText = (TextView) findViewById(R.id.start_money);
        deliverMoneyText = (TextView) findViewById(R.id.deliver_money);
        mailMoneyText = (TextView) findViewById(R.id.mail_money);
        noticeRow.setOnClickListener(this);
        logoRow.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        levelRow.setOnClickListener(this);
        addressRow.setOnClickListener(this);
        nameVerifyRow.setOnClickListener(this);
        cardVerifyRow.setOnClickListener(this);
        guaranteeRow.setOnClickListener(this);
        directRow.setOnClickListener(this);
        deliveryRow.setOnClickListener(this);
        startMoneyWrap.setOnClickListener(this);
        deliverMoneyWrap.setOnClickListener(this);
        mailMoneyWrap.setOnClickListener(this);
        previewTab = (TabView) findViewById(R.id.shop_preview);
        qrCodeTab = (TabView) findViewById(R.id.shop_qrcode);
        copyTab = (TabView) findViewById(R.id.shop_copy);
        shareTab = (TabView) findViewById(R.id.shop_share);
        previewTab.setOnClickListener(this);
        qrCodeTab.setOnClickListener(this);
        copyTab.setOnClickListener(this);
        shareTab.setOnClickListener(this);
        // Both are blanked because the notice content is shown in the separate noticeText view
        // rather than in the row's info area.
        noticeRow.setInfoText("");
        noticeRow.setInfoHintText("");
        // The image is inflated without a parent, so its layout params are set by hand to a 30dp
        // square before it becomes the logo row's info view.
        logoImage = (WdImageView) getLayoutInflater().inflate(R.layout.wdc_shop_route_img, null);
        int size = DensityUtils.dip2px(this, 30.0F);
        logoImage.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        logoRow.setInfoView(logoImage);
        levelView = new ShopLevelView(this);
        // A fixed initial level is shown until loadShopInfo replaces it with gradeType and
        // gradeCount from the response.
        levelView.showLevel(2, 0);
        levelRow.setInfoView(levelView);
        nameRow.setInfoTextLength(8);
    }

    /**
     * 加载店铺信息
     */
    private void loadShopInfo() {
        // The empty state is shown while the request runs. showContent follows only a non-null
        // success; a null response shows a system error and a failure goes to handleError.
        showEmpty();
        api.getShopInfo(ShopApi.LOCK, new SafeApiCallback<GetShopInfoResponse>(this) {
            @Override
            public void onSuccess(GetShopInfoResponse response) {
                if (response == null) {
                    showSystemError();
                } else {
                    // The whole response is cached and becomes the source for editors, dialogs and
                    // share content until a later reload replaces it.
                    shopInfo = response;
                    // An empty or null notice clears the text instead of showing an empty string
                    // from the server.
                    if (!TextUtils.isEmpty(response.shopNotice)) {
                        noticeText.setText(response.shopNotice);
                    } else {
                        noticeText.setText(null);
                    }
                    // Each price is prefixed with the yuan sign only when it is non-empty; for
                    // example "5" shows "￥5", while null or "" shows nothing.
                    startMoneyText.setText(TextUtils.isEmpty(response.startDeliveryPrice) ? "" : "￥" + response.startDeliveryPrice);
                    deliverMoneyText.setText(TextUtils.isEmpty(response.deliveryPrice) ? "" : "￥" + response.deliveryPrice);
                    mailMoneyText.setText(TextUtils.isEmpty(response.freeDeliveryPrice) ? "" : "￥" + response.freeDeliveryPrice);
                    logoImage.loadUrl(response.shopLogo);
                    nameRow.setInfoText(response.shopName);
                    // The address row shows only a yes/no completion label, not the address
                    // itself.
                    if (response.isAddressCompleted) {
                        addressRow.setInfoText(getString(R.string.wdc_shop_edit_yes));
                    } else {
                        addressRow.setInfoText(getString(R.string.wdc_shop_edit_no));
                    }
                    // Integer verification statuses are turned into labels by nameVerifyText and
                    // cardVerifyText.
                    nameVerifyRow.setInfoText(nameVerifyText(response.nameVerifyStatus));
                    cardVerifyRow.setInfoText(cardVerifyText(response.cardVerifyStatus));
                    guaranteeRow.setInfoText(response.enableWarrant ? getString(R.string.wdc_shop_open_yes) : getString(R.string.wdc_shop_open_no));
                    directRow.setInfoText(response.directAccount ? getString(R.string.wdc_shop_open_yes) : getString(R.string.wdc_shop_open_no));
                    deliveryRow.setInfoText(response.arrivePay ? getString(R.string.wdc_shop_open_yes) : getString(R.string.wdc_shop_open_no));
                    levelView.showLevel(response.gradeType, response.gradeCount);
                    showContent();
                }
            }

            @Override
            public void onFailure(Status status, VapException e) {
                handleError(status);
            }
        });
    }

    /**
     * 获取真实姓名认证文案
     */
    public String nameVerifyText(int type) {
        // Statuses 0 to 3 each map to their own string; any other value, negative or above 3,
        // falls through to the default string. For example, 2 gives verify_2 and 9 gives
        // verify_default.
        return type == 0 ? getString(R.string.wdc_shop_real_name_verify_0) : type == 1 ? getString(R.string.wdc_shop_real_name_verify_1) : type == 2 ? getString(R.string.wdc_shop_real_name_verify_2) : type == 3 ? getString(R.string.wdc_shop_real_name_verify_3) : getString(R.string.wdc_shop_real_name_verify_default);
    }

    /**
     * 获取证件认证文案
     */
    public String cardVerifyText(int type) {
        // Uses the same mapping as nameVerifyText, with the card-verification strings: 0 to 3 get
        // their own labels and anything else gets the default.
        return type == 0 ? getString(R.string.wdc_shop_card_verify_0) : type == 1 ? getString(R.string.wdc_shop_card_verify_1) : type == 2 ? getString(R.string.wdc_shop_card_verify_2) : type == 3 ? getString(R.string.wdc_shop_card_verify_3) : getString(R.string.wdc_shop_card_verify_default);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // The logo action sheet reports the user's choice back to this activity through onCamera,
        // onGallery or onCancel.
        if (id == 1000) {
            ShopActionSheetDialog dialog = new ShopActionSheetDialog(this);
            dialog.setListener(this);
            return dialog;
        }
        // The QR dialog needs shop data; without it the id is passed to super.onCreateDialog and
        // whatever that returns is used. showQrCode shows this id without checking shopInfo, so
        // this branch is the only guard.
        if (id == 1001) {
            Dialog dialog = null;
            if (shopInfo == null) {
                dialog = super.onCreateDialog(id);
            } else {
                dialog = new QrCodeDialog(this);
                ((QrCodeDialog) dialog).setListener(this);
                ((QrCodeDialog) dialog).setShopInfo(shopInfo);
            }
            return dialog;
        }
        // The share dialog is built from the cached name, logo and URL, with the same fallback to
        // super when nothing is loaded yet.
        if (id == 1002) {
            Dialog dialog = null;
            if (shopInfo == null) {
                dialog = super.onCreateDialog(id);
            } else {
                com.jalnelix.campus.base.dialog.ShareDialog.ShareDialogBuilder builder = new com.jalnelix.campus.base.dialog.ShareDialog.ShareDialogBuilder(this);
                dialog = builder.setTitle(shopInfo.shopName)
                        .setContent(getString(R.string.wdc_shop_share_desc))
                        .setImageUrl(shopInfo.shopLogo)
                        .setLink(shopInfo.shopUrl)
                        .build();
            }
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once and reused, so each show copies the current shopInfo in
        // again; for example, after a rename through request 10003, the share title uses the new
        // name. The instanceof checks skip a fallback dialog from super, and a null shopInfo
        // returns early without calling super.onPrepareDialog.
        if (id == 1001) {
            if (dialog instanceof QrCodeDialog) {
                if (shopInfo == null) {
                    return;
                }
                ((QrCodeDialog) dialog).setShopInfo(shopInfo);
            }
        } else if (id == 1002) {
            if (dialog instanceof com.jalnelix.campus.base.dialog.ShareDialog) {
                if (shopInfo == null) {
                    return;
                }
                ((com.jalnelix.campus.base.dialog.ShareDialog) dialog)
                        .setTitle(shopInfo.shopName)
                        .setContent(getString(R.string.wdc_shop_share_desc))
                        .setImageUrl(shopInfo.shopLogo)
                        .setLink(shopInfo.shopUrl);
            }
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.wdc_shop_manage_title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The flag is reset on every click, so only the two verification rows below leave it set
        // when the user navigates away.
        refreshOnStart = false;
        if (id == R.id.shop_notice) {
            editNotice();
            UtTracker.trackClick("Shop_Notice_Click");
        } else if (id == R.id.shop_logo) {
            pickLogo();
        } else if (id == R.id.shop_name) {
            editShopName();
        } else if (id == R.id.shop_level) {
            openLevel();
        } else if (id == R.id.shop_address) {
            editAddress();
        } else if (id == R.id.shop_realname_certification) {
            refreshOnStart = true;
            verifyName();
        } else if (id == R.id.shop_idcard_certification) {
            refreshOnStart = true;
            verifyIdCard();
        } else if (id == R.id.shop_guarantee) {
            openGuarantee();
        } else if (id == R.id.shop_direct) {
            editDirectAccount();
        } else if (id == R.id.shop_delivery) {
            editArrivePay();
        } else if (id == R.id.shop_preview) {
            previewShop();
            UtTracker.trackClick("Shop_Preview_Click");
        } else if (id == R.id.shop_qrcode) {
            showQrCode();
            UtTracker.trackClick("Shop_QRCode_Click");
        } else if (id == R.id.shop_copy) {
            copyShopLink();
            UtTracker.trackClick("Shop_Link_Click");
        } else if (id == R.id.shop_share) {
            shareShop();
            UtTracker.trackClick("Shop_Share_Click");
        } else if (id == R.id.start_money_wrap) {
            // Each price row opens its editor with the current value under its own request code
            // (10007 to 10009), and the matching branch in onActivityResult writes the new price
            // back.
            editStartMoney();
            UtTracker.trackClick("Shop_StartingPrice_Click");
        } else if (id == R.id.deliver_money_wrap) {
            editDeliveryMoney();
            UtTracker.trackClick("Shop_Freight_Click");
        } else if (id == R.id.mail_money_wrap) {
            editMailMoney();
            UtTracker.trackClick("Shop_FreeShipping_Click");
        }
    }

    /**
     * 编辑包邮金额
     */
    private void editMailMoney() {
        if (shopInfo != null) {
            // Request code 10009 pairs with the free-shipping price branch in onActivityResult;
            // the current value is sent as the "price" argument.
            routeForResultWithArgs(mailMoneyWrap, 10009,
                    new Object[]{"price", shopInfo.freeDeliveryPrice});
        }
    }

    /**
     * 编辑运费
     */
    private void editDeliveryMoney() {
        if (shopInfo != null) {
            // Request code 10008 pairs with the delivery-fee branch in onActivityResult.
            routeForResultWithArgs(deliverMoneyWrap, 10008,
                    new Object[]{"price", shopInfo.deliveryPrice});
        }
    }

    /**
     * 编辑起送金额
     */
    private void editStartMoney() {
        if (shopInfo != null) {
            // Request code 10007 pairs with the starting-price branch in onActivityResult.
            routeForResultWithArgs(startMoneyWrap, 10007,
                    new Object[]{"price", shopInfo.startDeliveryPrice});
        }
    }

    /**
     * 分享店铺
     */
    private void shareShop() {
        if (shopInfo != null) {
            // The share dialog is shown only once shop data exists; onPrepareDialog refreshes its
            // contents on each later show.
            showDialog(1002);
        }
    }

    /**
     * 复制店铺链接
     */
    private void copyShopLink() {
        if (shopInfo != null) {
            // Copies the name and URL joined by a single space; for example, a shop "Cafe" at its
            // shop URL becomes "Cafe " followed by that URL.
            String content = shopInfo.shopName + " " + shopInfo.shopUrl;
            ShareUtils.copyToClipboard(getApplicationContext(), content);
        }
    }

    /**
     * 显示二维码
     */
    private void showQrCode() {
        // No null check is needed here because onCreateDialog and onPrepareDialog handle a missing
        // shopInfo themselves.
        showDialog(1001);
    }

    /**
     * 预览店铺
     */
    private void previewShop() {
        if (shopInfo != null) {
            // Opens the shop's own public page through the app router.
            UrlRouter.open(this, shopInfo.shopUrl);
        }
    }

    /**
     * 编辑货到付款
     */
    private void editArrivePay() {
        if (shopInfo != null) {
            // Request code 10006 pairs with the cash-on-delivery branch, which reads back the
            // boolean "enable" extra.
            routeForResultWithArgs(deliveryRow, 10006,
                    new Object[]{"enable", shopInfo.arrivePay});
        }
    }

    /**
     * 编辑直接到账
     */
    private void editDirectAccount() {
        if (shopInfo != null) {
            // The verification flags are sent as booleans that are true only when the status
            // equals 1. The editor returns on request code 10005, possibly asking for a
            // verification page to be opened next.
            routeForResultWithArgs(directRow, 10005,
                    new Object[]{"nameVerify", shopInfo.nameVerifyStatus == 1,
                            "cardVerify", shopInfo.cardVerifyStatus == 1,
                            "directAccount", shopInfo.directAccount,
                            "defaultPay", shopInfo.defaultPay});
        }
    }

    /**
     * 打开保证金
     */
    private void openGuarantee() {
        // Opens the guarantee page with no arguments and expects no result back.
        route(guaranteeRow);
    }

    /**
     * 身份证认证
     */
    private void verifyIdCard() {
        if (shopInfo != null) {
            // Card verification is offered only when the name status equals 1; otherwise dialog
            // 100000 is shown, which this class's onCreateDialog does not build itself, so it is
            // left to the superclass.
            if (shopInfo.nameVerifyStatus != 1) {
                showDialog(100000);
            } else {
                // The flag is set again so that returning from the web page reloads the updated
                // card status.
                refreshOnStart = true;
                UrlRouter.open(this, getString(R.string.wdc_shop_card_verify_url));
            }
        }
    }

    /**
     * 真实姓名认证
     */
    private void verifyName() {
        // Returning from the name-verification web page reloads shop info on the next onStart.
        refreshOnStart = true;
        UrlRouter.open(this, getString(R.string.wdc_shop_name_verify_url));
    }

    @Override
    protected void setupExitDialog(ConfirmDialog dialog) {
        // The confirm dialog prompts the user to complete verification before card verification;
        // its buttons call back into isConfirmBlocked and isCancelBlocked below.
        if (dialog != null) {
            dialog.setContentGravity(Gravity.CENTER);
            dialog.setCancelText(getString(R.string.wdc_shop_cancel));
            dialog.setConfirmText(getString(R.string.wdc_shop_tip_go_verify));
            dialog.setContentText(getString(R.string.wdc_shop_tip_open_card_verify));
            dialog.setListener(this);
        }
    }

    @Override
    public boolean isConfirmBlocked() {
        // Confirming sends the user to name verification and arms the reload, matching what
        // verifyName does.
        refreshOnStart = true;
        UrlRouter.open(this, getString(R.string.wdc_shop_name_verify_url));
        return false;
    }

    @Override
    public boolean isCancelBlocked() {
        return false;
    }

    /**
     * 编辑店铺地址
     */
    private void editAddress() {
        if (shopInfo != null) {
            // Request code 10004 pairs with the address branch; the four address parts are sent so
            // the editor starts from the current values.
            routeForResultWithArgs(addressRow, 10004, new Object[]{
                    "userCity", shopInfo.userCity,
                    "userCollege", shopInfo.userCollege,
                    "userDormitory", shopInfo.userDormitory,
                    "userRoom", shopInfo.userRoom
            });
        }
    }

    /**
     * 打开店铺等级页面
     */
    private void openLevel() {
        if (shopInfo != null) {
            // Opens the level page with the grade type, count and score; it is not opened for a
            // result, so nothing on this screen changes when it returns.
            routeWithArgs(levelRow, new Object[]{"type", shopInfo.gradeType, "count", shopInfo.gradeCount, "score", shopInfo.gradeScore});
        }
    }

    /**
     * 编辑店铺名
     */
    private void editShopName() {
        if (shopInfo != null) {
            // The name is URL-encoded before being passed, with null sent as ""; for example, "My
            // Shop" is sent as "My+Shop". Request code 10003 pairs with the name branch.
            routeForResultWithArgs(nameRow, 10003,
                    new Object[]{"name", URLEncoder.encode(shopInfo.shopName == null ? "" : shopInfo.shopName)});
        }
    }

    /**
     * 选择Logo
     */
    private void pickLogo() {
        // Shows the action sheet built under id 1000 in onCreateDialog.
        showDialog(1000);
    }

    /**
     * 编辑店铺公告
     */
    private void editNotice() {
        if (shopInfo != null) {
            // The notice is URL-encoded the same way as the shop name and returns on request code
            // 10000.
            routeForResultWithArgs(noticeRow, 10000,
                    new Object[]{"notice", URLEncoder.encode(shopInfo.shopNotice == null ? "" : shopInfo.shopNotice)});
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onCamera() {
        // The camera needs both storage and camera permissions; if either is denied, only a toast
        // is shown.
        PermissionRequest.with(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .listener(new PermissionListener() {
                    @Override
                    public void onGranted(List<String> grantedPerms) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File dir = ScreenshotHelper.getCameraDir(ShopManagementActivity.this);
                        // The file name comes from a format string resource filled with the
                        // current time in milliseconds, so each capture gets a new file in the
                        // camera directory.
                        File file = new File(dir, getString(R.string.wdc_shop_jpeg_ext, System.currentTimeMillis()));
                        // The path is stored before the camera starts, because the camera's result
                        // for code 10002 carries no path and the handler relies on this field
                        // instead.
                        photoPath = file.getAbsolutePath();
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 10002);
                    }

                    @Override
                    public void onDenied(List<String> deniedPerms) {
                        Toast.makeText(ShopManagementActivity.this, R.string.wdc_shop_guarantee_permission, Toast.LENGTH_SHORT).show();
                    }
                }).request();
    }

    @Override
    public void onGallery() {
        PermissionRequest.with(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .listener(new PermissionListener() {
                    @Override
                    public void onGranted(List<String> grantedPerms) {
                        // 使用Image Chooser
                        final ImageChooserConfig config = ImageChooserConfig.getInstance();
                        config.setThemeColor(R.color.wdc_shop_red);
                        config.setImageLoader(new WdImageLoader());
                        config.setPreviewImageLoader(new PreviewImageLoader());
                        config.setShowCamera(true);
                        config.setSelectLimit(1);
                        Intent it = new Intent(ShopManagementActivity.this, ImageGridActivity.class);
                        startActivityForResult(it, 10001);
                    }

                    @Override
                    public void onDenied(List<String> deniedPerms) {
                        Toast.makeText(ShopManagementActivity.this, R.string.wdc_shop_guarantee_permission, Toast.LENGTH_SHORT).show();
                    }
                }).request();
    }

    @Override
    public void onShareWechat(String url, View view) {
        if (shopInfo != null) {
            // The QR dialog view is captured as a bitmap while the dialog is still showing, before
            // removeDialog dismisses it and drops the managed instance, so the next
            // showDialog(1001) builds a fresh one.
            Bitmap bitmap = ScreenshotHelper.captureView(view);
            removeDialog(1001);
            // The bitmap share puts shopUrl in the image URL field and sends to a single friend
            // via shareBitmapToFriend.
            new ShareContent.Builder(this)
                    .setBitmap(bitmap)
                    .setTitle(shopInfo.shopName)
                    .setImageUrl(shopInfo.shopUrl)
                    .setContent(getString(R.string.wdc_shop_share_desc))
                    .build()
                    .shareBitmapToFriend();
        }
    }

    @Override
    public void onShareWechatFriend(String url, View view) {
        if (shopInfo != null) {
            // Same capture-then-remove order as onShareWechat, but shared to the timeline.
            Bitmap bitmap = ScreenshotHelper.captureView(view);
            removeDialog(1001);
            new ShareContent.Builder(this)
                    .setBitmap(bitmap)
                    .setTitle(shopInfo.shopName)
                    .setImageUrl(shopInfo.shopUrl)
                    .setContent(getString(R.string.wdc_shop_share_desc))
                    .build()
                    .shareBitmapToTimeline();
        }
    }

    @Override
    public void onShareQq(String url, View view) {
        if (shopInfo != null) {
            // The QQ shares send a link card with the logo and the URL passed in by the dialog,
            // rather than a screenshot.
            removeDialog(1001);
            new ShareContent.Builder(this)
                    .setTitle(shopInfo.shopName)
                    .setImageUrl(shopInfo.shopLogo)
                    .setContent(getString(R.string.wdc_shop_share_desc))
                    .setUrl(url)
                    .build()
                    .shareToFriend();
        }
    }

    @Override
    public void onShareQqZone(String url, View view) {
        if (shopInfo != null) {
            // Same link card as onShareQq, sent through shareToTimeline.
            removeDialog(1001);
            new ShareContent.Builder(this)
                    .setTitle(shopInfo.shopName)
                    .setImageUrl(shopInfo.shopLogo)
                    .setContent(getString(R.string.wdc_shop_share_desc))
                    .setUrl(url)
                    .build()
                    .shareToTimeline();
        }
    }

    @Override
    public void onDownload(String url, final View view) {
        // Saving the QR image needs only storage permission; every outcome, whether saved, failed
        // or denied, removes dialog 1001 and shows a toast.
        PermissionRequest.with(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .listener(new PermissionListener() {
                    @Override
                    public void onGranted(List<String> grantedPerms) {
                        ScreenshotHelper.create()
                                .setView(view)
                                .shot(new ScreenshotHelper.ShotCallback() {
                                    @Override
                                    public void onSuccess(File file) {
                                        removeDialog(1001);
                                        // The saved File is formatted into the success message, so
                                        // the user sees where the image went.
                                        Toast.makeText(ShopManagementActivity.this, getString(R.string.wdc_shop_save_pic_success, file), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        removeDialog(1001);
                                        Toast.makeText(ShopManagementActivity.this, R.string.wdc_shop_save_pic_fail, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onDenied(List<String> deniedPerms) {
                        removeDialog(1001);
                        Toast.makeText(ShopManagementActivity.this, R.string.wdc_shop_guarantee_permission, Toast.LENGTH_SHORT).show();
                    }
                }).request();
    }

    @Override
    public void onClose() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The RESULT_OK branches read extras straight from data, so they require a non-null
        // Intent. Each one updates shopInfo only when it is loaded but always updates the visible
        // row.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10000) {
                String notice = data.getStringExtra("notice");
                if (shopInfo != null) {
                    shopInfo.shopNotice = notice;
                }
                // An empty returned notice clears the text, the same way loadShopInfo does.
                if (!TextUtils.isEmpty(notice)) {
                    noticeText.setText(notice);
                } else {
                    noticeText.setText(null);
                }
            } else if (requestCode == 10002) {
                // The camera result carries no data here; the path saved before launch is used,
                // and a missing path returns early, skipping super.onActivityResult.
                if (TextUtils.isEmpty(photoPath)) {
                    return;
                }
                File file = new File(photoPath);
                uploadLogo(file);
            } else if (requestCode == 10003) {
                String name = data.getStringExtra("name");
                if (shopInfo != null) {
                    shopInfo.shopName = name;
                }
                nameRow.setInfoText(name);
            } else if (requestCode == 10004) {
                String userCity = data.getStringExtra("userCity");
                String userCollege = data.getStringExtra("userCollege");
                String userDormitory = data.getStringExtra("userDormitory");
                String userRoom = data.getStringExtra("userRoom");
                if (shopInfo != null) {
                    shopInfo.userCity = userCity;
                    shopInfo.userCollege = userCollege;
                    shopInfo.userDormitory = userDormitory;
                    shopInfo.userRoom = userRoom;
                }
                // Any successful address edit marks the address as completed, whatever values came
                // back.
                addressRow.setInfoText(getString(R.string.wdc_shop_edit_yes));
            } else if (requestCode == 10006) {
                boolean enable = data.getBooleanExtra("enable", false);
                if (shopInfo != null) {
                    shopInfo.arrivePay = enable;
                }
                deliveryRow.setInfoText(enable ? getString(R.string.wdc_shop_open_yes) : getString(R.string.wdc_shop_open_no));
            } else if (requestCode == 10005) {
                boolean directAccount = data.getBooleanExtra("directAccount", false);
                boolean defaultPay = data.getBooleanExtra("defaultPay", false);
                // When both redirect flags are true, only name verification opens, because its
                // branch returns first.
                boolean toNameVerify = data.getBooleanExtra("toNameVerify", false);
                boolean toCardVerify = data.getBooleanExtra("toCardVerify", false);
                if (shopInfo != null) {
                    shopInfo.directAccount = directAccount;
                    shopInfo.defaultPay = defaultPay;
                }
                directRow.setInfoText(directAccount ? getString(R.string.wdc_shop_open_yes) : getString(R.string.wdc_shop_open_no));
                if (toNameVerify) {
                    UrlRouter.open(this, getString(R.string.wdc_shop_name_verify_url));
                    return;
                }
                if (toCardVerify) {
                    UrlRouter.open(this, getString(R.string.wdc_shop_card_verify_url));
                }
            } else if (requestCode == 10007) {
                String price = data.getStringExtra("price");
                if (shopInfo != null) {
                    // An empty or null price is stored as "" and clears the label; for example,
                    // "12.5" is stored as "12.5" and shown as "￥12.5".
                    shopInfo.startDeliveryPrice = TextUtils.isEmpty(price) ? "" : price;
                }
                startMoneyText.setText(TextUtils.isEmpty(price) ? "" : "￥" + price);
            } else if (requestCode == 10008) {
                String price = data.getStringExtra("price");
                if (shopInfo != null) {
                    shopInfo.deliveryPrice = TextUtils.isEmpty(price) ? "" : price;
                }
                deliverMoneyText.setText(TextUtils.isEmpty(price) ? "" : "￥" + price);
            } else if (requestCode == 10009) {
                String price = data.getStringExtra("price");
                if (shopInfo != null) {
                    shopInfo.freeDeliveryPrice = TextUtils.isEmpty(price) ? "" : price;
                }
                mailMoneyText.setText(TextUtils.isEmpty(price) ? "" : "￥" + price);
            }
        } else if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
            // 图片选择器返回的结果
            if (requestCode == 10001) {
                try {
                    // Any failure in this block is caught and printed, including a wrong extra
                    // type, an empty list (from get(0)), or a path that is not an absolute file
                    // URI.
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                    if (images == null) {
                        return;
                    }
                    ImageItem item = images.get(0);
                    if (item == null) {
                        return;
                    }
                    File file = new File(URI.create(item.path));
                    uploadLogo(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The superclass sees every result except the early returns for a missing camera path or a
        // missing chooser item.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传Logo
     */
    private void uploadLogo(File file) {
        // The loading dialog stays up through both steps: uploading the file, then saving the
        // returned scheme URL with setShopLogo. Each API success or failure callback, and the
        // upload failure callback, dismisses it.
        showLoadingDialog();
        UploadManager.getInstance(getApplicationContext()).upload(file, new UploadCallback<UploadResult>() {
            @Override
            public void onProgress(long current, long total, boolean done) {

            }

            @Override
            public void onSuccess(final UploadResult result) {
                if (result != null) {
                    final SetShopLogoRequest request = new SetShopLogoRequest();
                    request.shopLogo = result.getSchemeUrl();
                    api.setShopLogo(request, new SafeApiCallback<Boolean>(ShopManagementActivity.this) {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            dismissLoadingDialog();
                            if (aBoolean) {
                                if (shopInfo != null) {
                                    // On a confirmed change, the cached shopCode is cleared and
                                    // the logo URL is replaced, so later shares and dialogs use
                                    // the new logo.
                                    shopInfo.shopCode = null;
                                    shopInfo.shopLogo = result.getSchemeUrl();
                                }
                                logoImage.loadUrl(result.getSchemeUrl());
                            } else {
                                Toast.makeText(ShopManagementActivity.this, R.string.wdc_shop_modify_logo_fail, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Status status, VapException e) {
                            dismissLoadingDialog();
                            Toast.makeText(ShopManagementActivity.this, R.string.wdc_shop_modify_logo_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(com.qualator.upload.model.Status status, Throwable throwable) {
                dismissLoadingDialog();
                Toast.makeText(ShopManagementActivity.this, R.string.wdc_shop_modify_logo_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void routeForResult(View v, int requestCode) {
        loadShopInfo();
    }
}
