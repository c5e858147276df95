/*
 * Exposes bitsOf for double and float, each delegating to BitsBase's overload.
 */
package util.bits;

public abstract class Bits extends BitsBase {

  public static long bitsOf(double value) {
    return BitsBase.bitsOf(value);
  }

  public static long bitsOf(float value) {
    return BitsBase.bitsOf(value);
  }

}
