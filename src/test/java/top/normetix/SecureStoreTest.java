/*
 * Robolectric tests of the secure store, both through its method channel and through
 * EncryptedStorage directly. The store keeps its secrets under Android keystore keys and in the
 * normetix_session and normetix_db preferences. The tests reach beneath the channel to forge,
 * tamper with or delete those secrets and show each case is refused. Media metadata is checked for
 * its sealed size, its binding to a user and an identity string, and its need for an active
 * session. The database tests cover the key's lifecycle and the byte format behind the per-table
 * digest of a snapshot.
 */
package top.normetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.DartSide;
import unnamed.EncryptedStorage;
import unnamed.PayloadCipherHolder;

/** The secure store through top.normetix/secure_store, and the format rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest extends AppHarness {

    /**
     * Method channel the store answers on.
     */
    private static final String CHANNEL = "top.normetix/secure_store";

    /**
     * Asserts the call was handled without error and returns its value; the method name leads the
     * failure message.
     */
    private Object store(String method, Object arguments) {
        DartSide.Reply reply = dart.call(CHANNEL, method, arguments);
        assertTrue(method + ": " + reply, reply.implemented && !reply.isError());
        return reply.value;
    }

    /**
     * Every refusal on this channel carries the single error code "secure_store_failed", so one
     * check covers them all.
     */
    private void fails(String method, Object arguments) {
        DartSide.Reply reply = dart.call(CHANNEL, method, arguments);
        assertEquals(method + " " + arguments, "secure_store_failed", reply.errorCode);
    }

    /**
     * Device "34" is fixed to match the saveSession(12, 34) each test makes; the bytes are plain
     * for sealing and sealed for opening.
     */
    private static Map<String, Object> media(String user, String identity, byte[] bytes) {
        return map("userId", user, "deviceId", "34", "identity", identity, "bytes", bytes);
    }

    /** MediaPayloadCipher's singleton is static; a new process starts without it. */
    @Override
    protected void restartApplication() {
        // Cleared before the base class restarts, so the cached instance does not survive into the
        // new process.
        PayloadCipherHolder.INSTANCE.service = null;
        super.restartApplication();
    }

    @Test
    public void secureStoreAnswersThroughItsChannel() throws Exception {
        // The device query needs no session.
        assertEquals("android", ((Map<?, ?>) store("device", null)).get("platform"));
        // The media root is refused until a session for user 12 exists.
        fails("mediaRoot", map("userId", "12", "deviceId", "34"));
        saveSession(12, 34);
        assertEquals(context.getFilesDir().getPath(), store("mediaRoot", map("userId", "12", "deviceId", "34")));
        assertEquals(context.getDatabasePath("normetix.db").getPath(), store("databasePath", null));

        byte[] key = (byte[]) store("databaseKey", null);
        assertEquals(32, key.length);
        // The database key is made once and then returned unchanged.
        assertArrayEquals(key, (byte[]) store("databaseKey", null));

        // Nothing is saved yet, so loading endpoints answers null rather than failing.
        assertNull(store("loadEndpoints", null));
        byte[] endpoints = "signed endpoints".getBytes(StandardCharsets.UTF_8);
        store("saveEndpoints", endpoints);
        assertArrayEquals(endpoints, (byte[]) store("loadEndpoints", null));

        byte[] plain = "{\"name\":\"a.jpg\"}".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = (byte[]) store("sealMediaMetadata", media("12", "12:media:7", plain));
        // Sealing adds 12 bytes in front and 16 behind: the 16-byte JSON here seals to 44 bytes.
        assertEquals(12 + plain.length + 16, sealed.length);
        assertArrayEquals(plain, (byte[]) store("openMediaMetadata", media("12", "12:media:7", sealed)));

        store("wipeDatabase", null);
        store("accountChanged", map("previousUser", "12"));
        // The previous user must be given as a string; the number 12 is refused.
        fails("accountChanged", map("previousUser", 12));
        fails("saveEndpoints", "not bytes");
        // An unknown method is reported as not implemented, not as a store error.
        assertFalse(dart.call(CHANNEL, "erase", null).implemented);
    }

    @Test
    public void sealedMetadataOpensOnlyUnchangedUnderItsUserAndAad() throws Exception {
        saveSession(12, 34);
        byte[] plain = "meta".getBytes(StandardCharsets.UTF_8);
        String job = "12:job:0f8fad5b-d9cb-469f-a165-70867728950e";
        byte[] sealed = (byte[]) store("sealMediaMetadata", media("12", job, plain));
        assertArrayEquals(plain, (byte[]) store("openMediaMetadata", media("12", job, sealed)));

        byte[] tampered = sealed.clone();
        // Byte 14 lies past the first 12, inside the sealed data, so opening must fail.
        tampered[14] ^= 1;
        fails("openMediaMetadata", media("12", job, tampered));
        // Only the last character of the identity differs, and that alone stops it opening.
        fails("openMediaMetadata", media("12", "12:job:0f8fad5b-d9cb-469f-a165-70867728950f", sealed));
        fails("openMediaMetadata", media("12", "12:media:7", sealed));
        // 27 bytes is one short of 12 + 16, the size of an empty payload once sealed, so it cannot
        // be a sealed value.
        fails("openMediaMetadata", media("12", job, new byte[27]));
        // A user the session does not hold, an aad of another user, an id with a leading zero and
        // an oversized payload are refused.
        fails("sealMediaMetadata", media("13", "13:media:7", plain));
        fails("sealMediaMetadata", media("12", "13:media:7", plain));
        fails("sealMediaMetadata", media("12", "12:media:07", plain));
        fails("sealMediaMetadata", media("12", "12:media:7", new byte[1048576 - 27]));
    }

    @Test
    public void storedMetadataIsReadUnderTheSessionsUserOnly() throws Exception {
        saveSession(12, 34);
        byte[] plain = "meta".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = (byte[]) store("sealMediaMetadata", media("12", "12:media:7", plain));
        // Stored metadata lives at media/<user>/<id>.meta under the files directory.
        java.io.File file = new java.io.File(context.getFilesDir(), "media/12/7.meta");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), sealed);
        EncryptedStorage storage = new EncryptedStorage(context);
        // The storage object reads under user 12, the session's user, so id "7" finds the file
        // just written.
        assertArrayEquals(plain, storage.readMediaMetadata("7"));
        // A missing file gives null rather than an error.
        assertNull(storage.readMediaMetadata("8"));
        // The same file moved to another id fails authentication.
        java.nio.file.Files.write(new java.io.File(context.getFilesDir(), "media/12/8.meta").toPath(), sealed);
        try {
            storage.readMediaMetadata("8");
            fail("a file under another id opened");
        } catch (Exception expected) {
            // the aad names the id
            assertTrue(expected.toString(), expected instanceof javax.crypto.AEADBadTagException);
        }
        // With media stored and the key gone, no new key is made for it.
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        // Only the media key is removed; the stored file for id 7 stays behind.
        keys.deleteEntry("normetix_media_v1");
        fails("sealMediaMetadata", media("12", "12:media:9", plain));
    }

    @Test
    public void aBadSessionRecordIsRefused() throws Exception {
        saveSession(12, 34);
        EncryptedStorage storage = new EncryptedStorage(context);
        assertEquals("12", storage.loadSession().get("userId"));
        // The record saved by saveSession(12, 34) loads with emailAvailable false.
        assertEquals(false, storage.loadSession().get("emailAvailable"));

        // Each record is refused on load: one with "2" as its third line, one whose fifth line is
        // blank, and one with only four lines.
        for (String record : new String[] {"12\n34\n2\n0\nt", "12\n34\n1\n0\n ", "12\n34\n1\n0"}) {
            sealSession(record);
            try {
                storage.loadSession();
                fail("accepted " + record.replace('\n', '|'));
            } catch (IllegalArgumentException expected) {
                // a failed requirement
            }
        }
        // The last refused record is still stored, so channel calls that need the session fail
        // too.
        fails("mediaRoot", map("userId", "12", "deviceId", "34"));
        // A token that would add a field is not saved.
        Map<String, Object> forged = map("userId", "12", "deviceId", "34", "active", true,
                "autoApproveAtUnix", "0", "token", "t\n1", "emailAvailable", false);
        try {
            // The failure surfaces as an InvocationTargetException whose cause is the
            // IllegalArgumentException.
            console.Console.saveSession(context, forged);
            fail("saved a token with a line break");
        } catch (java.lang.reflect.InvocationTargetException expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
        // This is the record a token of "t\n1" would produce, written directly; it loads with
        // emailAvailable true, which is why that token is refused on save.
        sealSession("12\n34\n0\n0\nt\n1");
        assertEquals(true, storage.loadSession().get("emailAvailable"));
        // An inactive session passes the record rules but not the device check.
        fails("mediaRoot", map("userId", "12", "deviceId", "34"));

        String saved = prefs().getString("v1", null);
        byte[] tampered = Base64.decode(saved, Base64.NO_WRAP);
        // Flipping the last stored byte makes the sealed record fail to open.
        tampered[tampered.length - 1] ^= 1;
        prefs().edit().putString("v1", Base64.encodeToString(tampered, Base64.NO_WRAP)).commit();
        fails("mediaRoot", map("userId", "12", "deviceId", "34"));
        // A new session is not written over a record that cannot be read.
        try {
            saveSession(12, 34);
            fail("saved over an unreadable record");
        } catch (java.lang.reflect.InvocationTargetException expected) {
            // The stored value is still the tampered one, so the failed save wrote nothing.
            assertEquals(prefs().getString("v1", null), Base64.encodeToString(tampered, Base64.NO_WRAP));
        }
    }

    @Test
    public void wipeDatabaseDropsTheKeyAndTheSnapshotReadsTheDatabaseWithIt() throws Exception {
        EncryptedStorage storage = new EncryptedStorage(context);
        // With no key and no database there is no snapshot, and that is not an error.
        assertNull(storage.loadDatabaseSnapshot());
        // Asking for the key creates it, while the database file does not exist yet.
        byte[] key = (byte[]) store("databaseKey", null);
        try {
            storage.loadDatabaseSnapshot();
            fail("a key without a database gave a snapshot");
        } catch (IllegalStateException expected) {
            assertEquals("Saved key has no database", expected.getMessage());
        }
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase((String) store("databasePath", null), null);
        // The table is named a"b, with the quote doubled inside the identifier; the snapshot keys
        // it by the unquoted name.
        database.execSQL("CREATE TABLE \"a\"\"b\" (id INTEGER PRIMARY KEY, body TEXT)");
        database.execSQL("INSERT INTO \"a\"\"b\" (body) VALUES (?)", new Object[] {"ab"});
        database.execSQL("INSERT INTO \"a\"\"b\" (body) VALUES (NULL)");
        database.execSQL("PRAGMA user_version = 3");
        database.close();
        Map<?, ?> snapshot = storage.loadDatabaseSnapshot();
        assertEquals(3, snapshot.get("schemaVersion"));
        Map<?, ?> table = (Map<?, ?>) ((Map<?, ?>) snapshot.get("tables")).get("a\"b");
        // The row count comes back as the string "2".
        assertEquals("2", table.get("count"));
        // Each cell: its type code, its length as 4 big-endian bytes, its bytes.
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
        // Cells run in row then column order. Each id cell is code 1 with its digits as text, "ab"
        // is code 3 with length 2, and the NULL cell is code 0 with length 0 and no bytes.
        digest.update(new byte[] {1, 0, 0, 0, 1, '1', 3, 0, 0, 0, 2, 'a', 'b', 1, 0, 0, 0, 1, '2', 0, 0, 0, 0, 0});
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        assertEquals(hex.toString(), table.get("sha256"));
        // Reading again gives an equal snapshot.
        assertEquals(snapshot, storage.loadDatabaseSnapshot());

        store("wipeDatabase", null);
        assertFalse(context.getDatabasePath("normetix.db").exists());
        assertNull(storage.loadDatabaseKey());
        assertNull(storage.loadDatabaseSnapshot());
        // After a wipe the next key request makes a new key.
        assertNotEquals(java.util.Arrays.toString(key), java.util.Arrays.toString((byte[]) store("databaseKey", null)));
        // A database left without its key is refused rather than given a new key.
        prefs("normetix_db").edit().clear().commit();
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("normetix.db"), null).close();
        fails("databaseKey", null);
    }

    private android.content.SharedPreferences prefs() {
        return prefs("normetix_session");
    }

    private android.content.SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Writes a session record as saveEncryptedSession would, under the saved session key. */
    private void sealSession(String record) throws Exception {
        // The key saved under "normetix_session_v1" is used directly, and the keystore picks the
        // IV on init.
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keys.getKey("normetix_session_v1", null));
        byte[] sealed = cipher.doFinal(record.getBytes(StandardCharsets.UTF_8));
        // The layout is the 12 IV bytes followed by the ciphertext with its tag.
        byte[] out = new byte[12 + sealed.length];
        System.arraycopy(cipher.getIV(), 0, out, 0, 12);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        // The record is stored as Base64 without line breaks under "v1" in the normetix_session
        // preferences, the same place the tests read it from and tamper with it.
        prefs().edit().putString("v1", Base64.encodeToString(out, Base64.NO_WRAP)).commit();
    }
}
