/*
 * Shows one buyer's contact card and lets the seller reach them. On creation the layout is
 * inflated and the views are bound. fillContactInfo then reads the buyer's nickname, real name,
 * avatar URL, phone and messaging handle from the launch parameters into those views, and keeps
 * the phone and handle in fields. The call and SMS buttons each request a runtime permission and
 * build an intent to the stored number only once it is granted; a denial shows a toast. Tapping
 * the phone or handle label copies that value to the clipboard, and the handle label also tries to
 * launch an external app by its hard-coded package and launcher activity.
 */
package com.jalnelix.campus.customer.contact;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.koudai.compat.permission.PermissionListener;
import com.koudai.compat.permission.PermissionRequest;
import com.koudai.lib.util.ToastUtil;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.customer.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * 联系对方
 */
public class ContactActivity extends WDCampusBaseActivity {

    /**
     * Fetched on the first copy and reused after that; nothing reads it before copyToClipboard.
     */
    private ClipboardManager clipboardManager;
    private WdImageView avatarView;
    private TextView nicknameView;
    private TextView trueNameView;
    private TextView callButton;
    private TextView sendButton;
    private TextView phoneNumView;
    private TextView weixinNumView;
    private TextView weixinTxtView;
    private TextView phoneTxtView;
    /**
     * Set from the launch parameters in fillContactInfo, then read by the click handlers.
     */
    private String buyerPhone;
    /**
     * Messaging handle, copied by the handle label's click handler; it is set and read the same
     * way as buyerPhone.
     */
    private String buyerWechat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks in this
        // layout and would return null otherwise.
        setContentView(R.layout.wdc_customer_ac_contact);
        initViews();
    }

    @Override
    protected String getTitleText() {
        return "联系对方";
    }


    /**
     * Binds the views, fills them from the launch parameters, then attaches click listeners, so
     * buyerPhone and buyerWechat are already set before any tap can reach a handler.
     */
    private void initViews() {
        avatarView = (WdImageView) findViewById(R.id.wdc_home_contact_user_avatar);
        nicknameView = (TextView) findViewById(R.id.wdc_home_contact_user_nickname);
        trueNameView = (TextView) findViewById(R.id.wdc_home_contact_user_name);
        callButton = (TextView) findViewById(R.id.wdc_customer_call);
        sendButton = (TextView) findViewById(R.id.wdc_customer_send);
        phoneNumView = (TextView) findViewById(R.id.wdc_customer_phone_num);
        weixinNumView = (TextView) findViewById(R.id.wdc_customer_weixin_num);
        phoneTxtView = (TextView) findViewById(R.id.wdc_customer_phone_txt);
        weixinTxtView = (TextView) findViewById(R.id.wdc_customer_weixin_txt);
        // Must run after all views are bound, because it writes into them and may disable
        // callButton and sendButton.
        fillContactInfo();
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placing the call needs CALL_PHONE at runtime, so callPhone runs only from
                // onGranted; a denial shows the shared deny-permission toast and nothing is
                // dialed.
                PermissionRequest.with(ContactActivity.this).permission(Manifest.permission.CALL_PHONE).listener(new PermissionListener() {
                    @Override
                    public void onGranted(List<String> list) {
                        callPhone();
                    }

                    @Override
                    public void onDenied(List<String> list) {
                        ToastUtil.show(ContactActivity.this, getString(R.string.wdc_customer_contact_deny_permission), Toast.LENGTH_SHORT);
                    }
                }).request();

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission gate as the call button, here asking for SEND_SMS before sendSms
                // opens the composer.
                PermissionRequest.with(ContactActivity.this).permission(Manifest.permission.SEND_SMS).listener(new PermissionListener() {
                    @Override
                    public void onGranted(List<String> list) {
                        sendSms();
                    }

                    @Override
                    public void onDenied(List<String> list) {
                        ToastUtil.show(ContactActivity.this, getString(R.string.wdc_customer_contact_deny_permission), Toast.LENGTH_SHORT);
                    }
                }).request();

            }
        });
        phoneTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked before copying; this label is VISIBLE only when buyerPhone is
                // non-empty.
                UtTracker.trackClick("Customer_CopyNumber_Click");
                copyToClipboard(buyerPhone);
            }
        });
        weixinTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtTracker.trackClick("Customer_CopyWeChat_Click");
                // The copy happens first, so the handle is on the clipboard ready to paste when
                // the external app opens; if the app is missing only a toast follows, but the copy
                // has still happened.
                copyToClipboard(buyerWechat);
                openWeChat();
            }
        });
    }

    /**
     * Each value comes from getUrlParam under a fixed key; an empty or null value gets placeholder
     * text or a hidden label instead.
     */
    private void fillContactInfo() {
        String nickName = getUrlParam("buyerNickName");
        String buyerTrueName = getUrlParam("buyerTrueName");
        String userImgUrl = getUrlParam("userImgUrl");
        buyerPhone = getUrlParam("buyerTelephone");
        buyerWechat = getUrlParam("buyerWechatName");
        // With no URL the avatar is left as the layout defines it.
        if (!TextUtils.isEmpty(userImgUrl)) {
            avatarView.loadUrl(userImgUrl);
        }
        if (!TextUtils.isEmpty(nickName)) {
            nicknameView.setText(nickName);
        } else {
            nicknameView.setText("");
        }
        if (!TextUtils.isEmpty(buyerTrueName)) {
            trueNameView.setText(buyerTrueName);
        } else {
            trueNameView.setText("");
        }
        if (!TextUtils.isEmpty(buyerPhone)) {
            phoneNumView.setText(buyerPhone);
            phoneTxtView.setVisibility(View.VISIBLE);
        } else {
            phoneNumView.setText("暂无手机号码");
            // INVISIBLE rather than GONE keeps the row's layout unchanged when there is nothing to
            // copy. With no number there is nothing to call or text either.
            phoneTxtView.setVisibility(View.INVISIBLE);
            callButton.setEnabled(false);
            sendButton.setEnabled(false);
        }
        if (!TextUtils.isEmpty(buyerWechat)) {
            weixinTxtView.setVisibility(View.VISIBLE);
            weixinNumView.setText(buyerWechat);
        } else {
            // Mirrors the phone branch, but the call and SMS buttons are left alone because they
            // depend only on the phone number.
            weixinTxtView.setVisibility(View.INVISIBLE);
            weixinNumView.setText("暂无微信昵称");
        }

    }

    private void callPhone() {
        UtTracker.trackClick("Customer_Phone_Click");
        // The raw number is appended to a tel: URI, e.g. 12345 becomes tel:12345; ACTION_CALL
        // dials directly, which is why CALL_PHONE was requested first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + buyerPhone));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void sendSms() {
        UtTracker.trackClick("Customer_SMS_Click");
        // ACTION_SENDTO with an smsto: URI opens a messaging composer addressed to the number; it
        // does not send anything by itself.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + buyerPhone));
        startActivity(intent);
    }

    /**
     * Replaces whatever was on the clipboard with content and confirms each call with a toast.
     */
    private void copyToClipboard(String content) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        clipboardManager.setText(content);
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();

    }

    /**
     * 打开微信
     */
    private void openWeChat() {
        // Launches the hard-coded package's launcher activity in a new task, but only after
        // confirming the package is installed; otherwise a toast asks the user to install it.
        if (isWeChatInstalled(this)) {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(this, "请先安装微信!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 判断微信是否存在
     */
    private boolean isWeChatInstalled(Context context) {

        // Scans the installed-package list in order and compares names exactly, returning on the
        // first match; a null list counts as not installed.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfo = pm.getInstalledPackages(0);

        if (packageInfo == null) {
            return false;
        }

        for (int i = 0; i < packageInfo.size(); i++) {
            String name = packageInfo.get(i).packageName;

            if (name.equals("com.tencent.mm")) {
                return true;
            }
        }

        return false;
    }

}
