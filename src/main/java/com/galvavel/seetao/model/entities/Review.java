/*
 * Holds one review as decoded by Gson. The annotations map JSON keys such as uid, good, bad and
 * is_show onto the renamed fields, while content, time and type bind by their own names.
 */
package com.galvavel.seetao.model.entities;

import com.google.gson.annotations.SerializedName;

public class Review extends Entity {
    /**
     * status is compared against this value; 9 is the only status value named in this class.
     */
    public static final int STATUS_NOT_SHOW = 9;

    public int type;

    @SerializedName("uid")
    public String userId;
    @SerializedName("image")
    public String userAvatarUrl;
    @SerializedName("nickname")
    public String userNickName;

    public String content;

    @SerializedName("is_good")
    public boolean isUserUpped;
    @SerializedName("is_bad")
    public boolean isUserDowned;

    @SerializedName("good")
    public int upCount;

    @SerializedName("bad")
    public int downCount;

    @SerializedName("is_show")
    public int status; // 9 私有 暂不显示

    public long time;

    public String targetTitle;
    public String targetUrl;
}
