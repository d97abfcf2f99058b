/*
 * Shows a four-row action menu for one SMS on the widget, whose index within the current group
 * arrives as the integer text of the launching intent's data URI. onCreate stores that index in a
 * static field, builds the rows from icon and string ids, and attaches a click listener that acts
 * later. The delete, call back and reply rows each reload the phone's SMS columns from
 * ReadMessenger and pick one entry at the absolute index (WidgetBuilder.groupNum - 1) * 3 +
 * smsPosition. Every row ends by finishing the activity.
 */
package cloud.zalrefen.sms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DateActionsActivity extends Activity {
	private ListView mListView;
	// ArrayList to store the item
	private ArrayList<HashMap<String, Object>> list1 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Order matters: entry n supplies the text of list row n and so of switch case n in the click
	 * listener.
	 */
	private final int[] texts = { R.string.widget_messenger_delete,
			R.string.widget_messenger_mark_as_read,
			R.string.widget_messenger_callback,
			R.string.widget_messenger_smsback };
	// key to identify position
	private static int smsPosition;
	private static long intid;
	// the sms columns read from the phone
	private static List<ArrayList<String>> listSMS;
	/**
	 * Holds the phone-number column, index 1 of the lists returned by ReadMessenger.getSmsInPhone,
	 * and is refreshed on each call back or reply click.
	 */
	private static ArrayList<String> listPhoneNum;
	/**
	 * Replaced on each delete click by the last column of the loaded SMS lists, whose entries are
	 * parsed as thread ids; the empty initial list is not read before that.
	 */
	private static ArrayList<String> listId = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_messenger_dialoglist);
		Intent intent = this.getIntent();
		Uri uri = intent.getData();
		// The data URI must be the decimal text of the row index, such as "1"; a missing URI
		// throws NullPointerException and any other text throws NumberFormatException, so onCreate
		// fails.
		smsPosition = Integer.parseInt(uri.toString());
		Log.v("test", "the position is--->" + smsPosition);
		mListView = (ListView) this.findViewById(R.id.list_action);

		// set the icon and the text of the items
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map1.put("action_image", R.drawable.widget_messenger_sms);
		map1.put("action_items", this.getResources().getString(texts[0]));
		map2.put("action_image", R.drawable.widget_messenger_sms);
		map2.put("action_items", this.getResources().getString(texts[1]));
		map3.put("action_image", R.drawable.widget_messenger_call);
		map3.put("action_items", this.getResources().getString(texts[2]));
		map4.put("action_image", R.drawable.widget_messenger_sms);
		map4.put("action_items", this.getResources().getString(texts[3]));
		list1.add(map1);
		list1.add(map2);
		list1.add(map3);
		list1.add(map4);

		// Binds each row map's action_image and action_items values to the row layout's views with
		// the same ids, pairing keys and ids by position.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list1,
				R.layout.widget_messenger_actionitems,
				new String[] { "action_image", "action_items" }, new int[] {
						R.id.action_image, R.id.action_items });
		mListView.setAdapter(simpleAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:// delete this sms
					List<ArrayList<String>> list = ReadMessenger
							.getSmsInPhone(getApplicationContext());
					// getSmsInPhone returns parallel columns that share one index per message: the
					// last column gives the thread id and column 3 the message id.
					listId = list.get(list.size() - 1);
					ArrayList<String> listSmsId = list.get(3);
					// With groupNum 2 and smsPosition 1 the index is (2 - 1) * 3 + 1 = 4, so each
					// group spans three consecutive entries; an index past the column's size
					// throws IndexOutOfBoundsException.
					long threadId = Long.parseLong(listId.get((WidgetBuilder.groupNum - 1)
							* 3 + smsPosition));
					String smsId = listSmsId.get((WidgetBuilder.groupNum - 1) * 3
							+ smsPosition);
					Log.v("test", "the smsId is----->" + threadId);
					ReadMessenger.deleteASMSBy(threadId, smsId,
							getApplicationContext());
					finish();
					break;
				case 1:// mark as read
					finish();
					break;
				case 2:// call back this phone number
					listSMS = ReadMessenger
							.getSmsInPhone(getApplicationContext());
					listPhoneNum = listSMS.get(1);
					// The number is appended unchanged after the tel: scheme, and ACTION_CALL
					// places the call at once rather than only opening the dialer.
					Uri uri = Uri.parse("tel:"
							+ listPhoneNum.get((WidgetBuilder.groupNum - 1) * 3
									+ smsPosition));
					Intent it = new Intent(Intent.ACTION_CALL, uri);
					startActivity(it);
					finish();
					break;
				case 3:// reply to this phone number by sms
					listSMS = ReadMessenger
							.getSmsInPhone(getApplicationContext());
					listPhoneNum = listSMS.get(1);
					String numSmsTo = listPhoneNum.get((WidgetBuilder.groupNum - 1)
							* 3 + smsPosition);
					Log.v("test", "the groupNum is--->" + WidgetBuilder.groupNum);
					Log.v("test", "the position is--->" + smsPosition);
					Log.v("test", "the smstoNum is--->" + numSmsTo);
					// ACTION_SENDTO with an smsto URI opens a message composer addressed to the
					// looked-up number.
					Uri smsToUri = Uri.parse("smsto://" + numSmsTo);
					Intent mIntent = new Intent(Intent.ACTION_SENDTO,
							smsToUri);
					startActivity(mIntent);
					finish();
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here and then deferring to the superclass keeps the default back handling as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		this.finish();
		super.onDestroy();
	}
}
