/*
 * Builds the whole sheet in the constructor. It takes the given channels or, when there are none,
 * the configured default types, and adds one item view per channel into a container found in the
 * configured dialog layout. Icons, the item and dialog layouts, and the window background all come
 * from SocialShareUtil at construction, so init and the setters must run before a dialog is made.
 * The click listener is read only when an item is tapped, so it can be set after construction. The
 * constructor is protected, so dialogs are made through subclasses.
 */
package com.qualator.share.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualator.share.util.SocialShareUtil;

/**
 * A bottom sheet of share channels, built from the layouts given to SocialShareUtil.init (the
 * items go into the dialog layout's view tagged "share_channels", else its root; each item's
 * first ImageView gets the channel's icon and its first TextView the name). A tap closes the
 * sheet and tells the OnChannelClickListener the channel's type.
 */
public class BaseShareDialog extends Dialog {

    public interface OnChannelClickListener {
        void onChannelClick(int type);
    }

    /**
     * Pairs a channel type with the label shown under its icon.
     */
    public static class Channel {
        public final int type;
        public final String name;

        Channel(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * This may stay null; a tap then only closes the sheet.
     */
    private OnChannelClickListener listener;

    /**
     * Type 7 and any type without its own case get the catch-all label, and the type is still
     * passed on unchanged.
     */
    public static Channel createChannel(int type) {
        switch (type) {
            case 1:
                return new Channel(type, "微博");
            case 2:
                return new Channel(type, "QQ好友");
            case 3:
                return new Channel(type, "QQ空间");
            case 4:
                return new Channel(type, "微信好友");
            case 5:
                return new Channel(type, "朋友圈");
            default:
                return new Channel(type, "更多");
        }
    }

    protected BaseShareDialog(Context context, Channel[] channels) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getDestinations returns a copy, so building from it leaves the configured list
        // untouched.
        if (channels == null) {
            int[] types = SocialShareUtil.getDestinations();
            channels = new Channel[types.length];
            for (int i = 0; i < types.length; i++) {
                channels[i] = createChannel(types[i]);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        int dialogLayout = SocialShareUtil.getLayout(0);
        int itemLayout = SocialShareUtil.getLayout(1);
        // Without a dialog layout the root is a bare LinearLayout, whose default horizontal
        // orientation puts the items side by side.
        ViewGroup root = dialogLayout != 0 ? (ViewGroup) inflater.inflate(dialogLayout, null) : new LinearLayout(context);
        View tagged = root.findViewWithTag("share_channels");
        // A tagged view that is not a ViewGroup cannot hold children, so the items then go into
        // the root.
        ViewGroup box = tagged instanceof ViewGroup ? (ViewGroup) tagged : root;
        for (final Channel channel : channels) {
            // The item is inflated against box so it gets box's layout parameters, but it is left
            // unattached until addView. Without an item layout each item is a plain TextView,
            // which find then returns as the label while the icon stays null.
            View item = itemLayout != 0 ? inflater.inflate(itemLayout, box, false) : new TextView(context);
            ImageView icon = find(item, ImageView.class);
            TextView label = find(item, TextView.class);
            // A 0 icon means none is configured, so the layout's own image is kept.
            if (icon != null && SocialShareUtil.getIcon(channel.type) != 0) {
                icon.setImageResource(SocialShareUtil.getIcon(channel.type));
            }
            if (label != null) {
                label.setText(channel.name);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener runs, so a listener that opens another
                    // screen does so with the sheet already closing.
                    dismiss();
                    if (listener != null) {
                        listener.onChannelClick(channel.type);
                    }
                }
            });
            box.addView(item);
        }
        setContentView(root);
        // getWindow can be null, so the bottom placement, full width and background are applied
        // only when it exists.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With no background configured (0), the dialog keeps its theme's window background.
            if (SocialShareUtil.getBackground() != 0) {
                window.setBackgroundDrawableResource(SocialShareUtil.getBackground());
            }
        }
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        this.listener = listener;
    }

    /**
     * Searches depth first with the view itself checked before its children, so the first match in
     * layout order wins. For example, an item with an ImageView followed by a LinearLayout holding
     * a TextView gives that ImageView and that TextView.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
