/*
 * Makes Glide's request manager produce GlideRequestBuilder and keep its default options as
 * GlideRequestOptions. as() is the one place builders are created, and the inherited asBitmap,
 * asDrawable and load go through it, which is why their results can be cast.
 */
package app.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequestManager extends RequestManager {

  public GlideRequestManager(Glide glide, Lifecycle lifecycle,
                             RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder as(@NonNull final Class resourceClass) {
    // glide and context are inherited from RequestManager and passed on unchanged.
    return new GlideRequestBuilder(glide, this, resourceClass, context);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder asBitmap() {
    return (GlideRequestBuilder) super.asBitmap();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder asDrawable() {
    return (GlideRequestBuilder) super.asDrawable();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder load(@Nullable Drawable drawable) {
    return (GlideRequestBuilder) super.load(drawable);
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

  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // Options that are already GlideRequestOptions are stored as given; anything else is copied
    // into a fresh GlideRequestOptions, so the stored options always have this subtype. For
    // example, a plain RequestOptions with override(100, 100) becomes a GlideRequestOptions
    // carrying the same override.
    if (toSet instanceof GlideRequestOptions) {
      super.setRequestOptions(toSet);
      return;
    }
    super.setRequestOptions(new GlideRequestOptions().apply(toSet));
  }

}
