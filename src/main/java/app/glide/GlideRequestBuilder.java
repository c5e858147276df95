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
 * Narrows every chained RequestBuilder method to GlideRequestBuilder so callers keep this type
 * without casting. Each cast holds only while the superclass returns this builder or a clone of
 * it. A builder of another class would throw ClassCastException.
 */
public class GlideRequestBuilder extends RequestBuilder implements Cloneable {

  /**
   * @param resourceClass The transcode type.
   */
  GlideRequestBuilder(final Glide glide, final RequestManager requestManager, final Class resourceClass, final Context context) {
    super(
      glide,
      requestManager,
      resourceClass,
      context);
  }

  @Override
  public GlideRequestBuilder m0(final RequestListener requestListener) {
    return (GlideRequestBuilder) super.m0(requestListener);
  }

  @NonNull
  @Override
  public GlideRequestBuilder apply(@NonNull BaseRequestOptions requestOptions) {
    // Applies request options to this builder. Unlike most overrides here it is not marked
    // @CheckResult, but the returned builder is the one to use.
    return (GlideRequestBuilder) super.apply(requestOptions);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder clone() {
    // Object.clone keeps the runtime class, so the copy is a GlideRequestBuilder and the cast
    // holds.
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
  public GlideRequestBuilder f(@NonNull DiskCacheStrategy strategy) {
    return (GlideRequestBuilder) super.f(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder g() {
    return (GlideRequestBuilder) super.g();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder h() {
    return (GlideRequestBuilder) super.h();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder i(@NonNull DownsampleStrategy strategy) {
    return (GlideRequestBuilder) super.i(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder j(@NonNull Drawable drawable) {
    return (GlideRequestBuilder) super.j(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder A0(@Nullable RequestListener requestListener) {
    return (GlideRequestBuilder) super.A0(requestListener);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder B0(@Nullable Drawable drawable) {
    return (GlideRequestBuilder) super.B0(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder load(@Nullable Uri uri) {
    // Null uri is allowed, as annotated, and is passed to the superclass unchanged.
    return (GlideRequestBuilder) super.load(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder D0(@Nullable Object model) {
    return (GlideRequestBuilder) super.D0(model);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder load(@Nullable String string) {
    return (GlideRequestBuilder) super.load(string);
  }

  @NonNull
  @Override
  public GlideRequestBuilder P() {
    return (GlideRequestBuilder) super.P();
  }

  @NonNull
  @Override
  public GlideRequestBuilder Q() {
    return (GlideRequestBuilder) super.Q();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder R() {
    return (GlideRequestBuilder) super.R();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder S() {
    return (GlideRequestBuilder) super.S();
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
  public GlideRequestBuilder W(@Nullable Drawable drawable) {
    return (GlideRequestBuilder) super.W(drawable);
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
  public GlideRequestBuilder d0(@NonNull Key key) {
    return (GlideRequestBuilder) super.d0(key);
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
  public GlideRequestBuilder f0(boolean skipMemoryCache) {
    return (GlideRequestBuilder) super.f0(skipMemoryCache);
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
  public GlideRequestBuilder J0(@Nullable RequestBuilder requestBuilder) {
    // The given builder may be null, as annotated. Narrowing here keeps chains on this type after
    // the nested builder is attached.
    return (GlideRequestBuilder) super.J0(requestBuilder);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder h0(@NonNull Transformation transformation) {
    return (GlideRequestBuilder) super.h0(transformation);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder l0(boolean isTransformationRequired) {
    return (GlideRequestBuilder) super.l0(isTransformationRequired);
  }

}
