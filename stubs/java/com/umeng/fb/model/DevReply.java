/*
 * Stand-in for umeng feedback's DevReply (the SDK is not served): a reply from the developer.
 */
package com.umeng.fb.model;

public class DevReply extends Reply {
    DevReply(String content, long createdAt, String status) {
        super(content, createdAt, status);
    }
}
