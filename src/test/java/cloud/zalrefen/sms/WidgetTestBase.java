/*
 * Base of the widget tests under Robolectric. Before each test it resets WidgetBuilder's static
 * page fields and the cached UriObserver, then calls Phone.install. Its helpers fill the inbox,
 * add widgets, read and tap widget views, and open the activities those taps start. Helpers that
 * trigger work drain the main looper with idle, so assertions see posted broadcasts and refreshes.
 */
package cloud.zalrefen.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

/** The phone as the widget's jobs find it: the stand-in providers and the home screen's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestBase {
    protected Application app;
    protected AppWidgetManager widgets;

    @Before
    public void setUpPhone() throws Exception {
        // The widget's page state and the shared observer are static and outlive a test.
        WidgetBuilder.groupNum = 1;
        WidgetBuilder.smsbody_first = 0;
        WidgetBuilder.smsbody_second = 1;
        WidgetBuilder.smsbody_third = 2;
        // Clearing the private static through reflection makes getContactObserver build a fresh
        // instance bound to this test's application.
        Field observer = UriObserver.class.getDeclaredField("uriObserver");
        observer.setAccessible(true);
        observer.set(null, null);

        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        Phone.install();
    }

    /** Messages, newest first, one a day back from today 10:30: "thread,address,body". */
    protected void inbox(String... messages) {
        for (int i = 0; i < messages.length; i++) {
            // The split limit of 3 keeps commas inside the body.
            String[] f = messages[i].split(",", 3);
            Phone.receiveSms(app, Long.parseLong(f[0]), f[1], day(-i), f[2]);
        }
    }

    /**
     * Today at 10:30 moved by offset days, e.g. -2 is two days ago; seconds and milliseconds keep
     * the current clock, so calls differ slightly.
     */
    protected static long day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 30);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c.getTimeInMillis();
    }

    /** The seven messages of most tests: bodies m1 (newest) to m7. */
    protected void sevenMessages() {
        inbox("1,+8613800138000,m1", "2,10086,m2", "3,13912345678,m3", "1,+8613800138000,m4",
                "4,15500001111,m5", "2,10086,m6", "5,18688889999,m7");
    }

    protected int addWidget() {
        int id = shadowOf(widgets).createWidget(MessengerReceiver.class,
                R.layout.widget_messengerr_main);
        idle();
        return id;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected View view(int widgetId, int viewId) {
        return shadowOf(widgets).getViewFor(widgetId).findViewById(viewId);
    }

    protected String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    protected void tap(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        idle();
    }

    /** Taps the widget's view and builds the activity that its PendingIntent starts. */
    protected <T extends Activity> T open(int widgetId, int viewId, Class<T> activity) {
        tap(widgetId, viewId);
        // The class check fails when the tap started another activity, and ends in
        // NullPointerException when it started none.
        Intent started = nextStarted();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        T built = Robolectric.buildActivity(activity, started).setup().get();
        idle();
        return built;
    }

    protected Intent nextStarted() {
        // Each call consumes one recorded intent and gives null when none is left, so tests see
        // starts in order.
        return shadowOf(app).getNextStartedActivity();
    }
}
