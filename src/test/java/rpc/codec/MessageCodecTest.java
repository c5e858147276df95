/*
 * Round-trips a method call, a success reply and an error reply through the default codec, and
 * checks that a damaged reply is refused. Encoded buffers are rewound before decoding, because
 * reading starts at the buffer's position.
 */
package rpc.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MessageCodecTest {

    @Test
    public void callAndBothEnvelopesRoundTripAndACorruptedOneIsRefused() {
        MessageCodec codec = MessageCodec.DEFAULT;
        Map<String, Object> arguments = new LinkedHashMap<>();
        arguments.put("jid", "anna@localhost");
        arguments.put("count", 3);
        // 1L << 40 does not fit in an int, so this exercises the long path.
        arguments.put("time", 1L << 40);
        arguments.put("ratio", 0.5);
        arguments.put("muted", false);
        arguments.put("caption", null);
        // A nested list with a non-ASCII string and a boolean.
        arguments.put("tags", Arrays.asList("ä", true));

        MethodCall call = codec.decodeCall(codec.encodeCall(new MethodCall("sendTextMessage", arguments)).rewind());
        assertEquals("sendTextMessage", call.method);
        assertEquals(arguments, call.arguments);

        byte[] bytes = {1, 2, -1};
        assertArrayEquals(bytes, (byte[]) codec.decodeValue(codec.encodeResponse(bytes).rewind()));
        RemoteError error = assertThrows(RemoteError.class,
                () -> codec.decodeValue(codec.encodeFailure("404", "not found", arguments).rewind()));
        assertEquals("404", error.code);
        assertEquals("not found", error.getMessage());
        assertEquals(arguments, error.details);

        // Overwriting the first byte with 2 makes decodeValue throw IllegalArgumentException.
        ByteBuffer corrupted = codec.encodeResponse("ok").rewind().put(0, (byte) 2);
        assertThrows(IllegalArgumentException.class, () -> codec.decodeValue(corrupted));
    }
}
