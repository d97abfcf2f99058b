/*
 * Stand-in for the phone's own data and system: puts the SMS and contacts stand-in providers in
 * place, delivers the widget's arrow broadcasts, and fills the providers from small tab-separated
 * files (stubs/data/inbox.tsv, stubs/data/contacts.tsv).
 */
package cloud.zalrefen.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Phone {
    private Phone() {
    }

    public static void install() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // The system's part: the arrows' broadcasts carry data, which only a filter with the
        // scheme takes, and Robolectric's manifest receivers drop the manifest's data.
        IntentFilter control = new IntentFilter(WidgetBuilder.ACTION_WIDGET_CONTROL);
        control.addDataScheme(WidgetBuilder.URI_SCHEME);
        RuntimeEnvironment.getApplication().registerReceiver(new MessengerReceiver(), control);
    }

    /** A phone with a package installer and no market: an intent no app takes fails. */
    public static void withoutMarket(Context context) throws IntentFilter.MalformedMimeTypeException {
        ComponentName installer = new ComponentName("com.android.packageinstaller",
                "com.android.packageinstaller.InstallStart");
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("file");
        apk.addDataType("application/vnd.android.package-archive");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(installer, apk);
        // Robolectric accepts every started intent by default; with checkActivities(true) an
        // intent that no activity resolves throws ActivityNotFoundException, as on a real phone.
        shadowOf((Application) context.getApplicationContext()).checkActivities(true);
    }

    /** Adds a message to the inbox, as the phone does when one arrives. */
    public static void receiveSms(Context context, long threadId, String address, long date,
            String body) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("address", address);
        values.put("date", date);
        values.put("body", body);
        context.getContentResolver().insert(SmsProvider.INBOX, values);
    }

    public static void addContact(Context context, long contactId, String name, String number,
            byte[] photo) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId);
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                values);
        if (photo != null) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Contacts.Photo.PHOTO, photo);
            context.getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts/"
                    + contactId + "/photo"), row);
        }
    }

    /** Lines: thread_id, address, minutes ago, body; "#" starts a comment. */
    public static void loadInbox(Context context, File file) throws IOException {
        long now = System.currentTimeMillis();
        for (String[] f : rows(file)) {
            receiveSms(context, Long.parseLong(f[0]), f[1], now - Long.parseLong(f[2]) * 60000L,
                    f[3]);
        }
    }

    /** Lines: contact_id, name, number, and a photo file beside this one or nothing. */
    public static void loadContacts(Context context, File file) throws IOException {
        for (String[] f : rows(file)) {
            byte[] photo = f.length > 3 ? Files.readAllBytes(new File(file.getParentFile(), f[3])
                    .toPath()) : null;
            addContact(context, Long.parseLong(f[0]), f[1], f[2], photo);
        }
    }

    private static List<String[]> rows(File file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }
}
