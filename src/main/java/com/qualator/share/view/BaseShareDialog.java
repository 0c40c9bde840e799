package com.qualator.share.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A bottom sheet with one button per share channel; a tap tells the listener the channel's type
 * and closes the sheet.
 */
public class BaseShareDialog extends Dialog {
    public interface OnChannelClickListener {
        void onChannelClick(int type);
    }

    public static class Channel {
        public final int type;
        public final String name;

        public Channel(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private static final String[] NAMES = {"", "微博", "QQ", "QQ空间", "微信", "朋友圈", "短信", "复制链接"};

    public static Channel createChannel(int type) {
        return new Channel(type, type >= 0 && type < NAMES.length ? NAMES[type] : String.valueOf(type));
    }

    private OnChannelClickListener listener;

    public BaseShareDialog(Context context, Channel[] channels) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        for (final Channel channel : channels) {
            Button button = new Button(context);
            button.setText(channel.name);
            button.setTag(channel.type);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onChannelClick(channel.type);
                    }
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(row);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        this.listener = listener;
    }
}
