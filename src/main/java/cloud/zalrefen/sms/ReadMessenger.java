/*
 * Reads and edits the SMS and contacts providers for the widget. Inbox messages come back as
 * parallel string lists, a single message can be deleted from its conversation, and a phone number
 * can be resolved to a contact name or photo. Every method is static and opens its own cursor on
 * each call; the URI constants are the only state they share. A deletion is announced with the
 * WIDGET_FRESH broadcast, which MessengerReceiver turns into a redraw of every widget instance.
 */
package cloud.zalrefen.sms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReadMessenger 
{
	private static final String SMS_URI_ALL  = "content://sms/";    
    public static final String SMS_URI_INBOX= "content://sms/inbox";    
    private static final String SMS_URI_SEND = "content://sms/sent";    
    private static final String SMS_URI_DRAFT= "content://sms/draft"; 
    
	/**
     * 读取收件箱短信
     * @param context
     * @return 短信内容、号码、时间、短信id、会话id 五个list
     */
	public static List<ArrayList<String>> getSmsInPhone(Context context)
    {
        // Five parallel lists: index i in each refers to the same inbox message. They are returned
        // in the order body, number, display time, message id, thread id.
        ArrayList<String> listSms = new ArrayList<String>();
        ArrayList<String> listPhoneNum = new ArrayList<String>();
        ArrayList<String> listReceiveTime = new ArrayList<String>();
        ArrayList<String> listSmsId = new ArrayList<String>();
        ArrayList<String> listId = new ArrayList<String>();
        
        try 
        {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[] { "thread_id","_id", "address", "person", "body", "date","type" };
            Uri uri = Uri.parse(SMS_URI_INBOX);
            // Sorting by date descending puts the newest message at index 0 of every list.
            Cursor cur = cr.query(uri, projection, null, null, "date desc");
                if (cur.moveToFirst()) 
                { 
                 // 取得各列索引
                 int idColumn=cur.getColumnIndex("thread_id");  
                 int idSms=cur.getColumnIndex("_id");  
                 int phoneNumberColumn = cur.getColumnIndex("address");  
                 int smsbodyColumn = cur.getColumnIndex("body");  
                 int dateColumn = cur.getColumnIndex("date");  
                 do
                 {
                	 String id = cur.getString(idColumn);
                	 // The message id is read as an int and turned back into a string, so it can
                	 // be passed straight to deleteASMSBy as a selection argument.
                	 String smsId = String.valueOf(cur.getInt(idSms));
                	 String phoneNumber = cur.getString(phoneNumberColumn); 
                	 String smsbody = cur.getString(smsbodyColumn); 
                	 //得到时间，并格式化相应的样式
                	 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss"); 

                	 // The provider stores the date as epoch milliseconds. Formatting it with
                	 // colons and splitting gives the fields year, month, day, hour, minute and
                	 // second, in that order.
                	 Date d = new Date(Long.parseLong(cur.getString(dateColumn)));
                	 String[] dtLunar=dateFormat.format(d).split(":");
                	 String mounth=dtLunar[1];
                 	 String day=dtLunar[2]; 
                 	 String hour=dtLunar[3];  
                 	 String muinte=dtLunar[4]; 
                 	 
                 	Long nowTime=System.currentTimeMillis();
                 	Date nowd = new Date(nowTime);
                	String nowdate=dateFormat.format(nowd); 
                	String nowDay=nowdate.split(":")[2];  
                	 String date;
             		 // A message from the current year, month and day shows hour:minute; for
             		 // example, hour 09 and minute 05 give "09:05". Any other message shows
             		 // day/month, with both fields zero-padded by the pattern.
             		 if(day.equals(nowDay) && nowdate.startsWith(dtLunar[0]+":"+mounth+":"))
                 	 {
                 		 date=hour+":"+muinte;
                 	 }
                 	 else 
                 	 {
                 		 date=day+"/"+mounth;
                 	 }
                	
                	 // The row is added to all five lists before the null check below swaps a null
                	 // body for an empty string, so the lists keep the same length.
                	 listSms.add(smsbody);  
                	  
                	 listPhoneNum.add(phoneNumber);  
               
                	 listReceiveTime.add(date);
                	 	
                	 listSmsId.add(smsId);
                	 
                	 listId.add(id);
                	 
                	 // 处理结果，判断返回值。通常每次获得的结果都不会为空，这个只用于程序的严整性。  
                	 if (smsbody == null)  
                		 listSms.set(listSms.size() - 1, "");  
                	 if(listPhoneNum == null)   
                		 listPhoneNum.add("");   
                	 if(listReceiveTime == null)   
                		 listReceiveTime.add(""); 
                 }while (cur.moveToNext());  
             }  
                cur.close();
         } 
         catch (SQLiteException ex) 
         {  
            // A query failure is only logged, and the lists gathered so far are returned; they may
            // be empty.
            Log.d("SQLiteException in getSmsInPhone", ex.getMessage());  
            
         }

          List<ArrayList<String>> list= new ArrayList<ArrayList<String>>();
          list.add(listSms);
          list.add(listPhoneNum);
          list.add(listReceiveTime);
          list.add(listSmsId);
          list.add(listId);
          System.out.println("listId=="+listId);
          System.out.println("list li mian--------------------->"+list.toString());
        return list;
    }
	/**
	 * 删除会话中指定ID的短信
	 * @param id 会话Id
	 * @param smsId 短信Id
	 * @param mContext
	 */
	public static boolean deleteASMSBy(Long id,String smsId,Context mContext)
	{
		boolean result = false;
		try 
		{
		    System.out.println(" deleteASMSBy "+id); // 会话Id
			// Deletes by the message's _id inside the conversation URI for that thread id. The row
			// count from delete is ignored, so result is true even when no row matched. Any
			// exception gives a toast and false instead.
			mContext.getContentResolver().delete(
					Uri.parse("content://sms/conversations/" + id),
					"_id=?",
					new String[] { smsId });
			// Makes MessengerReceiver rebuild every widget instance so that the removed message
			// leaves the view.
			Intent intent = new Intent("com.widget.messenger.WIDGET_FRESH");
	        mContext.sendBroadcast(intent);
			result = true;
		} 
		catch (Exception e) 
		{
			Toast.makeText(mContext, "删除失败" + id + "\n" + e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		return result;
	}
	
    /**
     * Matches contacts whose phone data1 equals mNumber exactly as given. When several rows match,
     * each overwrites name, so the last one is returned. The result is "" when nothing matches or
     * the provider returns a null cursor.
     */
    public static String getPeople(Context context, String mNumber) 
    {
        String name = "";
        // 查询联系人数据
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        
      Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  
              projection, 
              "data1 = ?", 
              new String[] { String.valueOf(mNumber) }, 
              null);

        if (cursor != null) {
        	Log.d("Contacts", "getPeople cursor.getCount() = " + cursor.getCount());
            for (int i = 0; i < cursor.getCount(); i++) {
                // 获取号码所有者的姓名
                cursor.moveToPosition(i);
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                name = cursor.getString(nameFieldColumnIndex);
                Log.i("Contacts", name + " .... " + nameFieldColumnIndex);        
            }

          cursor.close();
          System.out.println("name="+name);
          return  name;
        }
        else {
        	Log.d("Contacts", "getPeople null");
        }
        return "";
	}  
    
    public static  Bitmap getAvatarByPhoneNumber(Context context, String phoneNum)
	{
		Bitmap bitmap = null;
		getThreadId(context);
		ContentResolver resolver = context.getContentResolver();// 获取resolver
		//通过电话号码与联系人表中获取话号人id contact_id
		//获取 content://com.android.contacts/data/phones 联系人表中 电话号码与显示（名字）的关系

		String[] phoneProjection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,ContactsContract.CommonDataKinds.Phone.NUMBER};
		
		String phoneNominator = "data1 = ?";
		// Unlike getPeople, the number is run through PhoneNumberUtils.formatNumber before
		// matching data1, so it only hits numbers stored in that formatted form.
		String[] phoneArgs = new String[] { String.valueOf(PhoneNumberUtils.formatNumber(phoneNum)) };
		Cursor phonesCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, phoneNominator,phoneArgs,null);//从电话号码中查询联系人
		if (phonesCursor.moveToFirst()) {
			//根据 Phones.CONTACT_ID取得，联系人id
			int contactIdColummnIndex = phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			// Only the first matching row's contact id is used. The result stays null when no row
			// matches, the contact has no photo, or decoding fails.
			String contactId = phonesCursor.getString(contactIdColummnIndex);
			//在photo表中查询联系人 data15 头像信息
			Uri uri =  ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
			//同时返回头像缩略图和原始图InputStream
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
			if( input != null ){
				try {
					//解析流，获得头像原始图
					bitmap = BitmapFactory.decodeStream(input);
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}                   
			}
		}
		phonesCursor.close();
		return bitmap;
	}
    /**
     * 获取最新一条未读短信所在会话的id
     */
	public static long getThreadId(Context context)
	{
	    // 获取未读短信的id
	    final String SMS_READ_COLUMN = "read";
	    // Unread messages have read = 0. With date DESC, the first row is the most recent unread
	    // message.
	    final String WHERE_CONDITION = SMS_READ_COLUMN + " = 0";
	    final String SORT_ORDER = "date DESC";
	    // Stays 0 when there is no unread message or the query yields no cursor.
	    long threadId = 0;
	    Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
	            new String[] { "_id", "thread_id", "address",
	                    "person", "date", "body" }, WHERE_CONDITION, null,
	            SORT_ORDER);

	    if (cursor != null) {
	        try {
	            if (cursor.getCount() > 0) {
	                cursor.moveToFirst();
	                // Column 1 is thread_id only because of the projection order above, so a
	                // change to the projection must change this index too.
	                threadId = cursor.getLong(1);
	            }
	        } finally {
	            cursor.close();
	        }
	    }
	    Log.e("threadId",String.valueOf(threadId));
	    return threadId;
	}
}
