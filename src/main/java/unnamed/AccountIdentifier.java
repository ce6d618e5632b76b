package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class AccountIdentifier extends KeyValuePairBase {
    public static final Parcelable.Creator<AccountIdentifier> CREATOR = new AccountIdentifierCreator(3);
    public final String token;

    public AccountIdentifier(String str) {
        Validation.checkString(str);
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
        int headerStart = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, this.token, 1);
        ParcelWriter.endObject(parcel, headerStart);
    }
}
