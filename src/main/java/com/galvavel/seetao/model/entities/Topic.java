/*
 * A titled topic whose review count is read from the JSON key count.
 */
package com.galvavel.seetao.model.entities;

import com.google.gson.annotations.SerializedName;

public class Topic extends Entity {
    public String title;

    /** 该主题的评论数量 */
    @SerializedName("count")
    public int reviewCount;
}
