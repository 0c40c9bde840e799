package com.koudai.jsbridge.longclick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;

import java.util.List;

/**
 * Stand-in for the maker's action sheet (its library can't be had here): a list of items shown at
 * the bottom of the screen; a tap closes it and calls onItemClick with the item.
 */
public abstract class ActionSheetDialog {
    private final AlertDialog dialog;

    public ActionSheetDialog(Activity activity, final List<String> items) {
        dialog = new AlertDialog.Builder(activity)
                .setItems(items.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onItemClick(items.get(which));
                    }
                })
                .create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public void show() {
        dialog.show();
    }

    public abstract void onItemClick(String item);
}
