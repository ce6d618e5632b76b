/*
 * Stand-in for SQLCipher's net.zetetic.database.sqlcipher.SQLiteDatabase, whose native library is
 * built for Android only. Only the members the app calls: openDatabase checks that the key has
 * SQLCipher's raw-key form x'<64 hex digits>' and then opens the file through Android's own SQLite
 * (Robolectric's under tests); rawQuery and close hand on to it. The file itself is not encrypted.
 */
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteException;

import java.io.Closeable;
import java.util.regex.Pattern;

public final class SQLiteDatabase implements Closeable {
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private static final Pattern RAW_KEY = Pattern.compile("x'[0-9a-fA-F]{64}'");

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public static SQLiteDatabase openDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags,
            DatabaseErrorHandler errorHandler) {
        if (password == null || !RAW_KEY.matcher(password).matches()) {
            throw new SQLiteException("file is not a database");
        }
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags, errorHandler));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public void close() {
        database.close();
    }
}
