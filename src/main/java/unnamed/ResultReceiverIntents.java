/*
 * Adds a type, a request code and a ResultReceiver to an intent before it is sent.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.ResultReceiver;

import java.util.Set;

public abstract class ResultReceiverIntents {
    
    public static final int REQUEST_CODE = 0x01;
    
    public static final Set<Integer> VALID_CODES = Sets.setOf(new Integer[] {7, 20});
    
    public static void attachResultReceiver(ResultReceiver resultReceiver, Intent intent, String type){
        intent.putExtra("TYPE", type);
        intent.putExtra("ACTIVITY_REQUEST_CODE", REQUEST_CODE);
        
        // Copy the receiver through a parcel.
        Parcel parcel = Parcel.obtain();
        
        // Rebuilding the receiver through ResultReceiver.CREATOR puts a plain ResultReceiver in
        // the intent instead of the caller's own subclass.
        resultReceiver.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the start of what was just written.
        parcel.setDataPosition(0);
        
        ResultReceiver res = (ResultReceiver)ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        
        intent.putExtra("RESULT_RECEIVER", res);
        intent.setFlags(65536);
    }
}
