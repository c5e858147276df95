/*
 * Decodes a binary table from a metadata buffer into AitDescriptor entries. decode first checks
 * that the leading byte is 116. parseAitTable then walks a header, a list of entries and each
 * entry's tagged descriptors with ParsableBitArray, jumping to recorded end offsets so that unread
 * fields are skipped. An entry yields a descriptor only when it carries both a URL prefix and a
 * URL suffix.
 */
package app.ait;

import com.google.common.base.Charsets;

import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;

import com.google.android.exoplayer2.metadata.Metadata;

import com.google.android.exoplayer2.util.ParsableBitArray;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class AitTableParser extends SimpleMetadataDecoder {
    private static Metadata parseAitTable(ParsableBitArray data) {
        ArrayList entries = new ArrayList();
        data.skipBits(12);
        int tableLength = data.readBits(12);
        // Example: a length of 100 read at byte position 3 gives tableEnd 103 and entriesEnd 99.
        int tableEnd = data.getBytePosition() + tableLength;
        // The last four bytes of the table are not part of the entries.
        int entriesEnd = tableEnd - 4;
        data.skipBits(44);
        data.skipBytes(data.readBits(12));
        data.skipBits(16);
        while (data.getBytePosition() < entriesEnd) {
            data.skipBits(48);
            int controlCode = data.readBits(8);
            data.skipBits(4);
            // Each entry ends at its 12-bit length added to the byte position just after that
            // length field.
            int entryEnd = data.readBits(12) + data.getBytePosition();
            String urlPrefix = null;
            String urlSuffix = null;
            while (data.getBytePosition() < entryEnd) {
                int descriptorTag = data.readBits(8);
                int descriptorLength = data.readBits(8);
                int descriptorEnd = data.getBytePosition() + descriptorLength;
                if (descriptorTag == 2) {
                    int type = data.readBits(16);
                    data.skipBits(8);
                    if (type == 3) {
                        while (data.getBytePosition() < descriptorEnd) {
                            // If one descriptor holds several prefixes, the last one read is kept.
                            // After each prefix comes an 8-bit count of length-prefixed byte
                            // blocks, and all of those blocks are skipped.
                            urlPrefix = data.readBytesAsString(data.readBits(8), Charsets.US_ASCII);
                            int skipCount = data.readBits(8);
                            for (int i = 0; i < skipCount; i++) {
                                data.skipBytes(data.readBits(8));
                            }
                        }
                    }
                } else if (descriptorTag == 21) {
                    urlSuffix = data.readBytesAsString(descriptorLength, Charsets.US_ASCII);
                }
                // Jumping to the descriptor's end skips unknown tags and any bytes left unread
                // inside known ones.
                data.setPosition(descriptorEnd * 8);
            }
            data.setPosition(entryEnd * 8);
            if (urlPrefix != null && urlSuffix != null) {
                // Example: prefix "ab" and suffix "cd" give the URL "abcd".
                entries.add(new AitDescriptor(controlCode, urlPrefix + urlSuffix));
            }
        }
        if (!entries.isEmpty()) {
            return new Metadata(entries);
        }
        return null;
    }

    protected Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer byteBuffer) {
        if (byteBuffer.get() != 116) {
            return null;
        }
        // ParsableBitArray reads from index 0 of the backing array up to the buffer limit. It does
        // not start from the position after the byte checked above.
        return parseAitTable(new ParsableBitArray(byteBuffer.array(), byteBuffer.limit()));
    }
}
