/*
 * The scanner's barcode view, keeping in r the camera state listeners that a kind-0
 * CameraEventDispatcher relays each camera event to.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class BarcodeView extends com.journeyapps.barcodescanner.BarcodeView {
    public final ArrayList r = new ArrayList();

    public BarcodeView(Context context) {
        super(context);
    }
}
