/*
 * Builds the RemoteViews for a home-screen widget that pages through the phone's inbox SMS three
 * at a time. updateMessengerManager makes the first page, and nextButtonListener and
 * forwardButtonListener make the following or preceding page, returning null when there is none.
 * Each re-reads the messages through ReadMessenger.getSmsInPhone, whose result holds bodies,
 * numbers and receive times at indices 0 to 2 and ids in its last entry. The page number, the
 * three row offsets and the page count are static fields shared by every call, so paging depends
 * on updateMessengerManager having reset them first. Each built view gets its arrow broadcasts
 * from updateDisplayState and its row, time-cell and shortcut clicks from setButtonsListener.
 */
package cloud.zalrefen.sms;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so every widget id handled in one process shares a single current page
 * and one set of row offsets.
 */
public class WidgetBuilder {
	/**
	 * Action of the arrow broadcasts built by makeControlPendingIntent; whatever handles the
	 * arrows has to listen for this exact string.
	 */
	public static final String ACTION_WIDGET_CONTROL = "com.widget.messenger.WIDGET_CONTROL";
	public static final String ACTION_WIDGET_FRESH = "com.widget.messenger.WIDGET_FRESH";
	/**
	 * Scheme of the data URI on arrow broadcasts; together with the command and widget id it makes
	 * each arrow's intent distinct.
	 */
	public static final String URI_SCHEME = "messenger_widget";
	private final static String TAG = "cloud.zalrefen.messenger.WidgetBulider";

	// 当前显示的页码，每页显示三条短信
	public static int groupNum = 1;
	// 每个控件中smsbody_first是第一个短信在所有信息中的顺序，以此类推
	public static int smsbody_first = 0;
	/**
	 * The three offsets always differ by one and move together by three, so after each call
	 * smsbody_first equals 3 * (groupNum - 1); for example page 3 shows indices 6, 7 and 8.
	 */
	public static int smsbody_second = 1;
	public static int smsbody_third = 2;
	// 总页数
	private static int total;

	/**
	 * Scratch slot for the avatar of whichever row is being filled; it is overwritten per row and
	 * read only right after it is set.
	 */
	private static Bitmap contactBitmap;
	/**
	 * Hold the last read of the inbox; each method that uses them first replaces them with a fresh
	 * read, so they carry nothing from one call to the next.
	 */
	public static ArrayList<String> listBody = new ArrayList<String>();
	public static ArrayList<String> listPhoneNum = new ArrayList<String>();
	public static ArrayList<String> listReceiveTime = new ArrayList<String>();
	/**
	 * Filled by setButtonsListener from the last entry of the read result; its entry at a row
	 * offset is the id that row's click opens.
	 */
	public static ArrayList<String> listId = new ArrayList<String>();

	/**
	 * 
	 * @param context
	 * @param appWidgetId
	 * @return 当前应用Widget的更新
	 */
	public static RemoteViews updateMessengerManager(Context context,
			int appWidgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_messengerr_main);

		// The result is read by position (0 bodies, 1 numbers, 2 receive times) and the lists are
		// used index by index as parallel lists.
		List<ArrayList<String>> list = ReadMessenger.getSmsInPhone(context);
		System.out.println("list--------------->" + list.toString());
		listBody = list.get(0);
		listPhoneNum = list.get(1);
		listReceiveTime = list.get(2);

		// The three sizes are checked separately below, so a row's body, sender or time is set
		// only when its own list reaches that index.
		int body_size = listBody.size();
		System.out.println("body_size----->" + body_size);
		int phonenum_size = listPhoneNum.size();
		System.out.println("phonenum_size----->" + phonenum_size);
		int time_size = listReceiveTime.size();
		System.out.println("time_size----->" + time_size);

		// Page count is the message count divided by three, rounded up: 7 messages give 7 / 3 = 2
		// with a remainder, so total is 3; 6 give exactly 2; 0 gives 0.
		if (phonenum_size % 3 == 0) {
			// 收件箱短信三条显示一页，所以总页数根据条数要进行相应的转变
			total = phonenum_size / 3;
		} else {
			total = (phonenum_size / 3) + 1;
		}

		// A refresh starts again from page 1 and from blank rows, as the home screen keeps whatever
		// the new views leave unset; the rows that have a message are filled below.
		groupNum = 1;
		smsbody_first = 0;
		smsbody_second = 1;
		smsbody_third = 2;
		int[] textIds = { R.id.phone_numberfirst, R.id.sms_contextfirst,
				R.id.sms_receive_time_first, R.id.phone_numbersecond, R.id.sms_contextsecond,
				R.id.sms_receive_time_second, R.id.phone_numberthird, R.id.sms_contextthird,
				R.id.sms_receive_time_third, R.id.sms_total };
		for (int textId : textIds)
			remoteViews.setTextViewText(textId, "");
		remoteViews.setViewVisibility(R.id.image_contact_first, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.image_contact_second, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.image_contact_third, View.INVISIBLE);

		// Rows are filled only when the number list is non-empty, even if the body list has
		// entries.
		if (phonenum_size > 0) {
			if (body_size > 0)
			{
				remoteViews.setTextViewText(R.id.sms_contextfirst,
						listBody.get(0));
				Log.v("WidgetBuilder", "listBody------->"+listBody.get(0));
			}
			if (body_size > 1)
			{
				remoteViews.setTextViewText(R.id.sms_contextsecond,
						listBody.get(1));
				Log.v("WidgetBuilder", "listBody1------->"+listBody.get(1));
			}
			if (body_size > 2)
				remoteViews.setTextViewText(R.id.sms_contextthird,
						listBody.get(2));
			//第一条短信的电话号码、姓名及图像的显示
			if (phonenum_size > 0) {
				// The row's avatar is made visible in both cases, showing the contact photo when
				// the lookup returns one and the bundled placeholder drawable otherwise.
				String phonenum00 = listPhoneNum.get(0).toString();
				contactBitmap = ReadMessenger.getAvatarByPhoneNumber(context,
						phonenum00);
				remoteViews.setViewVisibility(R.id.image_contact_first, View.VISIBLE);
				if (contactBitmap != null) {
					remoteViews.setImageViewBitmap(R.id.image_contact_first,
							contactBitmap);
				} else {
					remoteViews.setImageViewResource(R.id.image_contact_first,
							R.drawable.widget_messenger_contact);
				}

				// When getPeople returns an empty string the raw number is shown in place of a
				// name.
				String name = ReadMessenger.getPeople(context, phonenum00);
				if (!name.equals("")) {
					remoteViews.setTextViewText(R.id.phone_numberfirst, name);
				} else {
					remoteViews.setTextViewText(R.id.phone_numberfirst,
							phonenum00);
				}
			}
			//第二条短信的电话号码、姓名及图像的显示
			if (phonenum_size > 1) {
				// Rows two and three look up the name before the avatar, the reverse of row one;
				// each lookup only sets its own views, so the order does not change the result.
				String phonenum01 = listPhoneNum.get(1).toString();
				String name = ReadMessenger.getPeople(context, phonenum01);
				if (!name.equals("")) {
					remoteViews.setTextViewText(R.id.phone_numbersecond, name);
				} else {
					remoteViews.setTextViewText(R.id.phone_numbersecond,
							phonenum01);
				}
				contactBitmap = ReadMessenger.getAvatarByPhoneNumber(context,
						phonenum01);
				remoteViews.setViewVisibility(R.id.image_contact_second, View.VISIBLE);
				if (contactBitmap != null) {
					remoteViews.setImageViewBitmap(R.id.image_contact_second,
							contactBitmap);
				} else {
					remoteViews.setImageViewResource(R.id.image_contact_second,
							R.drawable.widget_messenger_contact);
				}
			}
			//第三条短信的电话号码、姓名及图像的显示
			if (phonenum_size > 2) {
				String phonenum02 = listPhoneNum.get(2).toString();
				String name = ReadMessenger.getPeople(context, phonenum02);
				if (!name.equals("")) {
					remoteViews.setTextViewText(R.id.phone_numberthird, name);
				} else {
					remoteViews.setTextViewText(R.id.phone_numberthird,
							phonenum02);
				}
				contactBitmap = ReadMessenger.getAvatarByPhoneNumber(context,
						phonenum02);
				remoteViews.setViewVisibility(R.id.image_contact_third, View.VISIBLE);
				if (contactBitmap != null) {
					remoteViews.setImageViewBitmap(R.id.image_contact_third,
							contactBitmap);
				} else {
					remoteViews.setImageViewResource(R.id.image_contact_third,
							R.drawable.widget_messenger_contact);
				}
			}

			//显示短信的接受时间
			if (time_size > 0)
				remoteViews.setTextViewText(R.id.sms_receive_time_first,
						listReceiveTime.get(0));

			if (time_size > 1)
				remoteViews.setTextViewText(R.id.sms_receive_time_second,
						listReceiveTime.get(1));

			if (time_size > 2)
				remoteViews.setTextViewText(R.id.sms_receive_time_third,
						listReceiveTime.get(2));

			// Page label, for example "1/3" with seven messages; it is written only when at least
			// one message exists.
			remoteViews.setTextViewText(R.id.sms_total, groupNum + "/" + total);
		} else {
			// With an empty inbox the rows and the label stay blank. The click handlers are still
			// attached below.
			Toast.makeText(context, "收件箱为空！", Toast.LENGTH_SHORT).show();
		}

		// setButtonsListener reads the offsets reset above, so the row clicks of this first page
		// target messages 0, 1 and 2.
		updateDisplayState(context, remoteViews, appWidgetId);
		setButtonsListener(context, remoteViews, appWidgetId);

		return remoteViews;
	}

	/**
	 * 为应用Widget的上下箭头设置事件
	 * 
	 * @param context
	 * @param remoteView
	 * @param appWidgetId
	 */
	public static void updateDisplayState(Context context,
			RemoteViews remoteView, int appWidgetId) {
		// The up arrow sends the command "forward" and the down arrow "next"; both carry the
		// widget id so the broadcast names the widget it came from.
		remoteView.setOnClickPendingIntent(R.id.arrow_up, makeControlPendingIntent(
				context, "forward", appWidgetId));
		remoteView.setOnClickPendingIntent(R.id.arrow_down, makeControlPendingIntent(
				context, "next", appWidgetId));

	}

	/**
	 * 对Widget上下箭头事件的触发动作
	 * 
	 * @param context
	 * @param command
	 * @param appWidgetId
	 * @return
	 */

	private static PendingIntent makeControlPendingIntent(Context context,
			String command, int appWidgetId) {
		// No component is set, so the broadcast is matched only by its action and data.
		Intent active = new Intent();
		active.setAction(ACTION_WIDGET_CONTROL);
		active.putExtra("appWidgetId", appWidgetId);
		// PendingIntents are matched on action and data but not extras, and both arrows use
		// request code 0, so putting the command and widget id into the data URI keeps the two
		// arrows, and each widget, from sharing one PendingIntent.
		Uri data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://"
				+ "widget/id/#" + command), String.valueOf(appWidgetId));
		active.setData(data);
		// FLAG_UPDATE_CURRENT replaces the appWidgetId extra when a matching PendingIntent already
		// exists.
		return (PendingIntent.getBroadcast(context, 0, active,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Builds the page after the current one, using groupNum (the 1-based page now shown) so that
	 * its first index is 3 * groupNum; on the last page it shows a toast and returns null.
	 */
	public static RemoteViews nextButtonListener(Context context,
			int appWidgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_messengerr_main);
		
		List<ArrayList<String>> list = ReadMessenger.getSmsInPhone(context);
		listBody = list.get(0);
		listPhoneNum = list.get(1);
		listReceiveTime = list.get(2);
		// Only the number list bounds the row indices below, so the body and time lists need at
		// least as many entries.
		int phonenum_size = listPhoneNum.size();
		
		System.out.println("nextButtonListener smsbody_first:"+smsbody_first);
		
		// Same rounded-up page count as in updateMessengerManager, recomputed from the fresh read.
		if (phonenum_size % 3 == 0) {
			// 收件箱短信三条显示一页，所以总页数根据条数要进行相应的转变
			total = phonenum_size / 3;
		} else {
			total = (phonenum_size / 3) + 1;
		}

		// Trace with 7 messages (total 3): on page 1 the rows take indices 3, 4 and 5 and the page
		// becomes 2; on page 2 only index 6 exists, rows two and three are blanked and the page
		// becomes 3; another call finds 3 < 3 false and returns null. An empty inbox gives total
		// 0, so it always takes the else branch.
		if (groupNum < total) {
			// Each row either fills body, time, sender and avatar from the same index or, past the
			// end, clears its three texts and hides its avatar so the previous page's row does not
			// stay visible.
			if ((3 * groupNum + 0) < phonenum_size) {
				remoteViews.setTextViewText(R.id.sms_contextfirst,
						listBody.get(3 * groupNum + 0));

				remoteViews.setTextViewText(R.id.sms_receive_time_first,
						listReceiveTime.get(3 * groupNum + 0));

				String phonenum00 = listPhoneNum.get(3 * groupNum + 0).toString();
				String name = ReadMessenger
						.getPeople(context, phonenum00);
				if (!name.equals(""))
					remoteViews.setTextViewText(R.id.phone_numberfirst, name);
				else
					remoteViews
							.setTextViewText(R.id.phone_numberfirst, phonenum00);

				contactBitmap = ReadMessenger.getAvatarByPhoneNumber(context,
						phonenum00);
				remoteViews.setViewVisibility(R.id.image_contact_first, View.VISIBLE);
				if (contactBitmap != null) {
					remoteViews.setImageViewBitmap(R.id.image_contact_first,
							contactBitmap);
				} else {
					remoteViews.setImageViewResource(R.id.image_contact_first,
							R.drawable.widget_messenger_contact);
				}
			} else {
				remoteViews.setTextViewText(R.id.sms_contextfirst, "");
				remoteViews.setTextViewText(R.id.phone_numberfirst, "");
				remoteViews.setTextViewText(R.id.sms_receive_time_first, "");
				remoteViews.setViewVisibility(R.id.image_contact_first, View.INVISIBLE);
			}

			if ((3 * groupNum + 1) < phonenum_size) {
				remoteViews.setTextViewText(R.id.sms_contextsecond,
						listBody.get(3 * groupNum + 1));
				
				remoteViews.setTextViewText(R.id.sms_receive_time_second,
						listReceiveTime.get(3 * groupNum + 1));

				String phonenum01 = listPhoneNum.get(3 * groupNum + 1).toString();
				String name = ReadMessenger
						.getPeople(context, phonenum01);
				if (!name.equals(""))
					remoteViews.setTextViewText(R.id.phone_numbersecond, name);
				else
					remoteViews.setTextViewText(R.id.phone_numbersecond,
							phonenum01);

				contactBitmap = ReadMessenger.getAvatarByPhoneNumber(context,
						phonenum01);
				remoteViews.setViewVisibility(R.id.image_contact_second, View.VISIBLE);
				if (contactBitmap != null) {
					remoteViews.setImageViewBitmap(R.id.image_contact_second,
							contactBitmap);
				} else {
					remoteViews.setImageViewResource(R.id.image_contact_second,
							R.drawable.widget_messenger_contact);
				}
			} else {
				remoteViews.setTextViewText(R.id.sms_contextsecond, "");
				remoteViews.setTextViewText(R.id.phone_numbersecond, "");
				remoteViews.setTextViewText(R.id.sms_receive_time_second, "");
				remoteViews.setViewVisibility(R.id.image_contact_second, View.INVISIBLE);
			}

			if ((3 * groupNum + 2) < phonenum_size) {
				remoteViews.setTextViewText(R.id.sms_contextthird,
						listBody.get(3 * groupNum + 2));

				remoteViews.setTextViewText(R.id.sms_receive_time_third,
						listReceiveTime.get(3 * groupNum + 2));

				String phonenum02 = listPhoneNum.get(3 * groupNum + 2).toString();
				
				String name = ReadMessenger
						.getPeople(context, phonenum02);
				if (!name.equals(""))
					remoteViews.setTextViewText(R.id.phone_numberthird, name);
				else
					remoteViews.setTextViewText(R.id.phone_numberthird,
							phonenum02);

				contactBitmap = ReadMessenger.getAvatarByPhoneNumber(context,
						phonenum02);
				remoteViews.setViewVisibility(R.id.image_contact_third, View.VISIBLE);
				if (contactBitmap != null) {
					remoteViews.setImageViewBitmap(R.id.image_contact_third,
							contactBitmap);
				} else {
					remoteViews.setImageViewResource(R.id.image_contact_third,
							R.drawable.widget_messenger_contact);
				}
			} else {
				remoteViews.setTextViewText(R.id.sms_contextthird, "");
				remoteViews.setTextViewText(R.id.phone_numberthird, "");
				remoteViews.setTextViewText(R.id.sms_receive_time_third, "");
				remoteViews.setViewVisibility(R.id.image_contact_third, View.INVISIBLE);
			}
			// The page and label advance only after every row is filled, since the indices above
			// use the old groupNum; going from page 1 to 2 with seven messages gives the label
			// "2/3".
			groupNum++;
			remoteViews.setTextViewText(R.id.sms_total, groupNum + "/" + total);

			// The offsets move with the page so smsbody_first stays 3 * (groupNum - 1);
			// forwardButtonListener and setButtonsListener read rows from them, not from groupNum.
			smsbody_first += 3;
			smsbody_second += 3;
			smsbody_third += 3;

		} else {
			Toast.makeText(context, "没有下一页信息！", Toast.LENGTH_SHORT).show();
			// The page shown stays as it is: no new views are handed to the widget.
			return null;
		}
		// This runs after the offsets were advanced above, so row clicks open the conversations
		// of the page now shown.
		setButtonsListener(context, remoteViews, appWidgetId);
		// updateDisplayState runs after setButtonsListener here and before it in
		// updateMessengerManager; the two set disjoint views, so their order does not change the
		// result.
		updateDisplayState(context, remoteViews, appWidgetId);

		return remoteViews;
	}

	/**
	 * Builds the page before the current one from the row offsets rather than from groupNum; on
	 * page 1 it shows a toast and returns null.
	 */
	public static RemoteViews forwardButtonListener(Context context,
			int appWidgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_messengerr_main);
		
		List<ArrayList<String>> list = ReadMessenger.getSmsInPhone(context);
		listBody = list.get(0);
		listPhoneNum = list.get(1);
		listReceiveTime = list.get(2);
		int phonenum_size = listPhoneNum.size();
		
		System.out.println("forwardButtonListener()"+phonenum_size);
		System.out.println("forwardButtonListener()"+smsbody_first);
		// The offsets step back before the page check; on page 1 smsbody_first is 0, so this guard
		// leaves them at 0, 1 and 2 and the else branch below returns without moving anything.
		if(smsbody_first != 0)
		{
			smsbody_first -= 3;
			smsbody_second -= 3;
			smsbody_third -= 3;
		}

		// Same rounded-up page count as in updateMessengerManager.
		if (phonenum_size % 3 == 0) {
			total = phonenum_size / 3;
		} else {
			total = (phonenum_size / 3) + 1;
		}
		
		System.out.println("forwardButtonListener groupNum =="+groupNum);

		// Trace: on page 3 of seven messages the offsets were 6, 7 and 8 and are now 3, 4 and 5;
		// groupNum drops to 2 and the label reads "2/3".
		if (groupNum != 1) {

			groupNum--;
			remoteViews.setTextViewText(R.id.sms_total, groupNum + "/" + total);
			
			// An earlier page's offsets fall below the count unless the inbox shrank since that
			// page was built; in that case the row is blanked.
			if (smsbody_first < phonenum_size)
			{
				remoteViews.setTextViewText(R.id.sms_contextfirst,
						listBody.get(smsbody_first));
				remoteViews.setTextViewText(R.id.sms_receive_time_first,
						listReceiveTime.get(smsbody_first));
				
				String phonenum00 = listPhoneNum.get(smsbody_first).toString();
				String name = ReadMessenger.getPeople(
								context, phonenum00);
				if (!name.equals("")) {
					remoteViews.setTextViewText(R.id.phone_numberfirst, name);
				} else {
					remoteViews.setTextViewText(R.id.phone_numberfirst,
							phonenum00);
				}
				
				contactBitmap = ReadMessenger.getAvatarByPhoneNumber(context, phonenum00);
				remoteViews.setViewVisibility(R.id.image_contact_first, View.VISIBLE);
				if (contactBitmap != null) {
					remoteViews.setImageViewBitmap(R.id.image_contact_first,
							contactBitmap);
				} else {
					remoteViews.setImageViewResource(R.id.image_contact_first,
							R.drawable.widget_messenger_contact);
				}
			}else {
				remoteViews.setTextViewText(R.id.sms_contextfirst, "");
				remoteViews.setTextViewText(R.id.phone_numberfirst, "");
				remoteViews.setTextViewText(R.id.sms_receive_time_first, "");
				remoteViews.setViewVisibility(R.id.image_contact_first, View.INVISIBLE);
			}
			if (smsbody_second < phonenum_size)
			{
				remoteViews.setTextViewText(R.id.sms_contextsecond,
						listBody.get(smsbody_second));
				remoteViews.setTextViewText(R.id.sms_receive_time_second,
						listReceiveTime.get(smsbody_second));
				String phonenum01 = listPhoneNum.get(smsbody_second).toString();
				
				String name = ReadMessenger.getPeople(context, phonenum01);
				if (!name.equals("")) {
					remoteViews.setTextViewText(R.id.phone_numbersecond, name);
				} else {
					remoteViews.setTextViewText(R.id.phone_numbersecond,
							phonenum01);
				}
				
				contactBitmap = ReadMessenger.getAvatarByPhoneNumber(context, phonenum01);
				remoteViews.setViewVisibility(R.id.image_contact_second, View.VISIBLE);
				if (contactBitmap != null) {
					remoteViews.setImageViewBitmap(R.id.image_contact_second,
							contactBitmap);
				} else {
					remoteViews.setImageViewResource(R.id.image_contact_second,
							R.drawable.widget_messenger_contact);
				}
			}else {
				remoteViews.setTextViewText(R.id.sms_contextsecond, "");
				remoteViews.setTextViewText(R.id.phone_numbersecond, "");
				remoteViews.setTextViewText(R.id.sms_receive_time_second, "");
				remoteViews.setViewVisibility(R.id.image_contact_second, View.INVISIBLE);
			}
			 
			if (smsbody_third < phonenum_size)
			{
				remoteViews.setTextViewText(R.id.sms_contextthird,
						listBody.get(smsbody_third));
				remoteViews.setTextViewText(R.id.sms_receive_time_third,
						listReceiveTime.get(smsbody_third));
				String phonenum02 = listPhoneNum.get(smsbody_third).toString();
				String name = ReadMessenger.getPeople(context, phonenum02);
				if (!name.equals("")) {
					remoteViews.setTextViewText(R.id.phone_numberthird, name);
				} else {
					remoteViews.setTextViewText(R.id.phone_numberthird,
							phonenum02);
				}
				contactBitmap = ReadMessenger.getAvatarByPhoneNumber(context, phonenum02);
				remoteViews.setViewVisibility(R.id.image_contact_third, View.VISIBLE);
				if (contactBitmap != null) {
					remoteViews.setImageViewBitmap(R.id.image_contact_third,
							contactBitmap);
				} else {
					remoteViews.setImageViewResource(R.id.image_contact_third,
							R.drawable.widget_messenger_contact);
				}
			}else {
				remoteViews.setTextViewText(R.id.sms_contextthird, "");
				remoteViews.setTextViewText(R.id.phone_numberthird, "");
				remoteViews.setTextViewText(R.id.sms_receive_time_third, "");
				remoteViews.setViewVisibility(R.id.image_contact_third, View.INVISIBLE);
			}
		}
		else
		{
			Toast.makeText(context, "没有上一页信息!", Toast.LENGTH_SHORT).show();
			// The page shown stays as it is: no new views are handed to the widget.
			return null;
		}
		// This runs after the offsets were moved back above, so row clicks follow the page now
		// shown.
		setButtonsListener(context, remoteViews, appWidgetId);
		updateDisplayState(context, remoteViews, appWidgetId);
		return remoteViews;
	}

	/**
	 * Attaches the click targets that do not depend on paging direction: the three row bodies, the
	 * three time cells, the actions arrow and the shortcut buttons. It re-reads the inbox itself
	 * and uses the static offsets, so callers must set the page's offsets before calling it.
	 */
	public static void setButtonsListener(Context context,
			RemoteViews remoteViews, int appWidgetId) {
		Log.v(TAG, "setButtonsListener()");
		List<ArrayList<String>> list = ReadMessenger.getSmsInPhone(context);
		listBody = list.get(0);
		// Ids come from the last entry of the read result; the row checks below bound offsets by
		// the body count, so the id list needs at least that many entries.
		listId = list.get(list.size() - 1);

		if (smsbody_first < listBody.size()) {
			String id = listId.get(smsbody_first);
			// The id must be decimal integer text; anything else makes parseInt throw
			// NumberFormatException and the whole build fails.
			long intid = Integer.parseInt(id);
			Intent intentSms = new Intent();
			intentSms.setType("vnd.android-dir/mms-sms");
			Uri mUri = Uri
					.parse("content://sms/conversations/" + intid);
			intentSms.setData(mUri);
			intentSms
					.setComponent(new ComponentName("com.android.mms",
							"com.android.mms.ui.ComposeMessageActivity"));
			intentSms.setAction("android.intent.action.VIEW");
			// Request code 0 with no flags means an existing equal PendingIntent is reused as it
			// stands; rows with different ids differ in data and so stay separate.
			PendingIntent pendingSmsfirst = PendingIntent.getActivity(context,
					0, intentSms, 0);
			remoteViews.setOnClickPendingIntent(R.id.lin_contentfirst,
					pendingSmsfirst);
		} else {
			// This fallback has no data, so every row past the end builds an equal intent and they
			// share one PendingIntent.
			Intent intentSms = new Intent();
			intentSms.setType("vnd.android-dir/mms-sms");
			intentSms.setAction("android.intent.action.MAIN");
			intentSms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingSms = PendingIntent.getActivity(context,
					0, intentSms, 0);
			remoteViews.setOnClickPendingIntent(R.id.lin_contentfirst,
					pendingSms);
		}

		if (smsbody_second < listBody.size()) {
			String id = listId.get(smsbody_second);
			long intid = Integer.parseInt(id);
			Intent intentSms = new Intent();
			intentSms.setType("vnd.android-dir/mms-sms");
			Uri mUri = Uri
					.parse("content://sms/conversations/" + intid);
			intentSms.setData(mUri);
			intentSms
					.setComponent(new ComponentName("com.android.mms",
							"com.android.mms.ui.ComposeMessageActivity"));
			intentSms.setAction("android.intent.action.VIEW");
			PendingIntent pendingSmssecond = PendingIntent.getActivity(
					context, 0, intentSms, 0);
			remoteViews.setOnClickPendingIntent(R.id.lin_contentsecond,
					pendingSmssecond);
		} else {
			Intent intentSms = new Intent();
			intentSms.setType("vnd.android-dir/mms-sms");
			intentSms.setAction("android.intent.action.MAIN");
			intentSms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingSms = PendingIntent.getActivity(context,
					0, intentSms, 0);
			remoteViews.setOnClickPendingIntent(R.id.lin_contentsecond,
					pendingSms);
		}

		if (smsbody_third < listBody.size()) {
			String id = listId.get(smsbody_third);
			long intid = Integer.parseInt(id);
			Intent intentSms = new Intent();
			intentSms.setType("vnd.android-dir/mms-sms");
			Uri mUri = Uri
					.parse("content://sms/conversations/" + intid);
			intentSms.setData(mUri);
			intentSms
					.setComponent(new ComponentName("com.android.mms",
							"com.android.mms.ui.ComposeMessageActivity"));
			intentSms.setAction("android.intent.action.VIEW");
			PendingIntent pendingSmsthird = PendingIntent.getActivity(context,
					0, intentSms, 0);
			remoteViews.setOnClickPendingIntent(R.id.lin_contentthird,
					pendingSmsthird);
		} else {
			Intent intentSms = new Intent();
			intentSms.setType("vnd.android-dir/mms-sms");
			intentSms.setAction("android.intent.action.MAIN");
			intentSms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingSms = PendingIntent.getActivity(context,
					0, intentSms, 0);
			remoteViews.setOnClickPendingIntent(R.id.lin_contentthird,
					pendingSms);
		}

		//其余应用及实用工具的设置
		Intent intentAction = new Intent();
		// Opens MessengerActionsActivity; the intent carries no data or extras, so it is the same
		// on every page.
		intentAction.setClass(context, MessengerActionsActivity.class);
		PendingIntent pendingAction = PendingIntent.getActivity(context, 0,
				intentAction, 0);
		remoteViews.setOnClickPendingIntent(R.id.arrow_app_smg,
				pendingAction);
		
		// 显示时间的重组

		if (list.get(0).size() > 0) {
			// Each time cell passes its row position 0, 1 or 2 as the data URI, which also keeps
			// the three otherwise equal intents apart as PendingIntents; the position is fixed and
			// is not offset by the page.
			Intent dateIntent01 = new Intent();
			dateIntent01.setClass(context,
					DateActionsActivity.class);
			dateIntent01.setData(Uri.parse("0"));
			PendingIntent pendingDateAction01 = PendingIntent
					.getActivity(context, 0, dateIntent01, 0);
			// Visibility follows the whole inbox count from list.get(0), not the current page:
			// with two messages the first two cells show and the third stays hidden on every page.
			remoteViews.setViewVisibility(R.id.first_lin_time,View.VISIBLE);
			remoteViews.setOnClickPendingIntent(
					R.id.first_lin_time, pendingDateAction01);
		} else {
			remoteViews.setViewVisibility(R.id.first_lin_time,View.INVISIBLE);
		}

		if (list.get(0).size() > 1) {
			Intent dateIntent02 = new Intent();
			dateIntent02.setClass(context,
					DateActionsActivity.class);
			dateIntent02.setData(Uri.parse("1"));
			PendingIntent pendingDateAction02 = PendingIntent
					.getActivity(context, 0, dateIntent02, 0);
			remoteViews.setViewVisibility(R.id.second_lin_time,View.VISIBLE);
			remoteViews.setOnClickPendingIntent(
					R.id.second_lin_time, pendingDateAction02);
		} else {
			remoteViews.setViewVisibility(R.id.second_lin_time,View.INVISIBLE);
		}

		if (list.get(0).size() > 2) {
			Intent dateIntent03 = new Intent();
			dateIntent03.setClass(context,
					DateActionsActivity.class);
			dateIntent03.setData(Uri.parse("2"));
			PendingIntent pendingDateAction03 = PendingIntent
					.getActivity(context, 0, dateIntent03, 0);
			remoteViews.setViewVisibility(R.id.third_lin_time,View.VISIBLE);
			remoteViews.setOnClickPendingIntent(
					R.id.third_lin_time, pendingDateAction03);
		} else {
			remoteViews.setViewVisibility(R.id.third_lin_time,View.INVISIBLE);
		}
		
		// Each shortcut hands a target package and class name as extras to its own in-app
		// activity; FLAG_UPDATE_CURRENT makes an existing PendingIntent take these extras, which
		// intent matching ignores.
		Intent intentSoftMarket = new Intent(context, MessageSoftMarket.class);
		Bundle bundleSoftMarket = new Bundle();
		bundleSoftMarket.putString("packageName", "com.scanmarket.android.UI");
		bundleSoftMarket.putString("className",
				"com.scanmarket.android.UI.TabHost_Index");
		intentSoftMarket.putExtras(bundleSoftMarket);
		PendingIntent pendingSoftMarket = PendingIntent.getActivity(context, 0,
				intentSoftMarket, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews
				.setOnClickPendingIntent(R.id.super_soft, pendingSoftMarket);

		// The upgrade button sends a broadcast with a custom action and this app's own package
		// name as an extra instead of starting an activity, so it reaches only receivers
		// registered for that action.
		Intent intentUpgrade = new Intent("cloud.zalrefen.sms.updateVersion");
		Bundle bundle = new Bundle();
		bundle.putString("packageName", "cloud.zalrefen.sms");
		intentUpgrade.putExtras(bundle);
		PendingIntent pendingUpgrade = PendingIntent.getBroadcast(context, 0,
				intentUpgrade, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.update_new_versions, pendingUpgrade);
				
		// Same pattern as the first shortcut; since each of the four shortcut intents names a
		// different activity class, they keep separate PendingIntents despite all using request
		// code 0.
		Intent intentTaobao = new Intent(context, MessageTaobao.class);
		Bundle bundleTaobao = new Bundle();
		bundleTaobao.putString("packageName", "com.taobao.taobao");
		bundleTaobao.putString("className", "com.taobao.tao.Welcome");
		intentTaobao.putExtras(bundleTaobao);
		PendingIntent pendingTaobao = PendingIntent.getActivity(context, 0,
				intentTaobao, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.taobao, pendingTaobao);

		Intent intentSync = new Intent(context, MessageSync.class);
		Bundle bundleSync = new Bundle();
		bundleSync.putString("packageName",
				"com.scan.android.pim.general.general");
		bundleSync.putString("className",
				"com.scan.android.pim.general.general.MainItemActivity");
		intentSync.putExtras(bundleSync);
		PendingIntent pendingSync = PendingIntent.getActivity(context, 0,
				intentSync, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.sync, pendingSync);

		Intent intentLauncher = new Intent(context, MessageLauncher.class);
		Bundle bundleLauncher = new Bundle();
		bundleLauncher.putString("packageName", "com.demo.launcher");
		bundleLauncher.putString("className", "com.demo.launcher.Launcher");
		intentLauncher.putExtras(bundleLauncher);
		PendingIntent pendingLauncher = PendingIntent.getActivity(context, 0,
				intentLauncher, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.launcher, pendingLauncher);
	}

}
