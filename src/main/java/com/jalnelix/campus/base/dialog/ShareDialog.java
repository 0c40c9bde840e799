/*
 * A share dialog built through ShareDialogBuilder. The builder collects a title, content, image
 * URL, link and channel list. build() passes the context and channels to BaseShareDialog and
 * copies the content fields. The dialog registers itself as the channel click listener.
 * onChannelClick then sends the stored fields to ShareManager.share with the same type number it
 * received, or calls ShareUtils.shareLink for type 7.
 */
package com.jalnelix.campus.base.dialog;

import android.content.Context;

import com.qualator.share.ShareManager;
import com.qualator.share.util.ShareUtils;
import com.qualator.share.view.BaseShareDialog;

public class ShareDialog extends BaseShareDialog implements BaseShareDialog.OnChannelClickListener {

	String title;
	String content;
	String imageUrl;
	String link;

	/**
	 * The dialog's setters change fields that are read at click time, so they affect every later
	 * share.
	 */
	public ShareDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareDialog setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public ShareDialog setLink(String link) {
		this.link = link;
		return this;
	}

	public ShareDialog setContent(String content) {
		this.content = content;
		return this;
	}

	Channel[] channels;

	public static class ShareDialogBuilder {

		/**
		 * The context constructor assigns this same array instance to each builder. Writing into
		 * one builder's getChannels() result therefore changes the defaults for every builder.
		 */
		public static Channel[] DEFAULT_CHANNELS = new Channel[]{
				ShareDialog.createChannel(4),
				ShareDialog.createChannel(5),
				ShareDialog.createChannel(2),
				ShareDialog.createChannel(3),
				ShareDialog.createChannel(7),
		};

		Context context;
		Channel[] channels;

		String title;
		String content;
		String imageUrl;
		String link;

		public ShareDialogBuilder(Context context) {
			this.context = context;

			channels = DEFAULT_CHANNELS;
		}

		/**
		 * Leaves context and channels null, and build() passes those values to the base dialog.
		 */
		public ShareDialogBuilder() {
		}

		public ShareDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public ShareDialogBuilder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public ShareDialogBuilder setContent(String content) {
			this.content = content;
			return this;
		}

		public Context getContext() {
			return context;
		}

		public Channel[] getChannels() {
			return channels;
		}

		public ShareDialog build() {
			return new ShareDialog(this);
		}
	}

	/**
	 * Private, so build() is the only way to create the dialog.
	 */
	private ShareDialog(ShareDialogBuilder builder) {
		super(builder.getContext(), builder.getChannels());
		channels = builder.channels;
		title = builder.title;
		content = builder.content;
		imageUrl = builder.imageUrl;
		link = builder.link;

		setOnChannelClickListener(this);
	}

	@Override
	public void onChannelClick(int type) {
		// Type numbers that match no branch are ignored.
		if (type == 4) {
			ShareManager.share(getContext(), title,content, imageUrl, link, 4);
		} else if (type == 5) {
			ShareManager.share(getContext(), title,content, imageUrl, link, 5);
		} else if (type == 2) {
			ShareManager.share(getContext(), title,content, imageUrl, link, 2);
		} else if (type == 3) {
			ShareManager.share(getContext(), title,content, imageUrl, link, 3);
		} else if (type == 7) {
			// 只分享链接
			ShareUtils.shareLink(getContext(), link);
		}
	}
}
