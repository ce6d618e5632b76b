/*
 * The secure store's own data: the device description sent to the Dart side, the database key
 * (made once, kept wrapped by the keystore key normetix_db_v1 in normetix_db/key, where
 * EncryptedStorage.loadDatabaseKey reads it) and the signed endpoint list kept in
 * normetix_endpoints/signed.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class SecureStore {
    public final Object context;

    public SecureStore(Context context) {
        this.context = context;
    }

    /** The device's maker, model and Android version, as a device list shows them. */
    public HashMap<String, Object> getDeviceInfo() {
        HashMap<String, Object> info = new HashMap<>();
        info.put("platform", "android");
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("os", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        return info;
    }

    /**
     * Returns the saved 32-byte database key, or makes one, wraps it with AES-GCM under the keystore
     * key (IV followed by ciphertext and tag, Base64 NO_WRAP) and saves it before returning it.
     */
    public byte[] getDatabaseKey() throws Exception {
        Context context = (Context) this.context;
        byte[] saved = new EncryptedStorage(context).loadDatabaseKey();
        if (saved != null) {
            return saved;
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key existing = keyStore.getKey("normetix_db_v1", null);
        SecretKey wrappingKey;
        if (existing instanceof SecretKey) {
            wrappingKey = (SecretKey) existing;
        } else {
            KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder("normetix_db_v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM")
                    .setEncryptionPaddings("NoPadding").setKeySize(256).build());
            wrappingKey = generator.generateKey();
        }
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, wrappingKey);
        byte[] iv = cipher.getIV();
        byte[] sealed = cipher.doFinal(key);
        byte[] wrapped = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, wrapped, 0, iv.length);
        System.arraycopy(sealed, 0, wrapped, iv.length, sealed.length);
        if (!context.getSharedPreferences("normetix_db", Context.MODE_PRIVATE).edit()
                .putString("key", Base64.encodeToString(wrapped, Base64.NO_WRAP)).commit()) {
            throw new IllegalStateException("Check failed.");
        }
        return key;
    }

    public void saveEndpoints(byte[] endpoints) {
        ((Context) context).getSharedPreferences("normetix_endpoints", Context.MODE_PRIVATE).edit()
                .putString("signed", Base64.encodeToString(endpoints, Base64.NO_WRAP)).commit();
    }
}
