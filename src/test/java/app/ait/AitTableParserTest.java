/*
 * Decodes a hex-coded table with AitTableParser, checks the single entry it yields, and checks
 * that a table differing only in its first byte is refused with null.
 */
package app.ait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AitTableParserTest {

    /** One application, control code 1, its URL in a transport protocol descriptor (base) and a location descriptor. */
    static final String TABLE = "74b0390010c10000f000f02c00000001000101f023021500030110687474703a2f2f6170702e746573742f00150a696e6465782e68746d6c00000000";

    static Metadata decode(String hex) {
        MetadataInputBuffer buffer = new MetadataInputBuffer();
        // BigInteger.toByteArray drops leading zero bytes and adds a zero sign byte when the top
        // bit is set, so only hex strings that avoid both cases come back byte for byte.
        buffer.data = ByteBuffer.wrap(new BigInteger(hex, 16).toByteArray());
        return new AitTableParser().decode(buffer);
    }

    @Test
    public void aTableBecomesItsEntriesAndATableOfAnotherIdIsRefused() {
        Metadata metadata = decode(TABLE);
        assertEquals(1, metadata.length());
        assertEquals("Ait(controlCode=1,url=http://app.test/index.html)", metadata.get(0).toString());
        // Only the first byte is swapped and the rest of the table is unchanged, so the null comes
        // from that byte alone.
        assertNull(decode("75" + TABLE.substring(2)));
    }
}
