/*
 * Callback contract for receiving text messages and call status updates.
 */
package app.glide;

public interface CallStatusListener {

  void onMessage(final String text, final String code);

  void onCallStatusUpdated(final String callId, final String shortCode);

}
