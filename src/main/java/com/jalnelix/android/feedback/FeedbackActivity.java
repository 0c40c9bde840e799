/*
 * Builds a feedback screen in code: a vertical layout with a multi-line text box and a send
 * button. Pressing send trims the text and rejects an empty one with a toast. Otherwise it sends
 * the text, with the avatar URL from the starting intent, through the service FeedbackApi
 * describes. Success thanks the user and closes the screen; failure re-enables the button and
 * shows the status description.
 */
package com.jalnelix.android.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

/**
 * 反馈页：一个输入框和发送按钮；发送成功后关闭。
 */
public class FeedbackActivity extends Activity {
    /**
     * Intent extra key under which FeedbackManager.startFeedback puts the avatar URL; submit reads
     * it back, so both sides must use this constant.
     */
    static final String EXTRA_AVATAR = "avatar";

    EditText input;
    Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setHint("请输入反馈内容");
        input.setMinLines(4);
        send = new Button(this);
        send.setText("发送");
        // colors holds resource ids, not colour values, so the first one is resolved through
        // getResources; a null or empty array keeps the default button look.
        int[] colors = FeedbackManager.getInstance().colors;
        if (colors != null && colors.length > 0) {
            send.setBackgroundColor(getResources().getColor(colors[0]));
        }
        send.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                submit();
            }
        });
        root.addView(input);
        root.addView(send);
        setContentView(root);
    }

    private void submit() {
        String content = input.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        FeedbackApi.FeedbackRequest request = new FeedbackApi.FeedbackRequest();
        request.content = content;
        // getStringExtra gives null when the screen was started without the extra, and the request
        // then goes out with no avatar.
        request.avatar = getIntent().getStringExtra(EXTRA_AVATAR);
        // Disabled so repeated taps cannot send the same text again while the call is pending;
        // only onFailure turns it back on.
        send.setEnabled(false);
        VapManager.getInstance().getService(FeedbackApi.class).submit(request, new SafeApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean ok) {
                Toast.makeText(FeedbackActivity.this, "感谢反馈", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(Status status, VapException e) {
                send.setEnabled(true);
                Toast.makeText(FeedbackActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
