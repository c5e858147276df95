package attrs;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads attribute values from a context's theme.
 */
public final class AttributeResolver {

  private AttributeResolver() {}

  /** The theme's boolean for the attribute, or the default when the theme sets none. */
  public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
    final TypedValue value = new TypedValue();
    return context.getTheme().resolveAttribute(attr, value, true)
        && value.type == TypedValue.TYPE_INT_BOOLEAN ? value.data != 0 : defaultValue;
  }

}
