/*
 * Gson-mapped play item with prices, images and an optional related still. SaleItem is a separate
 * nested shape with its own price, image and tag fields.
 */
package com.galvavel.seetao.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlayItem extends CollectableEntity {

    public Still relateStill;

    public String title;

    public String buyUrl;

    public float price;

    public float lowPrice;

    public float highPrice;

    /**
     * Filled from the JSON key imageUrl.
     */
    @SerializedName("imageUrl")
    public String thumbnailImageUrl;

    public String sourceImageUrl;

    public ArrayList<String> coverImages;

    public ArrayList<Image> content;

    public static class SaleItem implements UnConfusionable {

        public String buyUrl;

        public float originalPrice;

        public float price;

        public String title;

        public String imageUrl;

        public String sourceImageUrl;

        public String tag;

    }
}
