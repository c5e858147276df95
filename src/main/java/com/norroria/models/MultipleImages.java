/*
 * Carries one picked media item across Android parcels: its file path, its caption and a flag
 * saying whether it is an image. writeToParcel does not write the fields one by one. It turns the
 * whole object into a Gson JSON string, and CREATOR parses that string back. Both sides therefore
 * depend on the same field names.
 */
package com.norroria.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class MultipleImages implements Parcelable {
    public static final Creator<MultipleImages> CREATOR = new Creator<MultipleImages>() {
        @Override
        public MultipleImages createFromParcel(Parcel source) {
            // Reads the single string written by writeToParcel. Gson skips the static CREATOR by
            // default, so only the three instance fields travel.
            String jsonStr = source.readString();
            return new Gson().fromJson(jsonStr, MultipleImages.class);
        }

        @Override
        public MultipleImages[] newArray(int size) {
            return new MultipleImages[size];
        }
    };
    public String imagePath;
    public String imageCaption;
    public boolean isImage;

    public MultipleImages(String imagePath, String imageCaption, boolean isImage) {
        this.imagePath = imagePath;
        this.imageCaption = imageCaption;
        this.isImage = isImage;
    }

    public String getImageCaption() {
        return imageCaption;
    }

    public void setImageCaption(String imageCaption) {
        this.imageCaption = imageCaption;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setImage(boolean image) {
        isImage = image;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String jsonStr = new Gson().toJson(this);
        dest.writeString(jsonStr);
    }
}
