package colors;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * Reads colors from a context's theme and layers one color over another.
 */
public final class ColorTools {

  private ColorTools() {}

  /** The theme's color for the attribute, or the default when the theme sets none. */
  public static int resolveColor(Context context, int attr, int defaultValue) {
    final TypedValue value = new TypedValue();
    if (!context.getTheme().resolveAttribute(attr, value, true)) return defaultValue;
    return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
  }

  /** Layers the overlay, its alpha scaled by the given fraction, over the background. */
  public static int blend(int background, int overlay, float alpha) {
    return overlay(background,
        ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alpha)));
  }

  /** Layers the overlay, with its own alpha, over the background. */
  public static int overlay(int background, int overlay) {
    return ColorUtils.compositeColors(overlay, background);
  }

}
