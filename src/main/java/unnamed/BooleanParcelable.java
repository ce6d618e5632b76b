/*
 * Wraps one boolean as a Parcelable. equals and hashCode look only at that value, and
 * writeToParcel writes it as field 1, a four-byte int of 1 or 0, inside a header that
 * SafeParcelWriter opens and closes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class BooleanParcelable extends AbstractSafeParcelable {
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
      // The start position returned here must be passed to finishObjectHeader after all fields are
      // written so the header can be completed.
      int start = SafeParcelWriter.beginObjectHeader(parcel);
      // field 1, four bytes
      SafeParcelWriter.writeBoolean(parcel, 1, this.value);
      SafeParcelWriter.finishObjectHeader(parcel, start);
   }
}
