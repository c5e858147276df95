/*
 * Narrows Glide's RequestBuilder so every fluent option method shown returns GlideRequestBuilder,
 * letting chained calls keep this type. Each override forwards to the parent and casts the result.
 * The cast holds because Glide returns either this builder or a clone of it, and clone keeps the
 * runtime class. GlideRequestManager.as creates these builders, so the manager's asBitmap,
 * asDrawable and load calls hand back this type.
 */
package app.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

/**
 * Implementing Cloneable lets clone() copy through Object.clone, which keeps the runtime class
 * GlideRequestBuilder.
 */
public class GlideRequestBuilder extends RequestBuilder implements Cloneable {

  /**
   * @param resourceClass The transcode type.
   */
  GlideRequestBuilder(final Glide glide, final RequestManager requestManager, final Class resourceClass, final Context context) {
    // The constructor is package-private, so only code in app.glide, such as
    // GlideRequestManager.as, constructs builders directly.
    super(
      glide,
      requestManager,
      resourceClass,
      context);
  }

  @Override
  public GlideRequestBuilder addListener(final RequestListener requestListener) {
    return (GlideRequestBuilder) super.addListener(requestListener);
  }

  @NonNull
  @Override
  public GlideRequestBuilder apply(@NonNull BaseRequestOptions requestOptions) {
    return (GlideRequestBuilder) super.apply(requestOptions);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder clone() {
    return (GlideRequestBuilder) super.clone();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder decode(@NonNull Class resourceClass) {
    return (GlideRequestBuilder) super.decode(resourceClass);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideRequestBuilder) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder dontAnimate() {
    return (GlideRequestBuilder) super.dontAnimate();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder dontTransform() {
    return (GlideRequestBuilder) super.dontTransform();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequestBuilder) super.downsample(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder error(@NonNull Drawable drawable) {
    return (GlideRequestBuilder) super.error(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder listener(@Nullable RequestListener requestListener) {
    return (GlideRequestBuilder) super.listener(requestListener);
  }

  /**
   * Each load overload only records the model; nothing is fetched until the builder is submitted
   * or handed to a target.
   */
  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder load(@Nullable Drawable drawable) {
    return (GlideRequestBuilder) super.load(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder load(@Nullable Uri uri) {
    return (GlideRequestBuilder) super.load(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder load(@Nullable Object model) {
    return (GlideRequestBuilder) super.load(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder load(@Nullable String string) {
    return (GlideRequestBuilder) super.load(string);
  }

  @NonNull
  @Override
  public GlideRequestBuilder lock() {
    return (GlideRequestBuilder) super.lock();
  }

  @NonNull
  @Override
  public GlideRequestBuilder optionalCenterCrop() {
    return (GlideRequestBuilder) super.optionalCenterCrop();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder optionalCenterInside() {
    return (GlideRequestBuilder) super.optionalCenterInside();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder optionalFitCenter() {
    return (GlideRequestBuilder) super.optionalFitCenter();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder override(int width, int height) {
    return (GlideRequestBuilder) super.override(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder placeholder(@Nullable Drawable drawable) {
    return (GlideRequestBuilder) super.placeholder(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder priority(@NonNull Priority priority) {
    return (GlideRequestBuilder) super.priority(priority);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder set(@NonNull Option option, @NonNull Object value) {
    return (GlideRequestBuilder) super.set(option, value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder signature(@NonNull Key key) {
    return (GlideRequestBuilder) super.signature(key);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestBuilder) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequestBuilder) super.skipMemoryCache(skipMemoryCache);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder theme(@Nullable Resources.Theme theme) {
    return (GlideRequestBuilder) super.theme(theme);
  }


  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder thumbnail(@Nullable RequestBuilder requestBuilder) {
    return (GlideRequestBuilder) super.thumbnail(requestBuilder);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder transform(@NonNull Transformation transformation) {
    return (GlideRequestBuilder) super.transform(transformation);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder useAnimationPool(boolean flag) {
    return (GlideRequestBuilder) super.useAnimationPool(flag);
  }

}
