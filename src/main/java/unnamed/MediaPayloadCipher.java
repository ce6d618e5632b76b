/*
 * Encrypts and decrypts small media and job payloads with AES-256-GCM, using one key kept in
 * AndroidKeyStore under a fixed alias, and separately checks a stored session against a user and
 * device id. transformPayload first validates the aad and the size, then asks getOrCreateKey for
 * the key: encryption may create it, decryption never does. The key is generated inside the
 * keystore, so every later call, including one from a new MediaPayloadCipher, finds the same key by
 * alias. Encrypted output is laid out as a 12-byte IV followed by ciphertext and a 16-byte tag, so
 * the same aad string must be given on both sides. verifyUserDevice does not touch the cipher path
 * and only reads the session loaded through EncryptedStorage.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.collections.CollectionsKt;
import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

public final class MediaPayloadCipher {

    /**
     * Its private files directory is scanned for stored media before a key is created, and it is
     * handed to EncryptedStorage for the session lookup.
     */
    public final Context context;

    public MediaPayloadCipher(Context context) {
        this.context = context;
    }

    /**
     * Retrieves or creates the secret key for media encryption.
     * 
     * This method:
     * - Checks if the key already exists in the keystore
     * - If it exists: validates and returns it
     * - If it doesn't exist:
     *   - When creation is not allowed: reports the key as unavailable
     *   - When media files are already stored: reports the key as unavailable,
     *     since those files could not be decrypted with a new key
     *   - Otherwise: creates a new AES-256-GCM key with specific parameters
     * 
     * Key properties:
     * - Algorithm: AES (Advanced Encryption Standard)
     * - Key size: 256-bit
     * - Block mode: GCM (Galois/Counter Mode) - provides authenticated encryption
     * - Padding: NoPadding (for GCM mode)
     * - Purposes: ENCRYPT and DECRYPT
     * 
     * @param allowCreate whether to create a new key if one doesn't exist
     * @return the secret key, or null if creation/retrieval failed
     */
    public SecretKey getOrCreateKey(boolean allowCreate) throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException {

        // A KeyStore instance must be loaded before containsAlias or getKey can be used;
        // load(null) is the form AndroidKeyStore takes, since it reads no stream.
        KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
        keystore.load(null);

        // Check if the key already exists in the keystore
        if (keystore.containsAlias("normetix_media_v1")) {
            
            // Retrieve and validate the existing key
            Key storedKey = keystore.getKey("normetix_media_v1", null);
            // getKey is called with a null password because the entry is looked up with no
            // password; an entry under the alias that is not a SecretKey, such as a key pair, is
            // treated like a missing value.
            SecretKey key = storedKey instanceof SecretKey ? (SecretKey) storedKey : null;

            if (key == null) {
                Checks.fail("Required value was null.");
                return null;
            }

            return key;
        }

        // Key doesn't exist - check if we should create it
        if (!allowCreate)  {
            Checks.fail("Required media key unavailable");
            return null;
        }

        // Refuse to create a new key while encrypted media files are still stored
        List<String> mediaDirs = CollectionsKt.listOf(new String[]{"media", "media-jobs"});
        // Each of the media and media-jobs directories under the app's files directory is walked
        // top-down, and the first regular file found stops the search, because a new key could
        // never decrypt payloads sealed under the missing one; directories alone do not block
        // creation.
        for (String dirName : mediaDirs) {
            File dir = new File(context.getFilesDir(), dirName);
            FileTreeWalk walk = FilesKt.walk(dir, FileWalkDirection.TOP_DOWN);
            Iterator<File> files = walk.iterator();
            while (files.hasNext()) {
                if (((File) files.next()).isFile()) {
                    Checks.fail("Required media key unavailable");
                    return null;
                }
            }
        }
        
        // Create new key only if needed
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

        // Configure the key with specific parameters
        generator.init(new KeyGenParameterSpec.Builder("normetix_media_v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        );

        // Generate and store the new key
        return generator.generateKey();
        
    }

    /**
     * Both ids must be positive decimal strings without leading zeros ("42" passes; "042", "0",
     * "-5" and "" fail), and the loaded session must hold active equal to Boolean.TRUE and userId
     * and deviceId equal to the given strings. Returning normally means every check passed; each
     * failure is reported through Checks.requireFailed or Checks.fail.
     */
    public void verifyUserDevice(String expectedUserId, String expectedDeviceId) throws IOException {
        
        // The pattern already excludes zero, signs and leading zeros; a digit string too long for
        // a long makes parseLong throw NumberFormatException instead of reaching
        // Checks.requireFailed.
        if (!Pattern.compile("[1-9][0-9]*").matcher(expectedUserId).matches() || Long.parseLong(expectedUserId) <= 0L) {
            Checks.requireFailed("Failed requirement.");
            return;
        }
        if (!Pattern.compile("[1-9][0-9]*").matcher(expectedDeviceId).matches() || Long.parseLong(expectedDeviceId) <= 0L) {
            Checks.requireFailed("Failed requirement.");
            return;
        }

        EncryptedStorage storage = new EncryptedStorage(context);
        context.getSharedPreferences("normetix_session", Context.MODE_PRIVATE);
        // A null session is reported as a state failure, separate from the argument failures
        // above.
        Map<?, ?> params = storage.loadSession();

        // Validation failed.
        if (params == null) {
            Checks.fail("Required value was null.");
            return;
        }
        
        // Validate
        if (!Objects2.equal(params.get("active"), Boolean.TRUE) || !Objects2.equal(params.get("userId"), expectedUserId) || !Objects2.equal(params.get("deviceId"), expectedDeviceId)) {
            // A mismatch in any of the three values gives the same message, so it does not say
            // which one differed.
            Checks.fail("Check failed.");
            return;
        }

    }

    /**
     * Encrypts or decrypts media content using AES-GCM (Galois/Counter Mode).
     * 
     * AES-GCM is an authenticated encryption algorithm that provides:
     * - Confidentiality: data is encrypted
     * - Integrity: tampering is detected via authentication tag
     * - Authentication: verifies the source via Additional Authenticated Data (AAD)
     * 
     * Format of encrypted data:
     * - IV (Initialization Vector): 12 bytes (96 bits) - required for GCM
     * - Ciphertext: encrypted data + 16-byte authentication tag
     * 
     * @param oldData the plaintext data to encrypt, or encrypted data to decrypt (with prepended IV)
     * @param aad Additional Authenticated Data - used for authentication without encryption
     * @param role the prefix of the AAD; the rest must be "media:{id}" or "job:{uuid}"
     * @param encrypt true to encrypt the data, false to decrypt it
     * @return the encrypted/decrypted data, or null if operation failed
     */
    public byte[] transformPayload(byte[] oldData, String aad, String role, boolean encrypt) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // Validate AAD format: should be "{role}:media:{id}" or "{role}:job:{uuid}"
        String rolePrefix = role.concat(":");
        // Example: role "owner" and aad "owner:media:42" give rolePrefix "owner:" and aadBody
        // "media:42"; an aad without the prefix is rejected before any keystore or cipher work.
        if (!aad.startsWith(rolePrefix)) {
            Checks.requireFailed("Failed requirement.");
            return null;
        }
        String aadBody = StringUtils.removePrefix(aad, rolePrefix);

        // The body must be "media:" plus a positive number without leading zeros, or "job:" plus a
        // lowercase hyphenated 8-4-4-4-12 hex id; uppercase hex or trailing text fails because
        // matches() needs the whole string to fit.
        if (!Pattern.compile("media:[1-9][0-9]*").matcher(aadBody).matches()
                && !Pattern.compile("job:[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}").matcher(aadBody).matches()) {
            Checks.requireFailed("Failed requirement.");
            return null;
        }
        // substringAfter at the first ':' yields the digits, "42" for "media:42"; the pattern
        // already rules out zero, and an overlong number makes parseLong throw
        // NumberFormatException.
        if (aadBody.startsWith("media:") && Long.parseLong(StringsKt.substringAfter(aadBody, ':', aadBody)) <= 0L) {
            Checks.requireFailed("Failed requirement.");
            return null;
        }
        // Encrypted payloads are limited to 1 MiB; encryption adds 28 bytes (12-byte IV + 16-byte tag)
        if (oldData.length > 1048576 - (encrypt ? 28 : 0)) {
            // Example: when encrypting, the plaintext may be at most 1048548 bytes, so 12 +
            // 1048548 + 16 = 1048576; when decrypting, the whole input, IV included, is capped at
            // 1048576.
            Checks.requireFailed("Failed requirement.");
            return null;
        }

        // Get or create the encryption key
        // We allow creation only when encrypting, not when decrypting
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

        // Encryption inits the cipher with no parameters, so the provider picks a fresh random IV,
        // read back with getIV after init; the key may be created at that point. Decryption passes
        // false, so a missing key fails in getOrCreateKey rather than producing a new key that
        // cannot open older data.
        byte[] newData;
        if (encrypt) {

            // Initialize cipher for encryption
            // The key will be generated here if it doesn't exist
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(true));

            // Set Additional Authenticated Data (AAD)
            // AAD is authenticated but not encrypted - used to ensure the data belongs to this context
            // If someone tries to use the encrypted data in a different context with different AAD,
            // decryption will fail with an authentication error
            cipher.updateAAD(aad.getBytes(StandardCharsets.UTF_8));

            // Retrieve the IV (Initialization Vector)
            // The cipher generates a random IV automatically for encryption
            // GCM uses a 12-byte IV and 16-byte authentication tag
            byte[] iv = cipher.getIV();
            
            // Encrypt the data; the result is the ciphertext followed by the 16-byte tag
            oldData = cipher.doFinal(oldData);
            
            // Combine IV and ciphertext for storage/transmission
            // Format: [12 bytes IV][encrypted data + 16 bytes authentication tag]
            newData = ArrayHelpers.concat(iv, oldData);

        } else {

            // Initialize cipher for decryption
            // We need to extract and use the IV that was prepended during encryption
            // Verify we have at least IV size (12) + GCM tag size (16)
            if (oldData.length < 28) {
                // Fewer than 28 bytes cannot hold a 12-byte IV and a 16-byte tag; exactly 28 bytes
                // decrypts to an empty array if the tag verifies.
                Checks.requireFailed("Failed requirement.");
                return null;
            }

            // Extract the IV from the beginning of the encrypted data
            // First 12 bytes = IV (used for GCM)
            byte[] iv = new byte[12];
            // The 128-bit tag length given to GCMParameterSpec must match the 16-byte tag the
            // encryption side appended, and the aad must be byte-for-byte the same UTF-8, or
            // doFinal rejects the data.
            System.arraycopy(oldData, 0, iv, 0, 12);

            // Initialize cipher with GCM parameters
            // 128-bit (16 bytes) authentication tag length is standard for GCM
            // The tag is used to verify data integrity and authenticity
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(false), new GCMParameterSpec(128, iv));

            // Set the same AAD used during encryption
            // This must match exactly, or authentication will fail
            cipher.updateAAD(aad.getBytes(StandardCharsets.UTF_8));

            // Decrypt the encrypted data (skip the first 12 bytes which are the IV)
            // The GCM mode automatically verifies the authentication tag
            // doFinal() will throw AEADBadTagException if authentication fails
            newData = cipher.doFinal(oldData, 12, oldData.length - 12);

        }
        
        // Example: encrypting n plaintext bytes returns 12 + n + 16 bytes, and decrypting that
        // returns the n bytes. A wrong key, IV or aad, or any changed byte, ends in an exception
        // from doFinal rather than a null result.
        return newData;

    }
    
}
