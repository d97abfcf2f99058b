package cloud.zalrefen.sms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * the submenu of the widget.
 * the first to send email to the developers.
 * the second is to open the sms.
 */
public class MessengerActionsActivity extends Activity {
	private ListView mListView;
	/**
	 * This order must match the order of the maps below and the switch positions.
	 */
	private final int[] texts = { 
			R.string.widget_messenger_new_email,
			R.string.widget_messenger_new_sms,
			R.string.widget_messenger_mark_as_read,
			R.string.widget_messenger_delete_all };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.widget_messenger_dialoglist);		
		mListView = (ListView) this.findViewById(R.id.list_action);
		//ArrayList to store the item
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// set the icon and the text of the items
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map1.put("action_image", R.drawable.widget_messenger_email);
		map1.put("action_items", this.getResources().getString(texts[0]));
		map2.put("action_image", R.drawable.widget_messenger_sms);
		map2.put("action_items", this.getResources().getString(texts[1]));
		map3.put("action_image", R.drawable.widget_messenger_general);
		map3.put("action_items", this.getResources().getString(texts[2]));
		map4.put("action_image", R.drawable.widget_messenger_general);
		map4.put("action_items", this.getResources().getString(texts[3]));
		// The add order sets the positions handled by the click switch: 0 email, 1 new sms, 2 and
		// 3 only close the menu.
		list.add(map1);
		list.add(map2);
		list.add(map3);
		list.add(map4);
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list,
				R.layout.widget_messenger_actionitems, new String[] {
						"action_image", "action_items" }, new int[] {
						R.id.action_image, R.id.action_items });
		mListView.setAdapter(simpleAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> actionList, View view,
					int position, long id) {
				
				switch (position) {
				case 0:
					//send the email to the developers
					try{
						Intent email=new Intent(Intent.ACTION_SEND);
				        email.setType("plain/text");			        
				         String[] emailReciver={"developer@mail.example","support@mail.example"};//收件人地址
				         String emailSubject="你有一条短信";//邮件标题
				         String emailBody="";//you can write some good words to the developers 
					     email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
					     email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
					     email.putExtra(Intent.EXTRA_TEXT, emailBody);
					    MessengerActionsActivity.this.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
					    break;
					}catch(Exception e){
						Toast.makeText(MessengerActionsActivity.this, "不支持此功能", Toast.LENGTH_SHORT).show();
					}
					// when no email can be sent, fall through to open the sms composer
				case 1:
					Intent intentSms = new Intent();  // create a intent to send sms
					intentSms.setType("vnd.android-dir/mms-sms");
					// The composer is named by package and class, so only that component is
					// opened, not any app that handles the type.
					intentSms.setComponent(new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity"));  
					intentSms.setAction("android.intent.action.VIEW");
					try {
						MessengerActionsActivity.this.startActivity(intentSms);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(MessengerActionsActivity.this, "不支持此功能", Toast.LENGTH_SHORT).show();
					}
					// Closes the menu, also when the phone has no such composer.
					MessengerActionsActivity.this.finish();
					break;
				case 2:
					MessengerActionsActivity.this.finish();
					break;
				case 3:
					MessengerActionsActivity.this.finish();
					break;
				}
			}
		});
	
	}

	//to handle the KeyDown Event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the menu, and super still receives the key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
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
