/*
 * Holds a vote activity as decoded by Gson. It carries options with per-option counts, whether the
 * user has voted, a text or image display type, the voter total and reviews read from commentList.
 */
package com.galvavel.seetao.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 投票活动
 */
public class Vote extends Activity {
    /** 文字类投票 */
    public static final int DISPLAY_TYPE_TEXT = 1;
    /** 图片类投票 */
    public static final int DISPLAY_TYPE_IMAGE = 2;

    public String content;
    public long diff;

    /** 是否已经投过票 */
    @SerializedName("isVoted")
    public boolean isUserVoted;

    /** 投票显示的类型 */
    public int displayType;

    public ArrayList<Option> options;

    /** 投过票的人数 */
    @SerializedName("totalVotes")
    public int totalVotePersons;

    public int mostOptionCount;

    /**
     * Read from the JSON key type and paired with ownerId.
     */
    @SerializedName("type")
    public int ownerType;

    public String ownerId;

    @SerializedName("commentList")
    public ArrayList<Review> hotReviews;

    public static class Option implements UnConfusionable {
        public String title;
        public String imageUrl;

        /**
         * Read from the per-option JSON key count.
         */
        @SerializedName("count")
        public int voteCount;

        public boolean isChecked; // 是否被选中

        public String id; // option id
    }
}
