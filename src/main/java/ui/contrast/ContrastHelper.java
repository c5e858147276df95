package ui.contrast;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import attrs.AttributeResolver;
import colors.ColorTools;
import theme.ThemeAttrs;

public class ContrastHelper {

  /**
   * round(255 * 0.02) = round(5.1) = 5, the alpha passed with contrastColor for the overlay.
   */
  private static final int SCRIM_BLEND =
    (int) Math.round(255 * 0.02);

  private final boolean enabled;

  private final int textColor;

  private final int contrastColor;

  private final int scrimColor;

  private final float density;

  /**
   * Missing theme attributes fall back to false and color 0. False leaves isEnabled off, and 0
   * skips the overlay.
   */
  public ContrastHelper(final Context context) {
    this(
      AttributeResolver.resolveBoolean(
        context,
        ThemeAttrs.enableContrastScrim,
        false),
      ColorTools.resolveColor(
        context,
        ThemeAttrs.contrastText,
        0),
      ColorTools.resolveColor(
        context,
        ThemeAttrs.contrastBackground,
        0),
      ColorTools.resolveColor(
        context,
        ThemeAttrs.contrastScrim,
        0),
      context.getResources().getDisplayMetrics()
        .density);
  }

  private boolean matchesScrimColor(final int other) {
    return ColorUtils.setAlphaComponent(
      other,
      255) == scrimColor;
  }

  /**
   * Computes the alpha of the scrim for the given contrast value.
   *
   * @param contrast The contrast value.
   * @return The scrim's alpha, between 0 and 1.
   */
  public float calculateScrimAlpha(final float contrast) {
    // Non-positive density or contrast gives alpha 0, which keeps the division and log1p in range.
    if (density <= 0 || contrast <= 0)
      return 0;
    // With contrast equal to density, log1p(1) ≈ 0.693, so (2 + 3.12) / 100 ≈ 0.051. Large ratios
    // are capped at 1.
    return Math.min(
      (2 + 4.5f * (float) Math.log1p(
        contrast / density)) / 100,
      1);
  }

  /**
   * Applies a scrim for the given contrast value.
   *
   * @param color    The original color.
   * @param contrast The contrast value.
   * @return The blended color.
   */
  public int applyScrim(final int color, final float contrast) {
    // The alpha is read before blending so that the final ColorUtils.setAlphaComponent call gets the input's
    // value.
    final int alpha = Color.alpha(color);
    int result = ColorTools.blend(
      ColorUtils.setAlphaComponent(
        color,
        255),
      textColor,
      calculateScrimAlpha(contrast));
    // The overlay is added only when some scrim was applied and contrastColor is not 0.
    if (calculateScrimAlpha(contrast) > 0 && contrastColor != 0)
      result = ColorTools.overlay(
        result,
        ColorUtils.setAlphaComponent(
          contrastColor,
          SCRIM_BLEND));
    return ColorUtils.setAlphaComponent(
      result,
      alpha);
  }

  /**
   * Determines if the contrast helper is enabled.
   *
   * @return True if the contrast helper is enabled, meaning a scrim may be applied.
   */
  public boolean isEnabled() {
    return enabled;
  }

  public int applyScrimIfEnabled(final int color, final float contrast) {
    // Colors come back unchanged unless the helper is enabled and the color passes
    // matchesScrimColor.
    return 	isEnabled() && matchesScrimColor(color) ?
      applyScrim(color, contrast) : color;
  }

  public ContrastHelper(final boolean enabled, final int textColor, final int contrastColor,
                        final int scrimColor, final float density) {
    this.enabled = enabled;
    this.textColor = textColor;
    this.contrastColor = contrastColor;
    this.scrimColor = scrimColor;
    this.density = density;
  }

}
