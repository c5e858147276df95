/*
 * Encodes and decodes a tagged binary format for call payloads. writeValue emits one type byte,
 * then the payload, and recurses into list items and map entries. readValue mirrors it by
 * switching on the type byte and recursing for nested values. Fixed-width numbers and counts go
 * through a small buffer in native order, so a buffer read back must be set to native order too.
 * The shared STANDARD instance holds no state.
 */
package rpc.codec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the plain values a call carries (null, booleans, numbers, strings, byte arrays, lists and
 * maps) as a type byte followed by the value in native byte order, and reads them back. Sizes are
 * four-byte counts.
 */
public class Serializer {

  public static final Serializer STANDARD = new Serializer();

  /**
   * These tags are the only type marks in the stream, so writeValue and readValue must agree on
   * each number.
   */
  private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 5,
      STRING = 6, BYTES = 7, LIST = 8, MAP = 9;

  /** A byte stream whose bytes are read without a copy. */
  public static final class Stream extends ByteArrayOutputStream {
    /**
     * This returns the stream's internal array, which can be longer than size(); only the first
     * size() bytes are written data.
     */
    public byte[] bytes() {
      return buf;
    }
  }

  public void writeValue(Stream stream, Object value) {
    if (value == null) {
      stream.write(NULL);
    } else if (value instanceof Boolean) {
      stream.write((Boolean) value ? TRUE : FALSE);
    } else if (value instanceof Integer) {
      write(stream, INT, number(4).putInt((Integer) value));
    } else if (value instanceof Long) {
      write(stream, LONG, number(8).putLong((Long) value));
    } else if (value instanceof Double || value instanceof Float) {
      // A Float is widened and written as DOUBLE, so it reads back as a Double.
      write(stream, DOUBLE, number(8).putDouble(((Number) value).doubleValue()));
    } else if (value instanceof String || value instanceof byte[]) {
      final byte[] bytes = value instanceof String
          ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
      // The count is the UTF-8 byte length, not the character count. For example, "hé" is written
      // as tag 6, length 3, then 3 bytes, 8 bytes in all.
      write(stream, value instanceof String ? STRING : BYTES, number(4).putInt(bytes.length));
      stream.write(bytes, 0, bytes.length);
    } else if (value instanceof List) {
      write(stream, LIST, number(4).putInt(((List<?>) value).size()));
      for (Object item : (List<?>) value) writeValue(stream, item);
    } else if (value instanceof Map) {
      write(stream, MAP, number(4).putInt(((Map<?, ?>) value).size()));
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        writeValue(stream, entry.getKey());
        writeValue(stream, entry.getValue());
      }
    } else {
      throw new IllegalArgumentException("Unsupported value: " + value.getClass().getName());
    }
  }

  /** Reads one value from the buffer, which is in native byte order. */
  public Object readValue(ByteBuffer buffer) {
    // Only an empty buffer is refused here. A payload cut short after its tag fails instead with
    // ByteBuffer's own BufferUnderflowException.
    if (!buffer.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    final byte type = buffer.get();
    switch (type) {
      case NULL: return null;
      case TRUE: return true;
      case FALSE: return false;
      case INT: return buffer.getInt();
      case LONG: return buffer.getLong();
      case DOUBLE: return buffer.getDouble();
      case STRING:
      case BYTES:
        final byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return type == STRING ? new String(bytes, StandardCharsets.UTF_8) : bytes;
      case LIST:
        final int size = buffer.getInt();
        final List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(readValue(buffer));
        return list;
      case MAP:
        final int entries = buffer.getInt();
        final Map<Object, Object> map = new LinkedHashMap<>();
        // LinkedHashMap keeps entries in the order they were written. Each key is read before its
        // value because Java evaluates put's arguments left to right.
        for (int i = 0; i < entries; i++) map.put(readValue(buffer), readValue(buffer));
        return map;
      default:
        throw new IllegalArgumentException("Message corrupted");
    }
  }

  private static ByteBuffer number(int size) {
    return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
  }

  private static void write(Stream stream, byte type, ByteBuffer value) {
    stream.write(type);
    // Only the bytes put so far, up to position, are copied, so the 4 or 8 number bytes follow the
    // tag directly.
    stream.write(value.array(), 0, value.position());
  }

}
