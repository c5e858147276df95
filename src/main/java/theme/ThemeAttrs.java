package theme;

import com.norroria.R;

/**
 * The theme attributes that the contrast scrim reads (res/values/attrs.xml).
 */
public final class ThemeAttrs {

  private ThemeAttrs() {}

  public static final int enableContrastScrim = R.attr.enableContrastScrim;

  public static final int contrastText = R.attr.contrastText;

  public static final int contrastBackground = R.attr.contrastBackground;

  public static final int contrastScrim = R.attr.contrastScrim;

}
