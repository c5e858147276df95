/*
 * Single-method callback taking a username; ProfileHolder stores one implementation.
 */
package app.glide;

public interface ProfileListener {

  void userUpdatedHisProfile(final String username);
}
