package R;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

class ContextUriResolver extends UriResolver {

  private Context context;

  private Uri uri;

  ContextUriResolver(final UriResolver parent, final Context context, final Uri uri) {
    super(parent);
    this.context = context;
    this.uri = uri;
  }

  @Override
  public String resolveName() {
    // The name comes from the document provider for the stored context and uri.
    return DocumentFile.fromSingleUri(context, uri).getName();
  }

}
