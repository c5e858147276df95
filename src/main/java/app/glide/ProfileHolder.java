/*
 * Stores one static ProfileListener behind a singleton; it stays null until set, and each
 * setListener call replaces it.
 */
package app.glide;

public final class ProfileHolder {

  private static ProfileListener listener;

  public final static ProfileHolder instance =
    new ProfileHolder();

  private ProfileHolder() {
  }

  public final ProfileListener getListener() {
    return listener;
  }

  public final void setListener(final ProfileListener listener) {
    ProfileHolder.listener = listener;
  }

}
