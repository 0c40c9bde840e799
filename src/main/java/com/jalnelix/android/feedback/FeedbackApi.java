/*
 * Declares the feedback.submit call (scope commonserver, version 1.0); FeedbackRequest is the
 * serializable body carrying the text and the avatar URL.
 */
package com.jalnelix.android.feedback;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.vap.android.Api;

public interface FeedbackApi {
    /** Sends {content, avatar}; true once stored. */
    @Api(name = "feedback.submit", scope = "commonserver", version = "1.0")
    void submit(FeedbackRequest request, SafeApiCallback<Boolean> callback);

    class FeedbackRequest implements java.io.Serializable {
        public String content;
        public String avatar;
    }
}
