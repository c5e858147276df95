/*
 * Narrows Glide's RequestOptions so each option method shown returns GlideRequestOptions and
 * chained calls keep this type; GlideRequestManager stores its defaults as this class. Every
 * override forwards to RequestOptions and casts the result. The cast relies on Glide returning
 * this object or a clone of it, and clone keeps the runtime class. The class is final, so no
 * subclass can change that.
 */
package app.glide;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions optionalCenterInside() {
    // Applies center-inside only where a matching transformation exists; like the other optional
    // transforms, it skips resource types it cannot transform instead of failing.
    return (GlideRequestOptions) super.optionalCenterInside();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }

  /**
   * @see RequestOptions#override(int, int)
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions override(int width, int height) {
    return (GlideRequestOptions) super.override(width, height);
  }

  /**
   * @see RequestOptions#placeholder(Drawable)
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
    return (GlideRequestOptions) super.placeholder(drawable);
  }

  /**
   * @see RequestOptions#priority(Priority)
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions priority(@NonNull Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  /**
   * Stores value under option in this request's option set; a later call with the same option
   * replaces the earlier value.
   */
  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions set(@NonNull Option option, @NonNull Object value) {
    return (GlideRequestOptions) super.set(option, value);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions signature(@NonNull Key key) {
    return (GlideRequestOptions) super.signature(key);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
    return (GlideRequestOptions) super.theme(theme);
  }

  @NonNull
  @Override
  @CheckResult
  @SuppressWarnings("CheckResult")
  public GlideRequestOptions transform(@NonNull Transformation transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions useAnimationPool(boolean flag) {
    return (GlideRequestOptions) super.useAnimationPool(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions apply(@NonNull BaseRequestOptions requestOptions) {
    return (GlideRequestOptions) super.apply(requestOptions);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions autoClone() {
    return (GlideRequestOptions) super.autoClone();
  }


  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions decode(@NonNull Class resourceClass) {
    return (GlideRequestOptions) super.decode(resourceClass);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions dontTransform() {
    return (GlideRequestOptions) super.dontTransform();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions error(@NonNull Drawable drawable) {
    return (GlideRequestOptions) super.error(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions frame(long value) {
    return (GlideRequestOptions) super.frame(value);
  }

  @NonNull
  @Override
  public GlideRequestOptions lock() {
    return (GlideRequestOptions) super.lock();
  }

  @NonNull
  @Override
  public GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }

}
