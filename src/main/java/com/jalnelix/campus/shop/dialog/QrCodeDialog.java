package com.jalnelix.campus.shop.dialog;

import android.content.Context;

/**
 * The shop's QR code dialog (dialog 1001 of the settings screen); the work is ShareDialog's.
 */
public class QrCodeDialog extends ShareDialog {
    public QrCodeDialog(Context context) {
        super(context);
    }
}
