package com.ixvodor.ixvodor_plugin.call;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norroria.media.MediaUploadHelper;

import java.io.File;

/**
 * Loads a profile image into a view with Glide, showing the fallback drawable while loading and on
 * failure. A bare file token is fetched from the media endpoint.
 */
public final class GlideImageLoader {
    public static final GlideImageLoader loader = new GlideImageLoader();

    private GlideImageLoader() {
    }

    public void loadFromFile(Context context, String filePath, ImageView view, Drawable drawable) {
        Glide.with(context).load(new File(filePath)).placeholder(drawable).error(drawable).into(view);
    }

    public void loadFromUrl(Context context, String imageUrl, ImageView view, Drawable drawable) {
        if (TextUtils.isEmpty(imageUrl)) {
            view.setImageDrawable(drawable);
            return;
        }
        String url = imageUrl.startsWith("http") ? imageUrl : MediaUploadHelper.UPLOAD_ENDPOINT + imageUrl;
        Glide.with(context).load(url).placeholder(drawable).error(drawable).into(view);
    }
}
