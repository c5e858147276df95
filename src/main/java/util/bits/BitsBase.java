package util.bits;

/**
 * The raw bit patterns of doubles and floats, NaN payloads kept as they are.
 */
public abstract class BitsBase {

  protected static long bitsOf(double value) {
    return Double.doubleToRawLongBits(value);
  }

  /** The float's 32 bits in the low half of the long, the high half zero. */
  protected static long bitsOf(float value) {
    return Float.floatToRawIntBits(value) & 0xFFFFFFFFL;
  }

}
