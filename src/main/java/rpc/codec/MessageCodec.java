package rpc.codec;

import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMessageCodec.ExposedByteArrayOutputStream;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes calls and response envelopes with the serializer and reads them back. A response envelope
 * starts with one flag byte: 0 for a success value, 1 for a failure.
 */
public final class MessageCodec implements MethodCodec {
  /** A {@code MessageCodec} instance that uses the
   * {@link StandardMessageCodec#INSTANCE} serializer. */
  public static final MessageCodec DEFAULT = new MessageCodec(StandardMessageCodec.INSTANCE);

  private final StandardMessageCodec serializer;

  /**
   * Class constructor specifying the data object serializer.
   */
  public MessageCodec(StandardMessageCodec serializer) {
    this.serializer = serializer;
  }

  @Override public ByteBuffer encodeMethodCall(MethodCall call) {
    ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
    serializer.writeValue(stream, call.method);
    serializer.writeValue(stream, call.arguments);
    ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
    buffer.put(stream.buffer(), 0, stream.size());
    return buffer;
  }

  @Override public MethodCall decodeMethodCall(ByteBuffer message) {
    // This sets the caller's buffer to native byte order, so the change stays on the buffer after
    // the call returns.
    message.order(ByteOrder.nativeOrder());
    final Object method = serializer.readValue(message);
    final Object arguments = serializer.readValue(message);
    // The method name must be a String and nothing may follow the arguments. Otherwise the message
    // counts as corrupted.
    if (method instanceof String && !message.hasRemaining())
      return new MethodCall((String) method, arguments);
    else
      throw new IllegalArgumentException("Method call corrupted");
  }

  @Override public ByteBuffer encodeSuccessEnvelope(Object response) {
    try {
      ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
      // The flag byte 0 marks success, and decodeEnvelope checks it first.
      stream.write(0);
      serializer.writeValue(stream, response);
      ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
      buffer.put(stream.buffer(), 0, stream.size());
      return buffer;
    } catch (Throwable thrown) {
      // The throwable is rethrown as it is, so checked exceptions reach the caller without being
      // wrapped.
      throw sneakyThrow(thrown);
    }
  }

  @Override public ByteBuffer encodeErrorEnvelopeWithStacktrace(String code, String message, Object exceptionOrDetails,String details) {
    ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
    // The flag byte 1 is followed by code, message, details and then the trace string.
    stream.write(1);
    serializer.writeValue(stream, code);
    serializer.writeValue(stream, message);
    // A Throwable is written as its stack trace string rather than as the object itself.
    if (exceptionOrDetails instanceof Throwable) {
      serializer.writeValue(stream, getStackTrace((Throwable) exceptionOrDetails));
    } else {
      serializer.writeValue(stream, exceptionOrDetails);
    }
    serializer.writeValue(stream, details);
    ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
    buffer.put(stream.buffer(), 0, stream.size());
    return buffer;
  }
  
  @Override public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
    try {
      ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
      stream.write(1);
      serializer.writeValue(stream, code);
      serializer.writeValue(stream, message);
      if (details instanceof Throwable) {
        serializer.writeValue(stream, getStackTrace((Throwable) details));
      } else {
        serializer.writeValue(stream, details);
      }
      ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
      buffer.put(stream.buffer(), 0, stream.size());
      return buffer;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public Object decodeEnvelope(ByteBuffer message) {
    message.order(ByteOrder.nativeOrder());
    // An empty buffer makes get() throw. A flag other than 0 or 1 matches no case and ends in the
    // corrupted-envelope error.
    final byte flag = message.get();
    switch (flag) {
      case 0:
        final Object result = serializer.readValue(message);
        if (!message.hasRemaining()) return result;
        // trailing bytes: falls through and is read as an error envelope
      case 1:
        final Object code = serializer.readValue(message);
        final Object errorMessage = serializer.readValue(message);
        final Object details = serializer.readValue(message);
        // The message may be null, but the code must be a String and all bytes must be used.
        if (code instanceof String && (errorMessage == null || errorMessage instanceof String)
            && !message.hasRemaining())
          throw new FlutterException((String) code, (String) errorMessage, details);
    }
    throw new IllegalArgumentException("Envelope corrupted");
  }

  private static String getStackTrace(Throwable t) {
    StringWriter result = new StringWriter();
    t.printStackTrace(new PrintWriter(result));
    return result.toString();
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown with its runtime
    // type unchanged.
    throw (T) thrown;
  }
}
