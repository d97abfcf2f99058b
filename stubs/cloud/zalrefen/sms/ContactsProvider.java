/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"): phones looked
 * up by number ("data1") and each contact's photo ("contacts/<id>/photo", column "data15"), as
 * ContactsContract reads them.
 */
package cloud.zalrefen.sms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    private static final int URI_PHONES = 1;
    private static final int URI_PHOTO = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("com.android.contacts", "data/phones", URI_PHONES);
        MATCHER.addURI("com.android.contacts", "contacts/#/photo", URI_PHOTO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SmsProvider.inMemory(getContext(),
                "CREATE TABLE phones (contact_id INTEGER, display_name TEXT, data1 TEXT)",
                "CREATE TABLE photos (contact_id INTEGER PRIMARY KEY, data15 BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
        case URI_PHONES:
            return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        case URI_PHOTO:
            return db.query("photos", projection, "contact_id = ?",
                    new String[] { uri.getPathSegments().get(1) }, null, null, sortOrder);
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
        case URI_PHONES:
            db.insert("phones", null, values);
            return uri;
        case URI_PHOTO:
            ContentValues row = new ContentValues(values);
            row.put("contact_id", Long.parseLong(uri.getPathSegments().get(1)));
            db.replace("photos", null, row);
            return uri;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }

    @Override
    public String getType(Uri uri) {
        // getType gives null for every URI in this stub, while the phone's contacts provider
        // reports a MIME type for its phone rows.
        return null;
    }
}
