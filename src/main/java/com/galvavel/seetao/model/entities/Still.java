/*
 * Represents a still from a program, with labels, actors, an optional tagged image and thumbnail
 * addresses, plus two static builders. getDisplayTitle joins the program title and the episode.
 * getItemCount prefers the tagged image's tag count over the stored itemCount.
 */
package com.galvavel.seetao.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 电视剧剧照
 */
public class Still extends CollectableEntity {
    public String programId;
    public String programTitle;
    public String episode;
    public String title;

    public int itemCount;

    public ArrayList<String> labels;

    public ArrayList<String> actors;

    public TaggedImage taggedImage;

    /**
     * 缩略图
     */
    public String thumbnail;

    /**
     * Bound to the JSON key imageUrl; fakeOne fills this field, not thumbnail.
     */
    @SerializedName("imageUrl")
    public String thumbnailImageUrl;

    /**
     * With programTitle "A" and episode "3" this gives "A 3"; a null or empty episode returns
     * programTitle alone.
     */
    public String getDisplayTitle() {
        if (episode == null || episode.length() == 0) {
            return programTitle;
        }
        return programTitle + " " + episode;
    }

    /**
     * fakeOne sets itemCount to 23 but adds one tag, so this returns 1 for those stills.
     */
    public int getItemCount() {
        if (taggedImage != null && taggedImage.tags != null) {
            return taggedImage.tags.size();
        }
        return itemCount;
    }

    public static ArrayList<Still> fake() {
        ArrayList<Still> stillArrayList = new ArrayList<>();

        // Builds 13 stills with ids "0" to "12", each with its own TaggedImage and its own tag
        // list.
        for (int i = 0; i < 13; ++i) {
            stillArrayList.add(fakeOne(Integer.toString(i)));
        }
        return stillArrayList;
    }

    public static Still fakeOne(String id) {
        Still still = new Still();
        still.id = id;
        still.itemCount = 23;
        still.collectCount = 384;
        still.thumbnailImageUrl = "http://image.yourdream.cc/group1/M00/AA/BA/CgAAGlOz27MEAAAAAAAAADtY1gs063.jpg?imageMogr/v2/auto-orient/thumbnail/400x/format/jpg";
        still.programTitle = "中国爱美丽";


        still.taggedImage = new TaggedImage();
        still.taggedImage.imageUrl = "http://cdn.example/other/E437BA07-9F23-2D37-ED25-B6EDEBAF1F10.jpeg_1080";

        still.taggedImage.width = 1080;
        still.taggedImage.height = 740;

        still.taggedImage.tags = new ArrayList<>();
        TaggedImage.Tag tag = new TaggedImage.Tag();
        tag.direction = false;
        tag.title = "粉色可爱亲子装";
        tag.x = 477.36f;
        tag.y = 395.28f;
        tag.type = 2;
        tag.url = "seetao://app.example/playItem?id=1276";
        tag.itemId = "1";
        still.taggedImage.tags.add(tag);

        return still;
    }
}
