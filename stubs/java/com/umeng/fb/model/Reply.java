/*
 * Stand-in for umeng feedback's Reply (the SDK is not served): one message of the conversation.
 */
package com.umeng.fb.model;

import java.util.Date;

public class Reply {
    final String content;
    final long createdAt;
    String status;

    Reply(String content, long createdAt, String status) {
        this.content = content;
        this.createdAt = createdAt;
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public Date getDatetime() {
        return new Date(createdAt);
    }
}
