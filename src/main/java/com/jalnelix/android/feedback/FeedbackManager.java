package com.jalnelix.android.feedback;

import android.content.Context;
import android.content.Intent;

/**
 * 意见反馈：打开反馈页，页面把用户写的内容发给服务端。
 */
public class FeedbackManager {
    private static final FeedbackManager INSTANCE = new FeedbackManager();

    /** Colour resource ids of the screen; the first colours its send button. */
    int[] colors;

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** avatarUrl: the sender's picture, sent along with the message (may be null). */
    public void startFeedback(Context context, String avatarUrl) {
        Intent intent = new Intent(context, FeedbackActivity.class).putExtra(FeedbackActivity.EXTRA_AVATAR, avatarUrl);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
