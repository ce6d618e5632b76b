/*
 * Wraps one boolean as a Parcelable. equals and hashCode look only at that value, and
 * writeToParcel writes it as field 1, a four-byte int of 1 or 0, inside a header that ParcelWriter
 * opens and closes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanParcelable extends SafeParcelableBase {
   public static final Parcelable.Creator<BooleanParcelable> CREATOR = new IndexedParcelCreator(1);
   public final boolean value;

   public BooleanParcelable(boolean value) {

      this.value = Boolean.valueOf(value);
   }

   @Override
   public final boolean equals(Object other) {
      boolean matches = other instanceof BooleanParcelable;
      boolean notEqual = false;
      if (!matches) {
         return false;
      } else {
         matches = notEqual;
         if (this.value == ((BooleanParcelable)other).value) {
            matches = true;
         }

         return matches;
      }
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(new Object[]{this.value});
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // The start position returned here must be passed to finishHeader after all fields are
      // written so the header can be completed.
      int start = ParcelWriter.beginHeader(parcel, 20293);
      // field 1, four bytes
      ParcelWriter.writeFieldHeader(parcel, 1, 4);
      parcel.writeInt(this.value ? 1 : 0);
      ParcelWriter.finishHeader(parcel, start);
   }
}
