/*
 * Resolves a display name for a uri; of() builds a context-backed resolver with no parent, whose
 * name comes from DocumentFile.
 */
package R;

import android.content.Context;
import android.net.Uri;

public abstract class UriResolver {

  private final UriResolver parent;

  UriResolver(final UriResolver parent) {
    this.parent = parent;
  }

  public static UriResolver of(final Context context, final Uri uri) {
    return new ContextUriResolver(null, context, uri);
  }

  public abstract String resolveName();

}
