/*
 * Stand-in for the phone's SMS provider (authority "sms"), which only a real phone has.
 * An SQLite table with the columns the widget reads; inbox rows are type 1.
 */
package cloud.zalrefen.sms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps messages in an in-memory SQLite table that is lost with the provider, unlike the phone's
 * stored SMS database, and answers only inbox queries and inserts and deletes of a conversation by
 * thread id.
 */
public class SmsProvider extends ContentProvider {
    public static final Uri INBOX = Uri.parse("content://sms/inbox");
    private static final int URI_INBOX = 1;
    private static final int URI_CONVERSATION = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("sms", "inbox", URI_INBOX);
        MATCHER.addURI("sms", "conversations/#", URI_CONVERSATION);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = inMemory(getContext(), "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " thread_id INTEGER, address TEXT, person INTEGER, body TEXT,"
                + " date INTEGER, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (MATCHER.match(uri) != URI_INBOX) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query("sms", projection, and("type = 1", selection), selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != URI_INBOX) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        row.put("type", 1);
        long id = db.insert("sms", null, row);
        getContext().getContentResolver().notifyChange(INBOX, null);
        return Uri.withAppendedPath(INBOX, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != URI_CONVERSATION) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        int count = db.delete("sms", and("thread_id = ?", selection), args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(INBOX, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike the phone's provider, which lets rows such as the read flag be updated, every
        // update here throws.
        throw new UnsupportedOperationException("update");
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the phone's provider reports a MIME type.
        return null;
    }

    /** A new in-memory SQLite database with the given tables. */
    static SQLiteDatabase inMemory(Context context, final String... schema) {
        return new SQLiteOpenHelper(context, null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : schema) {
                    db.execSQL(table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    static String and(String where, String selection) {
        return selection == null ? where : where + " AND (" + selection + ")";
    }
}
