/*
 * Centered confirm dialog with a message and two buttons. The constructor inflates the layout and
 * wires both buttons to onClick, where a weakly held ConfirmListener decides whether the click may
 * dismiss. The setters change text or gravity after construction.
 */
package com.jalnelix.campus.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalnelix.campus.shop.R;

import java.lang.ref.WeakReference;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView contentView;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Held weakly, so the caller must keep its own reference to the listener.
     */
    private WeakReference<ConfirmListener> listener;

    public void setListener(ConfirmListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.ShopDialogStyle);
        setupContent(this);
    }

    public void setupContent(Dialog dialog) {
        dialog.setContentView(R.layout.wdc_shop_dialog_confirm);
        contentView = (TextView) findViewById(R.id.dialog_content);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        confirmButton = (Button) findViewById(R.id.dialog_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Full screen width, with the height wrapping the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            if (listener != null && listener.get() != null) {
                // A listener returning true keeps the dialog open and false lets it dismiss; with
                // no live listener, neither button dismisses.
                if(!listener.get().isCancelBlocked()){
                    dismiss();
                }
            }
        } else if (id == R.id.dialog_confirm) {
            if (listener != null && listener.get() != null) {
                if(!listener.get().isConfirmBlocked()) {
                    dismiss();
                }
            }
        }
    }

    public void setContentText(String message) {
        // Null or empty text is ignored and the current text stays; the same holds for all three
        // text setters.
        if (!TextUtils.isEmpty(message)) {
            if(contentView!=null) {
                contentView.setText(message);
            }
        }
    }

    /**
     * Takes a Gravity constant and applies it to the message text only.
     */
    public void setContentGravity(int gravity) {
        if (contentView != null) {
            contentView.setGravity(gravity);
        }
    }

    public void setConfirmText(String message) {
        if (!TextUtils.isEmpty(message)) {
            if(confirmButton!=null) {
                confirmButton.setText(message);
            }
        }
    }

    public void setCancelText(String message) {
        if (!TextUtils.isEmpty(message)) {
            if(cancelButton!=null) {
                cancelButton.setText(message);
            }
        }
    }

    /**
     * Each method is asked when the matching button is clicked; returning true blocks the dismiss.
     */
    public static interface ConfirmListener {
        boolean isConfirmBlocked();
        boolean isCancelBlocked();
    }
}
