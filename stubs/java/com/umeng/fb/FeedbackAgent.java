/*
 * Stand-in for umeng feedback's FeedbackAgent (the SDK is not served): gives the conversation kept
 * on the device (see model/Conversation).
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }
}
