/*
 * Stand-in for umeng feedback's Conversation (the SDK is not served): the conversation is kept on
 * the device, in the private preferences "umeng_fb_conversation", key "replies": a JSON array of
 * {"type": "user_reply"|"dev_reply", "content": text, "created_at": epoch millis, "status": ...}.
 * sync() reads it again, reports the user replies not sent yet as sent ("not_sent" -> "sent") and
 * hands on the developer replies not handed on yet (no status or "new" -> "read"). No network: a
 * developer reply arrives only when one is stored there.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Conversation {
    private static final String PREFS_NAME = "umeng_fb_conversation";
    private static final String KEY_REPLIES = "replies";

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> devReplies);

        void onSendUserReply(List<Reply> userReplies);
    }

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();

    public Conversation(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        load();
    }

    /** Oldest first. */
    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        replies.add(new Reply(content, System.currentTimeMillis(), "not_sent"));
        save();
    }

    public void sync(SyncListener listener) {
        load();
        List<Reply> sent = new ArrayList<Reply>();
        List<DevReply> received = new ArrayList<DevReply>();
        for (Reply reply : replies) {
            if (reply instanceof DevReply) {
                if (!"read".equals(reply.status)) {
                    reply.status = "read";
                    received.add((DevReply) reply);
                }
            } else if ("not_sent".equals(reply.status)) {
                reply.status = "sent";
                sent.add(reply);
            }
        }
        save();
        listener.onSendUserReply(sent);
        listener.onReceiveDevReply(received);
    }

    private void load() {
        replies.clear();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String content = json.getString("content");
                long createdAt = json.getLong("created_at");
                String status = json.optString("status", "new");
                replies.add("dev_reply".equals(json.getString("type"))
                        ? new DevReply(content, createdAt, status)
                        : new Reply(content, createdAt, status));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("stored conversation unreadable", e);
        }
        Collections.sort(replies, new Comparator<Reply>() {
            @Override
            public int compare(Reply a, Reply b) {
                return Long.compare(a.createdAt, b.createdAt);
            }
        });
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(new JSONObject()
                        .put("type", reply instanceof DevReply ? "dev_reply" : "user_reply")
                        .put("content", reply.content)
                        .put("created_at", reply.createdAt)
                        .put("status", reply.status));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY_REPLIES, array.toString()).commit();
    }
}
