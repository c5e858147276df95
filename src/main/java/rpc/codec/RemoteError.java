package rpc.codec;

/**
 * A failure envelope read back: the code, message and details that the other side sent.
 */
public final class RemoteError extends RuntimeException {

  public final String code;

  public final Object details;

  public RemoteError(String code, String message, Object details) {
    super(message);
    this.code = code;
    this.details = details;
  }

}
