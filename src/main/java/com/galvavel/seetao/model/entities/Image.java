package com.galvavel.seetao.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a play item's content, with its size in pixels. Parcelable, so a list of them can
 * be passed in fragment arguments.
 */
public class Image implements UnConfusionable, Parcelable {

    public String imageUrl;

    public float width;

    public float height;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            Image image = new Image();
            image.imageUrl = source.readString();
            image.width = source.readFloat();
            image.height = source.readFloat();
            return image;
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
