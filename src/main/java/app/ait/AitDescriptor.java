/*
 * Holds one application entry parsed from a table, a control code and a URL, as an ExoPlayer
 * metadata entry that can be passed between processes through a Parcel. AitTableParser creates
 * these. The wrapped-format, wrapped-bytes and media-metadata methods defer to the Metadata.Entry
 * default implementations.
 */
package app.ait;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.metadata.Metadata;

import com.google.android.exoplayer2.util.Assertions;

public final class AitDescriptor implements Metadata.Entry {
    /**
     * Raw 8-bit value that AitTableParser reads from each table entry, kept as an int.
     */
    public final int controlCode;
    public final String url;

    public AitDescriptor(int controlCode, String url) {
        this.controlCode = controlCode;
        this.url = url;
    }

    public static final Parcelable.Creator<AitDescriptor> CREATOR = new Parcelable.Creator() {
        public AitDescriptor createFromParcel(Parcel parcel) {
            // Read in the same order as writeToParcel writes: url first, then control code.
            String url = (String) Assertions.checkNotNull(parcel.readString());
            int controlCode = parcel.readInt();
            return new AitDescriptor(controlCode, url);
        }

        public AitDescriptor[] newArray(int size) {
            return new AitDescriptor[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public Format getWrappedMetadataFormat() {
        return Metadata.Entry.super.getWrappedMetadataFormat();
    }

    public void populateMediaMetadata(MediaMetadata.Builder builder) {
        Metadata.Entry.super.populateMediaMetadata(builder);
    }

    public byte[] getWrappedMetadataBytes() {
        return Metadata.Entry.super.getWrappedMetadataBytes();
    }

    /**
     * For control code 1 and URL "x" this produces Ait(controlCode=1,url=x).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Ait(");
        sb.append("controlCode=");
        sb.append(this.controlCode);
        sb.append(",");
        sb.append("url=");
        sb.append(this.url);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The write order must match createFromParcel, which reads the URL string before the int.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.url);
        parcel.writeInt(this.controlCode);
    }

}
