/*
 * A loading dialog that shows a loading image. The constructor builds its content right away and
 * makes the dialog non-cancelable, so the caller must dismiss it.
 */
package com.jalnelix.campus.base.dialog;

import android.app.Dialog;
import android.content.Context;

import com.jalnelix.campus.base.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * loading
 */
public class LoadingDialog extends Dialog {
	private WdImageView loadingImage;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		initView();
	}

	private void initView() {
		setContentView(R.layout.wdc_base_dialog_loading);
		loadingImage = (WdImageView) findViewById(R.id.loading_img);
		loadingImage.loadResource(R.drawable.wdc_base_loading);
		// Back presses do not close the dialog, so only dismiss() ends it.
		setCancelable(false);
	}
}
