/*
 * Tests what the widget shows and does. Each page has three inbox rows, each with a contact name
 * or raw address, a photo, the body and a time, and the arrows move a page counter. Row taps open
 * conversations, and the widget refreshes on inbox changes or the refresh broadcast. Received SMS
 * are logged, and removing a widget cleans up. Rows beyond the last message are blanked with
 * INVISIBLE photos, and page state survives a view rebuild.
 */
package cloud.zalrefen.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WidgetTest extends WidgetTestBase {
    /**
     * Reads pixel (1,1) of the row photo; the ImageView must hold a BitmapDrawable, and any pixel
     * of the all-red test photo would do.
     */
    private int photoColor(int widgetId, int viewId) {
        return ((BitmapDrawable) ((ImageView) view(widgetId, viewId)).getDrawable()).getBitmap()
                .getPixel(1, 1);
    }

    private static byte[] redPhoto() {
        // An 8×8 all-red PNG, so a decoded contact photo reads Color.RED at every pixel.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void addingTheWidgetShowsTheNewestThreeWithContactsAndTimes() {
        // The first contact has a photo and the second has none; m3's sender matches no contact,
        // so row three shows the bare number.
        Phone.addContact(app, 1, "张伟", "+8613800138000", redPhoto());
        Phone.addContact(app, 2, "中国移动", "10086", null);
        sevenMessages();
        int id = addWidget();

        assertEquals("张伟", text(id, R.id.phone_numberfirst));
        assertEquals("中国移动", text(id, R.id.phone_numbersecond));
        assertEquals("13912345678", text(id, R.id.phone_numberthird));
        assertEquals("m1", text(id, R.id.sms_contextfirst));
        assertEquals("m3", text(id, R.id.sms_contextthird));
        assertEquals("10:30", text(id, R.id.sms_receive_time_first));
        // A message two days old shows its day and month in the default locale's dd/MM, while
        // today's shows the time.
        assertEquals(new SimpleDateFormat("dd/MM").format(new Date(day(-2))),
                text(id, R.id.sms_receive_time_third));
        assertEquals(Color.RED, photoColor(id, R.id.image_contact_first));
        // Rows whose contact has no photo, or whose sender is no contact, fall back to the
        // widget's default contact image, compared at the same pixel.
        int contactDefault = ((BitmapDrawable) app.getDrawable(R.drawable.widget_messenger_contact))
                .getBitmap().getPixel(1, 1);
        assertEquals(contactDefault, photoColor(id, R.id.image_contact_second));
        assertEquals(contactDefault, photoColor(id, R.id.image_contact_third));
        // Seven messages at three per page make three pages, so the counter reads 1/3.
        assertEquals("1/3", text(id, R.id.sms_total));
    }

    @Test
    public void aMessageFromTheSameDayLastMonthShowsItsDate() {
        Calendar lastMonth = Calendar.getInstance();
        // One month back has the same time of day and, in most months, the same day of month, so
        // only a full date comparison tells it from today; the row must show its date, not 10:30.
        lastMonth.setTimeInMillis(day(0));
        lastMonth.add(Calendar.MONTH, -1);
        inbox("1,10086,today");
        Phone.receiveSms(app, 2, "10010", lastMonth.getTimeInMillis(), "last month");
        int id = addWidget();
        assertEquals("10:30", text(id, R.id.sms_receive_time_first));
        assertEquals(new SimpleDateFormat("dd/MM").format(lastMonth.getTime()),
                text(id, R.id.sms_receive_time_second));
    }

    @Test
    public void aMessageWithNoBodyKeepsTheRowsInLine() {
        inbox("1,10086,m1");
        // A null body leaves row two's text empty while its sender still shows, and row three
        // keeps m3 rather than moving up.
        Phone.receiveSms(app, 2, "10010", day(-1), null);
        Phone.receiveSms(app, 3, "10000", day(-2), "m3");
        int id = addWidget();
        assertEquals("", text(id, R.id.sms_contextsecond));
        assertEquals("10010", text(id, R.id.phone_numbersecond));
        assertEquals("m3", text(id, R.id.sms_contextthird));
    }

    @Test
    public void anEmptyInboxShowsAToast() {
        addWidget();
        assertEquals("收件箱为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownArrowPagesForwardUntilTheLastPage() {
        sevenMessages();
        int id = addWidget();
        tap(id, R.id.arrow_down);
        assertEquals("2/3", text(id, R.id.sms_total));
        assertEquals("m4", text(id, R.id.sms_contextfirst));
        assertEquals("m6", text(id, R.id.sms_contextthird));
        // No contacts exist in this test, so page 2's first row shows m4's raw address.
        assertEquals("+8613800138000", text(id, R.id.phone_numberfirst));

        tap(id, R.id.arrow_down);
        assertEquals("3/3", text(id, R.id.sms_total));
        assertEquals("m7", text(id, R.id.sms_contextfirst));
        assertEquals("18688889999", text(id, R.id.phone_numberfirst));
        // Page 3 holds only m7, so rows two and three are blanked and their photos hidden.
        assertEquals("", text(id, R.id.sms_contextsecond));
        assertEquals("", text(id, R.id.phone_numberthird));
        assertEquals(View.INVISIBLE, view(id, R.id.image_contact_second).getVisibility());
        assertEquals(View.INVISIBLE, view(id, R.id.image_contact_third).getVisibility());

        tap(id, R.id.arrow_down);
        assertEquals("没有下一页信息！", ShadowToast.getTextOfLatestToast());
        // A tap past the last page only toasts; rebuilding the view as on rotation still shows
        // page 3, so that is the page the widget last published.
        shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals("3/3", text(id, R.id.sms_total));
        assertEquals("m7", text(id, R.id.sms_contextfirst));
    }

    @Test
    public void theUpArrowPagesBackUntilTheFirstPage() {
        sevenMessages();
        int id = addWidget();
        tap(id, R.id.arrow_down);
        tap(id, R.id.arrow_down);
        tap(id, R.id.arrow_up);
        assertEquals("2/3", text(id, R.id.sms_total));
        assertEquals("m4", text(id, R.id.sms_contextfirst));
        assertEquals("m6", text(id, R.id.sms_contextthird));
        assertEquals(View.VISIBLE, view(id, R.id.image_contact_third).getVisibility());

        tap(id, R.id.arrow_up);
        assertEquals("1/3", text(id, R.id.sms_total));
        assertEquals("m1", text(id, R.id.sms_contextfirst));
        tap(id, R.id.arrow_up);
        assertEquals("没有上一页信息!", ShadowToast.getTextOfLatestToast());
        shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals("1/3", text(id, R.id.sms_total));
        assertEquals("m1", text(id, R.id.sms_contextfirst));
    }

    @Test
    public void sixMessagesMakeTwoFullPages() {
        // Six messages fill exactly two pages, with no empty third page counted.
        inbox("1,10086,m1", "2,10010,m2", "3,10000,m3", "4,95555,m4", "5,95588,m5", "6,95533,m6");
        int id = addWidget();
        assertEquals("1/2", text(id, R.id.sms_total));
        tap(id, R.id.arrow_down);
        assertEquals("2/2", text(id, R.id.sms_total));
        assertEquals("m6", text(id, R.id.sms_contextthird));
        tap(id, R.id.arrow_down);
        assertEquals("没有下一页信息！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowOpensTheConversationOfTheMessageShownOnItsPage() {
        sevenMessages();
        int id = addWidget();
        tap(id, R.id.arrow_down);
        tap(id, R.id.lin_contentsecond);
        Intent open = nextStarted();
        // Page 2's second row is m5 in thread 4, so its conversation opens, not that of page 1's
        // second row.
        assertEquals(Uri.parse("content://sms/conversations/4"), open.getData());
        assertEquals("com.android.mms.ui.ComposeMessageActivity",
                open.getComponent().getClassName());

        tap(id, R.id.arrow_down);
        tap(id, R.id.lin_contentfirst);
        assertEquals(Uri.parse("content://sms/conversations/5"), nextStarted().getData());
        // Page 3's third row is empty and opens the messaging app's main screen instead of a
        // conversation.
        tap(id, R.id.lin_contentthird);
        Intent app = nextStarted();
        assertEquals(Intent.ACTION_MAIN, app.getAction());
        assertEquals("vnd.android-dir/mms-sms", app.getType());
    }

    @Test
    public void aNewMessageInTheInboxRefreshesTheWidget() {
        sevenMessages();
        int id = addWidget();
        // A message dated tomorrow is the newest; after idle the refresh puts it first on page 1,
        // and eight messages still make three pages.
        Phone.receiveSms(app, 9, "10010", day(1), "new");
        idle();
        assertEquals("new", text(id, R.id.sms_contextfirst));
        assertEquals("10010", text(id, R.id.phone_numberfirst));
        assertEquals("1/3", text(id, R.id.sms_total));
    }

    @Test
    public void theFreshBroadcastUpdatesEveryWidget() {
        sevenMessages();
        int first = addWidget();
        int second = addWidget();
        // The contact is added after both widgets exist, so its name in row two of each can only
        // come from the refresh broadcast.
        Phone.addContact(app, 7, "客服", "10086", null);
        app.sendBroadcast(new Intent(WidgetBuilder.ACTION_WIDGET_FRESH));
        idle();
        assertEquals("客服", text(first, R.id.phone_numbersecond));
        assertEquals("客服", text(second, R.id.phone_numbersecond));
    }

    @Test
    public void anIncomingSmsIsReadAndLogged() {
        // SMS-DELIVER from 10086, GSM 7-bit "hello"
        byte[] pdu = hex("0004058101 80F6 0000 62216101000023 05E8329BFD06".replace(" ", ""));
        Intent received = new Intent(MessengerReceiver.SMS_RECEIVED_ACTION);
        received.putExtra("pdus", new Object[] { pdu });
        app.sendBroadcast(received);
        idle();
        // The first entry under TAG is checked by prefix only, so anything after the body is free;
        // logged is also the failure message.
        String logged = ShadowLog.getLogsForTag(MessengerReceiver.TAG).get(0).msg;
        assertTrue(logged, logged.startsWith("10086 : 10086 : hello : "));
    }

    @Test
    public void removingTheWidgetResetsThePageAndStopsWatchingTheInbox() {
        sevenMessages();
        int id = addWidget();
        // Adding a widget registers exactly one observer on the inbox URI, which removal must take
        // away.
        assertEquals(1, shadowOf(app.getContentResolver())
                .getContentObservers(Uri.parse(ReadMessenger.SMS_URI_INBOX)).size());
        tap(id, R.id.arrow_down);
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The removal broadcast is delivered straight to the widget's provider with onReceive,
        // after which its page state must be back at page 1.
        shadowOf(widgets).getAppWidgetProviderFor(id).onReceive(app, deleted);
        assertEquals(1, WidgetBuilder.groupNum);
        assertEquals(0, WidgetBuilder.smsbody_first);
        assertEquals(0, shadowOf(app.getContentResolver())
                .getContentObservers(Uri.parse(ReadMessenger.SMS_URI_INBOX)).size());
    }

    private static byte[] hex(String s) {
        // Each pair of hex digits gives one byte; parseInt yields 0–255 and the cast wraps values
        // above 127, so "FF" becomes -1; an odd trailing digit is dropped.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
