/*
 * Parcelable.Creator of the safe-parcel values, chosen by kind: 1 reads a BooleanParcelable and 3 an
 * AccountIdentifier, each from its field 1 inside the object header; unknown fields are skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IndexedParcelCreator implements Parcelable.Creator {
    /**
     * Kind 1 makes BooleanParcelable values and arrays; any other kind makes AccountIdentifier
     * ones, in both createFromParcel and newArray.
     */
    public final int kind;

    public IndexedParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // The returned position marks where this object's data ends, so the loop reads fields only
        // up to it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean value = false;
        String token = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Only field 1 is read, as a boolean for kind 1 or a string otherwise; if it repeats,
            // the last copy wins, and if absent the result carries false or null.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else if (kind == 1) {
                value = SafeParcelReader.readBoolean(parcel, header);
            } else {
                token = SafeParcelReader.createString(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return kind == 1 ? new BooleanParcelable(value) : new AccountIdentifier(token);
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 1 ? new BooleanParcelable[size] : new AccountIdentifier[size];
    }
}
