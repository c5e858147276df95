/*
 * Keeps one process-wide CallStatusListener reachable through the single instance; the listener is
 * null until setListener runs, and later calls replace it.
 */
package app.glide;

public final class CallStatusHolder {

  private static CallStatusListener listener;

  public final static CallStatusHolder instance =
    new CallStatusHolder();

  private CallStatusHolder() {
  }

  public final CallStatusListener getListener() {
    return listener;
  }

  public final void setListener(final CallStatusListener listener) {
    CallStatusHolder.listener = listener;
  }

}
