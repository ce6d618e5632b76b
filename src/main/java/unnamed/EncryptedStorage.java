/*
 * Reads app data protected by AES-GCM keys in the Android Keystore: a wrapped SQLCipher database
 * key, an encrypted session record, and per-user media and job metadata files. loadSession
 * supplies the userId that both places the metadata paths and begins their authenticated data.
 * loadDatabaseKey supplies the raw key that loadDatabaseSnapshot uses to open the database
 * read-only and summarize it. All decryption goes through decryptWithKeystore, which expects a
 * 12-byte nonce followed by the ciphertext and its 16-byte tag. Failed checks throw through
 * Checks.fail or Checks.requireFailed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public final class EncryptedStorage {
    private static final String DATABASE_FILE = "normetix.db";
    private static final String DATABASE_KEY_PREFS = "normetix_db";
    private static final String DATABASE_KEY_PREF = "key";
    private static final String SESSION_PREFS = "normetix_session";
    private static final String SESSION_PREF = "v1";
    /**
     * AAD for media is userId + ":media:" + id, and for jobs userId + ":job:" + jobId, so a file
     * moved under another user or id fails GCM authentication.
     */
    private static final String STORAGE_AAD = ":media:";
    private static final String JOB_STORAGE_AAD = ":job:";
    
    public final Context context;

    public EncryptedStorage(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no key is saved; otherwise returns schemaVersion plus a count and sha256
     * for each table, and throws if the integrity check fails.
     */
    public Map loadDatabaseSnapshot() throws IOException, NoSuchAlgorithmException {
        byte[] key = loadDatabaseKey();
        if (key == null) {
            return null;
        }

        File databaseFile = context.getDatabasePath(DATABASE_FILE);
        if (!databaseFile.isFile()) {
            // A saved key without a database file is treated as an inconsistent state.
            Checks.fail("Saved key has no database");
            return null;
        }

        // The native library must be loaded before any SQLiteDatabase call.
        System.loadLibrary("sqlcipher");
        String keyHex = ArraysKt.joinToString(key, "", "", "", -1, "...", new ElementFunction(10));
        // The key goes inside x'...', SQLCipher's raw-key form, rather than as a passphrase.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile.getPath(), "x'" + keyHex + "'", null,
                SQLiteDatabase.OPEN_READONLY, null)) {
            try (Cursor integrity = database.rawQuery("PRAGMA integrity_check", new String[0])) {
                // integrity_check returns a single row "ok" for a sound file; any other result, or
                // no row at all, aborts the snapshot.
                if (!integrity.moveToFirst() || !Objects.equals(integrity.getString(0), "ok")) {
                    throw new IllegalStateException("Database integrity failure");
                }
            }

            int userVersion;
            try (Cursor version = database.rawQuery("PRAGMA user_version", new String[0])) {
                if (!version.moveToFirst()) {
                    throw new IllegalStateException("Check failed.");
                }
                // user_version is the schema version stored in the database header.
                userVersion = version.getInt(0);
            }

            List tableNames = new ArrayList<>();
            try (Cursor tablesCursor = database.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' ORDER BY name",
                    new String[0])) {
                while (tablesCursor.moveToNext()) {
                    tableNames.add(tablesCursor.getString(0));
                }
            }

            Map tables = new LinkedHashMap<>();
            for (Object next : tableNames) {
                String tableName = (String) next;
                // Doubling any embedded double quote lets any table name be used as a quoted
                // identifier, e.g. a"b becomes "a""b".
                String escapedTableName = tableName.replace("\"", "\"\"");
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                long rowCount = 0L;

                // Reading rows in rowid order makes the digest repeatable for the same contents.
                try (Cursor rows = database.rawQuery("SELECT * FROM \"" + escapedTableName + "\" ORDER BY rowid",
                        new String[0])) {
                    while (rows.moveToNext()) {
                        rowCount++;
                        int columnCount = rows.getColumnCount();
                        for (int index = 0; index < columnCount; index++) {
                            int type = rows.getType(index);
                            byte[] value = switch (type) {
                                // Integers and floats are hashed through their text form, and NULL
                                // through an empty array.
                                case Cursor.FIELD_TYPE_NULL -> new byte[0];
                                case Cursor.FIELD_TYPE_BLOB -> rows.getBlob(index);
                                default -> rows.getString(index).getBytes(StandardCharsets.UTF_8);
                            };

                            // Each cell adds its type code, its length as a 4-byte big-endian int,
                            // then its bytes, so NULL and an empty string differ and adjacent
                            // cells cannot run together; e.g. the string "ab" adds 3, 00 00 00 02,
                            // 'a', 'b'.
                            digest.update((byte) type);
                            digest.update(ByteBuffer.allocate(4).putInt(value.length).array());
                            digest.update(value);
                        }
                    }
                }

                // The row count is stored as a decimal string beside the encoded digest.
                tables.put(tableName, MapBuilder.mapOf(
                        new KeyValuePair("count", String.valueOf(rowCount)),
                        new KeyValuePair("sha256", ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new ElementFunction(10)))));
            }

            return MapBuilder.mapOf(
                    new KeyValuePair("schemaVersion", userVersion),
                    new KeyValuePair("tables", tables));
        }
    }

    /**
     * Returns null when no key is saved. If the database, its -wal or its -journal file already
     * exists without a key, Checks.fail is called first.
     */
    public byte[] loadDatabaseKey() throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(DATABASE_KEY_PREFS, Context.MODE_PRIVATE);
        String storedKey = prefs.getString(DATABASE_KEY_PREF, null);
        if (storedKey == null) {
            File databaseFile = context.getDatabasePath(DATABASE_FILE);
            List databaseFiles = ObjectLists.asList(new File[] {
                    databaseFile,
                    new File(databaseFile.getPath() + "-wal"),
                    new File(databaseFile.getPath() + "-journal") });
            if (!databaseFiles.isEmpty()) {
                Iterator iterator = databaseFiles.iterator();
                while (iterator.hasNext()) {
                    File file = (File) iterator.next();
                    if (file.exists()) {
                        Checks.fail("Existing database has no saved key");
                        return null;
                    }
                }
            }
            return null;
        }

        byte[] wrappedKey = Base64.decode(storedKey, Base64.NO_WRAP);
        // The preference holds Base64 of the Keystore-wrapped key, decrypted with no AAD; any
        // result other than 32 bytes is rejected.
        byte[] key = decryptWithKeystore("normetix_db_v1", null, wrappedKey);
        if (key.length != 32) {
            Checks.fail("Invalid database key");
            return null;
        }
        return key;
    }

    public String readJobFile(String jobId)
            throws IOException {
        // Only 36 characters of lowercase hex digits and hyphens pass, as in a canonical UUID,
        // which also keeps slashes and dots out of the path.
        Pattern pattern = Pattern.compile("[a-f0-9-]{36}");
        if (!pattern.matcher(jobId).matches()) {
            Checks.requireFailed("Failed requirement.");
            return null;
        }

        Map session = loadSession();
        if (session == null) {
            Checks.fail("Saved session required");
            return null;
        }

        // The session's userId picks the directory and begins the AAD, so another user's file
        // cannot be read by this user.
        String userId = (String) MapBuilder.get("userId", session);
        byte[] content = readProtectedMetadata(
                new File(context.getFilesDir(), "media-jobs/" + userId + "/" + jobId + "/job"),
                userId + JOB_STORAGE_AAD + jobId);
        return content != null ? new String(content, StandardCharsets.UTF_8) : null;
    }

    public byte[] readMediaMetadata(String idString)
            throws IOException {
        // A non-numeric id makes parseLong throw; the path uses the parsed long, so "007" reads
        // 7.meta.
        long id = Long.parseLong(idString);
        if (id <= 0L) {
            Checks.requireFailed("Failed requirement.");
            return null;
        }

        Map session = loadSession();
        if (session == null) {
            Checks.fail("Saved session required");
            return null;
        }

        String userId = (String) MapBuilder.get("userId", session);
        return readProtectedMetadata(
                new File(context.getFilesDir(), "media/" + userId + "/" + id + ".meta"),
                userId + STORAGE_AAD + id);

    }

    /**
     * The decrypted session is newline-separated: userId, deviceId, active flag,
     * autoApproveAtUnix, token and an optional emailAvailable flag, 5 or 6 fields in all.
     */
    public Map loadSession() throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
        String payload = prefs.getString(SESSION_PREF, null);
        if (payload == null) {
            return null;
        }

        byte[] wrapped = Base64.decode(payload, Base64.NO_WRAP);
        byte[] decryptedBytes = decryptWithKeystore("normetix_session_v1", null, wrapped);
        List parts = StringUtils.split(new String(decryptedBytes, StandardCharsets.UTF_8), new char[] {
                '\n' });
        if (parts.size() < 5 || parts.size() > 6) {
            Checks.requireFailed("Failed requirement.");
            return null;
        }
        // userId and deviceId must be positive, both flags "0" or "1", autoApproveAtUnix
        // non-negative and token non-blank; e.g. "12\n34\n1\n0\nabc" passes, with active true and
        // emailAvailable false.
        if (Long.parseLong((String) parts.get(0)) <= 0L
                || Long.parseLong((String) parts.get(1)) <= 0L
                || (!Objects.equals(parts.get(2), "0") && !Objects.equals(parts.get(2), "1"))
                || Long.parseLong((String) parts.get(3)) < 0L
                || StringUtils.isBlank((CharSequence) parts.get(4))
                || (parts.size() != 5
                        && !Objects.equals(parts.get(5), "0")
                        && !Objects.equals(parts.get(5), "1"))) {
            Checks.requireFailed("Failed requirement.");
            return null;
        }
        return MapBuilder.mapOf(
                new KeyValuePair("userId", parts.get(0)),
                new KeyValuePair("deviceId", parts.get(1)),
                new KeyValuePair("active", Objects.equals(parts.get(2), "1")),
                new KeyValuePair("autoApproveAtUnix", parts.get(3)),
                new KeyValuePair("token", parts.get(4)),
                new KeyValuePair("emailAvailable", Objects.equals(5 < parts.size() ? parts.get(5) : null, "1")));
    }

    public static byte[] decryptWithKeystore(String keyAlias, String aad, byte[] payload)
            throws IOException {
        // The payload must hold at least a 12-byte nonce plus a 16-byte tag (28 bytes) and be at
        // most 1048576 bytes.
        if (payload.length < 12 + 16 || payload.length >= 1048577) {
            Checks.requireFailed("Failed requirement.");
            return null;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded, here with null, before any key is read
            // from it.
            keyStore.load(null);
            Key keyEntry = keyStore.getKey(keyAlias, null);
            SecretKey secretKey = keyEntry instanceof SecretKey ? (SecretKey) keyEntry : null;
            if (secretKey == null) {
                Checks.fail("Required key unavailable");
                return null;
            }
            if (!Objects.equals(secretKey.getAlgorithm(), "AES")) {
                Checks.fail("Check failed.");
                return null;
            }

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the nonce and the tag is 128 bits; doFinal decrypts the rest
            // and throws if the tag or the AAD does not match.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, payload, 0, 12));
            if (aad != null) {
                cipher.updateAAD(aad.getBytes(StandardCharsets.UTF_8));
            }
            return cipher.doFinal(payload, 12, payload.length - 12);
        } catch (Throwable throwable) {
            // Any exception, checked keystore and cipher ones included, propagates unchanged
            // through rethrow without being wrapped.
            throw rethrow(throwable);
        }
    }

    public static byte[] readProtectedMetadata(File file, String aad)
            throws IOException {
        // A .bak file, when present, is read in place of the main file.
        File backupFile = new File(file.getPath() + ".bak");
        if (backupFile.exists()) {
            file = backupFile;
        }

        if (!file.exists()) {
            return null;
        }

        long fileSize = file.length();
        // Applies the same size bounds as decryptWithKeystore to the file length before the whole
        // file is read.
        if (12 + 16 <= fileSize && fileSize < 1048577L) {
            return decryptWithKeystore("normetix_media_v1", aad, FilesKt.readBytes(file));
        }

        Checks.fail("Invalid protected metadata size");
        return null;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
