/*
 * The push token store, in the "normetix_push" preferences: "token" holds the newest token the
 * messaging service handed over, and "registered" holds "<device>:<token>" once the server has
 * registered that token for the device. refresh asks Firebase for the current token when Firebase
 * is set up in this process; isAvailable tells whether the phone has Google Play services, which
 * deliver the pushes.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public final class PushTokens {
    private PushTokens() {
    }

    public static void save(Context context, String token) {
        context.getSharedPreferences("normetix_push", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    public static void refresh(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> save(appContext, token));
    }

    public static Boolean isAvailable(Context context) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static String currentToken(Context context) {
        return context.getSharedPreferences("normetix_push", Context.MODE_PRIVATE).getString("token", null);
    }

    public static void register(Context context, long device, String token) {
        context.getSharedPreferences("normetix_push", Context.MODE_PRIVATE).edit().putString("registered", device + ":" + token).commit();
    }
}
