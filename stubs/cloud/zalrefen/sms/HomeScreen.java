/*
 * Stand-in for the phone's home screen, the start of the widget: run by Robolectric with
 * "mvn -q test -Dtest=HomeScreen". It starts the update server stand-in, fills the SMS and
 * contacts stand-ins (-Dinbox=, -Dcontacts=, -Dserver= name other files), adds the widget and
 * prints what it shows, then carries out the taps in -Dtap=a,b,... in order and prints after each
 * the widget again and what the tap started. A tap is a widget view's id (arrow_down,
 * first_lin_time, taobao, ...), "item<N>" for the N-th item of the menu open, or "ok"/"no" for
 * the buttons of the dialog open. -Dmarket=none makes it a phone with no market app (and no app
 * for any intent but the package installer's).
 */
package cloud.zalrefen.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Drives the widget from a Robolectric test instead of a launcher: clicks go straight to the
 * inflated widget views and to activities Robolectric builds, so no real launcher, touch input or
 * second process is involved. Each report reads the three rows and the page text by resource name.
 * It prints only toasts, broadcasts and a dialog that are new since the last report, and it builds
 * any started activity of this package, so later item and ok/no taps act on the latest activity
 * and dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
    private static final String[] ROWS = { "first", "second", "third" };

    private Application app;
    private AppWidgetManager widgets;
    private int widgetId;
    private Activity activity;
    private AlertDialog dialog;
    private int toastsSeen;
    private int broadcastsSeen;

    @Test
    public void run() throws Exception {
        UpdateServer server = new UpdateServer(
                new File(System.getProperty("server", "stubs/data/server")));
        server.useAsProxy();
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        Phone.install();
        if ("none".equals(System.getProperty("market"))) {
            Phone.withoutMarket(app);
        }
        Phone.loadContacts(app, new File(System.getProperty("contacts", "stubs/data/contacts.tsv")));
        Phone.loadInbox(app, new File(System.getProperty("inbox", "stubs/data/inbox.tsv")));

        widgetId = shadowOf(widgets).createWidgets(MessengerReceiver.class,
                R.layout.widget_messengerr_main, 1)[0];
        UpdateServer.awaitDownloads();
        report("add the widget");
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (!tap.isEmpty()) {
                tap(tap.trim());
                UpdateServer.awaitDownloads();
                report("tap " + tap);
            }
        }
        server.stop();
    }

    private void tap(String tap) {
        if (tap.startsWith("item")) {
            ListView list = activity.findViewById(R.id.list_action);
            int position = Integer.parseInt(tap.substring(4));
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        } else if (tap.equals("ok") || tap.equals("no")) {
            dialog.getButton(tap.equals("ok") ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
            shadowOf(widgets).getViewFor(widgetId).findViewById(id).performClick();
        }
    }

    private void report(String step) throws Exception {
        System.out.println("== " + step);
        View widget = shadowOf(widgets).getViewFor(widgetId);
        Drawable contact = app.getDrawable(R.drawable.widget_messenger_contact);
        for (String row : ROWS) {
            ImageView image = widget.findViewById(id("image_contact_" + row));
            String photo = image.getVisibility() != View.VISIBLE ? "hidden"
                    : same(image.getDrawable(), contact) ? "default" : "photo";
            System.out.println("  " + text(widget, "phone_number" + row) + " [" + photo + "] "
                    + text(widget, "sms_context" + row) + "  " + text(widget, "sms_receive_time_" + row));
        }
        System.out.println("  page " + text(widget, "sms_total"));
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            System.out.println("  broadcast: " + broadcasts.get(broadcastsSeen));
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  started: " + describe(started));
            // Activities of other apps are only printed and never run, unlike on a real phone,
            // which would open them.
            if (started.getComponent() != null
                    && started.getComponent().getPackageName().equals(app.getPackageName())) {
                activity = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                        started).setup().get();
                UpdateServer.awaitDownloads();
            }
        }
        if (activity != null && activity.isFinishing()) {
            System.out.println("  closed: " + activity.getClass().getSimpleName());
            activity = null;
        }
        if (activity != null && activity.findViewById(R.id.list_action) != null) {
            ListView list = activity.findViewById(R.id.list_action);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  menu item" + i + ": "
                        + ((TextView) list.getAdapter().getView(i, null, list)
                                .findViewById(R.id.action_items)).getText());
            }
        }
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && latest != dialog) {
            dialog = latest;
            System.out.println("  dialog: " + shadowOf(latest).getTitle() + " | "
                    + texts(shadowOf(latest).getView()) + " ["
                    + latest.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                    + latest.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
    }

    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" over "
                    + inner.toUri(0) + " to " + String.join(", ",
                            inner.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }
        return intent.toUri(0);
    }

    private static boolean same(Drawable a, Drawable b) {
        return a instanceof BitmapDrawable && b instanceof BitmapDrawable
                && ((BitmapDrawable) a).getBitmap().sameAs(((BitmapDrawable) b).getBitmap());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private String text(View widget, String name) {
        return ((TextView) widget.findViewById(id(name))).getText().toString();
    }
}
