/*
 * Centered share dialog for a shop; the logo, name and QR code come from a GetShopInfoResponse set
 * before show. onStart fills the views and, when the response has no shopCode, fetches one through
 * ShopApi and writes it back into that response. Each share button passes the current shopCode and
 * the qrcodeWrap view to a weakly held ShareListener, which does the sharing. Only the close
 * button dismisses.
 */
package com.jalnelix.campus.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.R;
import com.jalnelix.campus.shop.vap.ShopApi;
import com.jalnelix.campus.shop.vap.model.response.GetShopCodeResponse;
import com.jalnelix.campus.shop.vap.model.response.GetShopInfoResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.ref.WeakReference;

public class ShareDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * The container passed to every share and download call alongside the code.
	 */
	private View qrcodeWrap;
    private ImageView closeButton;
    private WdImageView logoView;
    private TextView nameView;
    private WdImageView qrcodeView;

    private ImageView wechatButton;
    private ImageView wechatFriendButton;
    private ImageView qqButton;
    private ImageView qqZoneButton;
    private ImageView downloadButton;

    /**
     * Holds the caller's object by reference, so a code fetched in onStart is visible to the
     * caller too.
     */
    private GetShopInfoResponse shopInfo;
    private WeakReference<ShareListener> listener;

    public void setListener(ShareListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Must be set before show; onStart reads it, and onClick reads shopInfo.shopCode on every
     * share button.
     */
    public void setShopInfo(GetShopInfoResponse shopInfo) {
        this.shopInfo = shopInfo;
    }

    public ShareDialog(Context context) {
        super(context, R.style.ShopDialogStyle);
        setupContent(this);
    }

    public void setupContent(Dialog dialog) {
        dialog.setContentView(R.layout.wdc_shop_dialog_share);
		qrcodeWrap = findViewById(R.id.qrcode_wrap);
        closeButton = (ImageView) findViewById(R.id.close);
        logoView = (WdImageView) findViewById(R.id.shop_logo);
        nameView = (TextView) findViewById(R.id.shop_name);
        qrcodeView = (WdImageView) findViewById(R.id.shop_qrcode);

        wechatButton = (ImageView) findViewById(R.id.share_wechat);
        wechatFriendButton = (ImageView) findViewById(R.id.share_wechat_friend);
        qqButton = (ImageView) findViewById(R.id.share_qq);
        qqZoneButton = (ImageView) findViewById(R.id.share_qqzone);
        downloadButton = (ImageView) findViewById(R.id.share_download);

        closeButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        wechatFriendButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

		Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so the views are refilled from the current shopInfo each time; with
        // no shopInfo they keep whatever the layout shows.
        if (shopInfo != null) {
            logoView.loadUrl(shopInfo.shopLogo);
            qrcodeView.loadUrl(shopInfo.shopCode);
            nameView.setText(shopInfo.shopName);
            if (TextUtils.isEmpty(shopInfo.shopCode)) {
                // Only a missing code triggers the request; once onSuccess stores the code, later
                // shows skip it.
                VapManager.getInstance().getService(ShopApi.class).getShopCode(ShopApi.LOCK, new SafeApiCallback<GetShopCodeResponse>(this.getOwnerActivity()) {
                    @Override
                    public void onSuccess(GetShopCodeResponse getShopCodeResponse) {
                        if (getShopCodeResponse != null && !TextUtils.isEmpty(getShopCodeResponse.shopCode)) {
                            qrcodeView.loadUrl(getShopCodeResponse.shopCode);
                            shopInfo.shopCode = getShopCodeResponse.shopCode;
                        } else {
                            // A null response or an empty code leaves the QR view as it was and
                            // shows a fixed error toast.
                            Toast.makeText(ShareDialog.this.getContext(), "系统开小差", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Status status, VapException e) {
                        Toast.makeText(ShareDialog.this.getContext(), status.getDescription(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close) {
			if (listener != null && listener.get() != null) {
				listener.get().onClose();
			}
			// Close is the only button that dismisses; the share and download buttons leave the
			// dialog open.
			dismiss();
		} else if (id == R.id.share_wechat) {
			if (listener != null && listener.get() != null) {
                // picPath receives shopCode, which may still be empty if the fetch has not
                // finished or has failed.
                listener.get().onShareWechat(shopInfo.shopCode, qrcodeWrap);
            }
		} else if (id == R.id.share_wechat_friend) {
			if (listener != null && listener.get() != null) {
                listener.get().onShareWechatFriend(shopInfo.shopCode, qrcodeWrap);
            }
		} else if (id == R.id.share_qq) {
			if (listener != null && listener.get() != null) {
                listener.get().onShareQq(shopInfo.shopCode, qrcodeWrap);
            }
		} else if (id == R.id.share_qqzone) {
			if (listener != null && listener.get() != null) {
                listener.get().onShareQqZone(shopInfo.shopCode, qrcodeWrap);
            }
		} else if (id == R.id.share_download) {
			if (listener != null && listener.get() != null) {
                listener.get().onDownload(shopInfo.shopCode, qrcodeWrap);
            }
		}
	}

    /**
     * Each method's String argument carries shopInfo.shopCode, the value loaded into the QR image
     * view, and its View is qrcodeWrap.
     */
    public static interface ShareListener {
    	void onClose();
        void onShareWechat(String picPath, View view);
        void onShareWechatFriend(String picPath, View view);
        void onShareQq(String picPath, View view);
        void onShareQqZone(String picPath, View view);
        void onDownload(String picPath, View view);
    }
}
