package rpc.codec;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes method calls and their response envelopes to bytes, and decodes them.
 */
public interface Codec {

  ByteBuffer encodeCall(MethodCall call);

  MethodCall decodeCall(ByteBuffer message);

  ByteBuffer encodeResponse(Object response);

  ByteBuffer encodeFailure(String code, String message, Object details);

  ByteBuffer encodeFailureWithTrace(String code, String message, Object exceptionOrDetails,
                                    String details) throws IOException;

  /** Returns a success envelope's value; a failure envelope is thrown as a RemoteError. */
  Object decodeValue(ByteBuffer envelope);

}
