/*
 * Bottom sheet with camera, gallery and cancel buttons. Each click forwards to the matching
 * ActionSheetListener method and then dismisses, so the dialog closes after one choice whether or
 * not a listener is set.
 */
package com.jalnelix.campus.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.jalnelix.campus.shop.R;

import java.lang.ref.WeakReference;

public class ShopActionSheetDialog extends Dialog implements View.OnClickListener {
    private Button cameraButton;
    private Button galleryButton;
    private Button cancelButton;
    /**
     * Weakly held; the caller must keep its own reference, or clicks only dismiss.
     */
    private WeakReference<ActionSheetListener> listener;

    public void setListener(ActionSheetListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public ShopActionSheetDialog(Context context) {
        super(context, R.style.ShopDialogStyle);
        setupContent(this);
    }

    public void setupContent(Dialog dialog) {
        dialog.setContentView(R.layout.wdc_shop_dialog_action_sheet);
        cameraButton = (Button) findViewById(R.id.camera);
        galleryButton = (Button) findViewById(R.id.gallery);
        cancelButton = (Button) findViewById(R.id.cancel);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full screen width, with the height wrapping the buttons.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera) {
            if (listener != null && listener.get() != null) {
                listener.get().onCamera();
            }
        } else if (id == R.id.gallery) {
            if (listener != null && listener.get() != null) {
                listener.get().onGallery();
            }
        } else if (id == R.id.cancel) {
            if (listener != null && listener.get() != null) {
                listener.get().onCancel();
            }
        }
        // Reached for every id, after the listener call if one ran.
        dismiss();
    }

    /**
     * One method is called per click, just before the dialog dismisses.
     */
    public static interface ActionSheetListener {
        void onCamera();

        void onGallery();

        void onCancel();
    }
}
