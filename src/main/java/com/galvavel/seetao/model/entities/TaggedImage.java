/*
 * Describes an image by its address (JSON key url), its width and height, and a list of tags. Each
 * tag is placed at an x,y position and has a title, link, type, item id and a side flag.
 */
package com.galvavel.seetao.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TaggedImage implements UnConfusionable {
    @SerializedName("url")
    public String imageUrl;

    /**
     * These are floats like the tag coordinates; Still.fakeOne pairs 1080 by 740 with a tag at
     * 477.36, 395.28.
     */
    public float width;
    public float height;

    public ArrayList<Tag> tags;

    public static class Tag implements UnConfusionable {
        /** 相对 target 的位置 */
        public float x;
        public float y;

        public String title;

        public String url;

        public int type;
        public String itemId;

        // false: 朝左显示（默认）true: 朝右显示
        public boolean direction;
    }
}
