/*
 * Wraps a single non-empty token string as a parcelable value object, compared and hashed by that
 * token alone and written to a parcel as one string field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class AccountIdentifier extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AccountIdentifier> CREATOR = new IndexedParcelCreator(3);
    public final String token;

    public AccountIdentifier(String str) {
        // An empty or null token throws here, so equals and hashCode can dereference token without
        // a null check.
        Preconditions.checkNotEmpty(str);
        this.token = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AccountIdentifier)) {
            return false;
        }
        AccountIdentifier accountIdentifier = (AccountIdentifier) obj;
        return this.token.equals(accountIdentifier.token);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.token});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The header start is kept so finishObjectHeader can fill in the object's length once
        // field 1, the token, has been written.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.token, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
