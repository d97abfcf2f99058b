/*
 * Tests the two menus the widget opens: the message menu, reached from a row's time and carrying
 * that row's inbox position as data, and the app menu, reached from the arrow. Each test starts
 * from the seven-message inbox on page 1, where pages of three show m1–m3, m4–m6 and m7. It opens
 * a menu through the widget and picks an item by position with choose. It then checks the inbox,
 * the widget's rows, the next started intent or the latest toast.
 */
package cloud.zalrefen.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MenuTest extends WidgetTestBase {
    private int id;

    @Before
    public void addWidgetOnSevenMessages() {
        sevenMessages();
        id = addWidget();
    }

    /**
     * idle after the click runs what the item posted to the main looper, such as the refresh
     * broadcast, before the test asserts.
     */
    private static void choose(Activity menu, int item) {
        shadowOf((ListView) menu.findViewById(R.id.list_action)).performItemClick(item);
        idle();
    }

    private List<String> bodies() {
        List<String> bodies = new ArrayList<String>();
        // Reads the inbox newest first; the messages are dated one day apart, so date desc gives
        // m1 to m7 in order.
        Cursor c = app.getContentResolver().query(SmsProvider.INBOX, new String[] { "body" },
                null, null, "date desc");
        while (c.moveToNext()) {
            bodies.add(c.getString(0));
        }
        c.close();
        return bodies;
    }

    @Test
    public void aMessageTimeOpensItsMenuOfFourActions() {
        DateActionsActivity menu = open(id, R.id.third_lin_time, DateActionsActivity.class);
        // The third row of page 1 carries "2", the zero-based position of m3 among the
        // newest-first messages.
        assertEquals(Uri.parse("2"), menu.getIntent().getData());
        ListView list = menu.findViewById(R.id.list_action);
        String[] items = new String[4];
        for (int i = 0; i < 4; i++) {
            items[i] = ((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.action_items)).getText().toString();
            assertNotNull(((ImageView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.action_image)).getDrawable());
        }
        // choose picks by this order: 0 deletes, 1 marks read, 2 calls back, 3 replies.
        assertArrayEquals(new String[] { "删除", "标为已读", "回拨", "回复短信" }, items);
    }

    @Test
    public void deleteRemovesThatMessageAndRefreshesTheWidget() {
        DateActionsActivity menu = open(id, R.id.second_lin_time, DateActionsActivity.class);
        choose(menu, 0);
        // The second row held m2, so only m2 is gone; after the refresh broadcast that row shows
        // m3, the next message.
        assertEquals(List.of("m1", "m3", "m4", "m5", "m6", "m7"), bodies());
        assertEquals(WidgetBuilder.ACTION_WIDGET_FRESH,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("m3", text(id, R.id.sms_contextsecond));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void deleteOnALaterPageTouchesOnlyTheChosenMessageOfItsThread() {
        tap(id, R.id.arrow_down);
        // Page 2's first row is m4, which shares thread 1 with m1; m1 surviving shows the delete
        // removes only the chosen message, not its thread.
        choose(open(id, R.id.first_lin_time, DateActionsActivity.class), 0);
        assertEquals(List.of("m1", "m2", "m3", "m5", "m6", "m7"), bodies());
    }

    @Test
    public void aDeleteOnALaterPageRefreshesToPageOneAsTheInboxIsNow() {
        tap(id, R.id.arrow_down);
        tap(id, R.id.arrow_down);
        // Deleting m7, the only message on page 3, leaves six messages, and the widget returns to
        // page 1 of 2 instead of keeping an empty page 3.
        choose(open(id, R.id.first_lin_time, DateActionsActivity.class), 0);
        assertEquals("1/2", text(id, R.id.sms_total));
        assertEquals("m1", text(id, R.id.sms_contextfirst));
        assertEquals("m3", text(id, R.id.sms_contextthird));
        assertEquals(View.VISIBLE, view(id, R.id.image_contact_third).getVisibility());
        // The first row opened again now deletes m1, so the row positions went back to page 1
        // along with the counter.
        choose(open(id, R.id.first_lin_time, DateActionsActivity.class), 0);
        assertEquals(List.of("m2", "m3", "m4", "m5", "m6"), bodies());
    }

    @Test
    public void theRowsOfDeletedMessagesTurnBlankAsTheInboxShrinks() {
        for (String thread : new String[] { "1", "2", "4" }) {
            // Deleting threads 1, 2 and 4 leaves only m3 and m7, in rows one and two; deleting the
            // second row then leaves m3 alone and blanks rows two and three.
            app.getContentResolver().delete(Uri.parse("content://sms/conversations/" + thread),
                    null, null);
        }
        idle();
        choose(open(id, R.id.second_lin_time, DateActionsActivity.class), 0);
        assertEquals(List.of("m3"), bodies());
        assertEquals("m3", text(id, R.id.sms_contextfirst));
        assertEquals("", text(id, R.id.sms_contextsecond));
        assertEquals("", text(id, R.id.phone_numbersecond));
        assertEquals(View.INVISIBLE, view(id, R.id.image_contact_second).getVisibility());

        // Deleting the last message empties the inbox, which brings the empty-inbox toast and
        // blanks even the counter.
        choose(open(id, R.id.first_lin_time, DateActionsActivity.class), 0);
        assertEquals("收件箱为空！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(id, R.id.sms_contextfirst));
        assertEquals("", text(id, R.id.sms_receive_time_first));
        assertEquals("", text(id, R.id.sms_total));
        assertEquals(View.INVISIBLE, view(id, R.id.image_contact_first).getVisibility());
    }

    @Test
    public void markAsReadOnlyClosesTheMenu() {
        DateActionsActivity menu = open(id, R.id.first_lin_time, DateActionsActivity.class);
        choose(menu, 1);
        assertTrue(menu.isFinishing());
        assertEquals(7, bodies().size());
        assertEquals(null, nextStarted());
    }

    @Test
    public void callBackOnPageTwoCallsTheNumberOfTheMessageShown() {
        tap(id, R.id.arrow_down);
        DateActionsActivity menu = open(id, R.id.second_lin_time, DateActionsActivity.class);
        // Page 2's second row is m5, so the call goes to m5's sender, not to the sender of page
        // 1's second row.
        choose(menu, 2);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:15500001111"), call.getData());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void replyWritesToTheNumberOfTheMessageShown() {
        choose(open(id, R.id.third_lin_time, DateActionsActivity.class), 3);
        Intent reply = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, reply.getAction());
        assertEquals(Uri.parse("smsto://13912345678"), reply.getData());
    }

    @Test
    public void theAppMenuMailsTheDevelopersThroughAChooser() {
        MessengerActionsActivity menu = open(id, R.id.arrow_app_smg, MessengerActionsActivity.class);
        choose(menu, 0);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "developer@mail.example", "support@mail.example" },
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("你有一条短信", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail chooser leaves the app menu open, while the composer and the last two items
        // close it.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void theAppMenuOpensTheComposerAndCloses() throws Exception {
        MessengerActionsActivity menu = open(id, R.id.arrow_app_smg, MessengerActionsActivity.class);
        choose(menu, 1);
        Intent composer = nextStarted();
        assertEquals("com.android.mms.ui.ComposeMessageActivity",
                composer.getComponent().getClassName());
        assertTrue(menu.isFinishing());

        // After Phone.withoutMarket the same item shows the unsupported toast instead of a
        // composer and still closes the menu.
        Phone.withoutMarket(app);
        menu = open(id, R.id.arrow_app_smg, MessengerActionsActivity.class);
        choose(menu, 1);
        assertEquals("不支持此功能", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theLastTwoItemsAndBackCloseTheMenus() {
        for (int item = 2; item < 4; item++) {
            MessengerActionsActivity menu = open(id, R.id.arrow_app_smg,
                    MessengerActionsActivity.class);
            choose(menu, item);
            assertTrue(menu.isFinishing());
        }
        // The back key closes either menu without starting anything; one event is reused for both.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        Activity menu = open(id, R.id.arrow_app_smg, MessengerActionsActivity.class);
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(menu.isFinishing());
        menu = open(id, R.id.first_lin_time, DateActionsActivity.class);
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(menu.isFinishing());
        assertEquals(null, nextStarted());
    }
}
