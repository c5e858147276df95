/*
 * Encodes method calls and their replies into byte buffers and decodes them again, handing each
 * value to a Serializer. A call is the method name followed by the arguments. A reply starts with
 * one flag byte: 0 for success, followed by the result, or 1 for failure, followed by code,
 * message and details. Decoding switches the buffer to native byte order and accepts an envelope
 * only when it is fully consumed, throwing IllegalArgumentException otherwise.
 */
package rpc.codec;

import diagnostics.ThrowableSnapshot;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MessageCodec implements Codec {
  /** A {@code MessageCodec} instance that uses the
   * {@link Serializer#STANDARD} serializer. */
  public static final MessageCodec DEFAULT = new MessageCodec(Serializer.STANDARD);

  private final Serializer serializer;

  /**
   * Class constructor specifying the data object serializer.
   */
  public MessageCodec(Serializer serializer) {
    this.serializer = serializer;
  }

  @Override public ByteBuffer encodeCall(MethodCall call) {
    Serializer.Stream stream = new Serializer.Stream();
    serializer.writeValue(stream, call.method);
    serializer.writeValue(stream, call.arguments);
    // The direct buffer is sized to exactly the written bytes and is returned after put, so its
    // position sits at its end.
    ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
    buffer.put(stream.bytes(), 0, stream.size());
    return buffer;
  }

  @Override public MethodCall decodeCall(ByteBuffer message) {
    // Decoding rejects input that leaves bytes unread; for example, a name and arguments followed
    // by one extra byte fail as corrupted.
    message.order(ByteOrder.nativeOrder());
    final Object method = serializer.readValue(message);
    final Object arguments = serializer.readValue(message);
    if (method instanceof String && !message.hasRemaining())
      return new MethodCall((String) method, arguments);
    else
      throw new IllegalArgumentException("Method call corrupted");
  }

  @Override public ByteBuffer encodeResponse(Object response) {
    try {
      Serializer.Stream stream = new Serializer.Stream();
      stream.write(0);
      serializer.writeValue(stream, response);
      ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
      buffer.put(stream.bytes(), 0, stream.size());
      return buffer;
    } catch (Throwable thrown) {
      // Any serializer failure, checked or not, leaves through sneakyThrow without a throws
      // clause.
      throw sneakyThrow(thrown);
    }
  }

  @Override public ByteBuffer encodeFailureWithTrace(String code, String message, Object exceptionOrDetails,String details) throws IOException {
    Serializer.Stream stream = new Serializer.Stream();
    // Writes the encodeFailure layout plus a fourth value, details, after the exception snapshot
    // or plain details.
    stream.write(1);
    serializer.writeValue(stream, code);
    serializer.writeValue(stream, message);
    if (exceptionOrDetails instanceof Throwable) {
      serializer.writeValue(stream, ThrowableSnapshot.snapshot((Throwable) exceptionOrDetails));
    } else {
      serializer.writeValue(stream, exceptionOrDetails);
    }
    serializer.writeValue(stream, details);
    ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
    buffer.put(stream.bytes(), 0, stream.size());
    return buffer;
  }
  
  @Override public ByteBuffer encodeFailure(String code, String message, Object details) {
    try {
      Serializer.Stream stream = new Serializer.Stream();
      stream.write(1);
      serializer.writeValue(stream, code);
      serializer.writeValue(stream, message);
      if (details instanceof Throwable) {
        serializer.writeValue(stream, ThrowableSnapshot.snapshot((Throwable) details));
      } else {
        serializer.writeValue(stream, details);
      }
      ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
      buffer.put(stream.bytes(), 0, stream.size());
      return buffer;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public Object decodeValue(ByteBuffer message) {
    message.order(ByteOrder.nativeOrder());
    final byte flag = message.get();
    // Flags other than 0 and 1 match no case and reach the corrupted throw.
    switch (flag) {
      case 0:
        final Object result = serializer.readValue(message);
        if (!message.hasRemaining()) return result;
        // trailing bytes: falls through and is read as an error envelope
      case 1:
        final Object code = serializer.readValue(message);
        final Object errorMessage = serializer.readValue(message);
        final Object details = serializer.readValue(message);
        // A valid failure envelope never returns a value; it reaches the caller as a thrown
        // RemoteError.
        if (code instanceof String && (errorMessage == null || errorMessage instanceof String)
            && !message.hasRemaining())
          throw new RemoteError((String) code, (String) errorMessage, details);
    }
    throw new IllegalArgumentException("Envelope corrupted");
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at call sites and the cast is erased, so the original
    // throwable propagates unchanged. The return type lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
