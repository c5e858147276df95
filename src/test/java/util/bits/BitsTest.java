package util.bits;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitsTest {

    @Test
    public void rawBitPatternsOfDoublesAndFloats() {
        assertEquals(0x3FF0000000000000L, Bits.bitsOf(1.0));
        // A NaN's payload stays as it is.
        assertEquals(0x7FF8000000000001L, Bits.bitsOf(Double.longBitsToDouble(0x7FF8000000000001L)));
        // A float's sign bit stays in its own 32 bits.
        assertEquals(0x80000000L, Bits.bitsOf(-0f));
        assertEquals(0x7FC00001L, Bits.bitsOf(Float.intBitsToFloat(0x7FC00001)));
    }
}
