/*
 * Drives a home-screen widget that pages through received SMS messages. Building views and keeping
 * paging state is left to WidgetBuilder. This receiver only routes broadcasts to WidgetBuilder and
 * pushes the RemoteViews it returns to AppWidgetManager. Enabling the widget registers a content
 * observer on the SMS inbox, and deleting it resets WidgetBuilder's static paging counters and
 * unregisters that observer. Custom control and refresh actions that arrive through onReceive
 * trigger paging or a full redraw, while incoming SMS_RECEIVED broadcasts are decoded from their
 * PDUs and only logged.
 */
package cloud.zalrefen.sms;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.RemoteViews;

public class MessengerReceiver extends AppWidgetProvider 
{
    public static final String TAG = "MessengerReceiver";
    
    /**
     * onReceive compares intent.getAction() against this platform action string before decoding
     * and logging the message PDUs.
     */
    public static final String SMS_RECEIVED_ACTION="android.provider.Telephony.SMS_RECEIVED";
    
    /**
     * Set only by observUri and read by onDeleted; on any instance where observUri has not run it
     * is still null, which is why onDeleted has a fallback branch.
     */
    private UriObserver uriObserver;
    
    @Override
    public void onEnabled(Context context)
    {
    	Log.i(TAG, "onEnabled()");
    	// Registers the inbox observer when the provider is first enabled; onDeleted is where it
    	// is unregistered again.
    	observUri(context);
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds) 
        {
			System.out.println("onUpdate()");
			// Each id gets its own RemoteViews from WidgetBuilder, and the loop pushes them to
			// AppWidgetManager one instance at a time.
			RemoteViews remoteViews = WidgetBuilder.updateMessengerManager(context, appWidgetId);
				// 更新widget界面
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
				Intent intent_next = new Intent("file_next");				
				// Both click intents use request code 0 with FLAG_UPDATE_CURRENT, but their
				// actions differ ("file_next" and "file_forward"), so they resolve to two distinct
				// PendingIntents rather than one replacing the other.
				PendingIntent pendingIntent_next = PendingIntent.getActivity(context, 0, intent_next,PendingIntent.FLAG_UPDATE_CURRENT);				
				remoteViews.setOnClickPendingIntent(R.id.arrow_up, pendingIntent_next);
				
				Intent intent_forword = new Intent("file_forward");				
				PendingIntent pendingIntent_forword = PendingIntent.getActivity(context, 0, intent_forword,PendingIntent.FLAG_UPDATE_CURRENT);				
				remoteViews.setOnClickPendingIntent(R.id.arrow_down, pendingIntent_forword);
			
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	
        String action = intent.getAction();
        System.out.println("onReceive()"+action);
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) 
        {
            // The deleted instance's id comes as an extra. INVALID_APPWIDGET_ID is the default, so
            // a missing extra skips onDeleted.
            final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
            {
                this.onDeleted(context, new int[] { appWidgetId });
            }
        }
        else if (intent.getAction().equals(SMS_RECEIVED_ACTION))
        {
             // A long text arrives as several PDUs, so the loop writes one log line per part:
             // sender, display sender, body and timestamp.
             SmsMessage[] messages = getMessagesFromIntent(intent);
             for (SmsMessage message : messages) 
             {
            	 Log.i(TAG, message.getOriginatingAddress()+" : "+message.getDisplayOriginatingAddress()+" : "+message.getDisplayMessageBody()+" : "+message.getTimestampMillis());
              }
        }
        
        else if("com.widget.messenger.WIDGET_CONTROL".equals(action))
        {
            int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if(id != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
            	// The command is carried in the fragment of the data URI, the part after '#'. A
            	// fragment of "next" calls showNextWidget and "forward" calls showForwardWidget,
            	// both compared case-insensitively. Any other fragment changes nothing.
            	String func_type = intent.getData().getFragment();
        		if(func_type.equalsIgnoreCase("next"))
        		{
        			showNextWidget(context, id);
        		}
        		else if(func_type.equalsIgnoreCase("forward"))
        		{
        			showForwardWidget(context, id);
        		}       		
        		System.out.println(intent.getData()+"&&&&&&&&&&&&&&&&&&&&&&&");
            }
        }
        else if ("com.widget.messenger.WIDGET_FRESH".equals(action)) 
        {
        	// Redraws every instance of this provider by looking up all its ids and re-running
        	// onUpdate. deleteASMSBy sends this action after removing a message.
        	this.onUpdate(context, AppWidgetManager.getInstance(context), 
       			 AppWidgetManager.getInstance(context).
       				getAppWidgetIds(new ComponentName(context, MessengerReceiver.class)));
            
		} 
        
        // Runs for every action, so the superclass still dispatches the standard widget broadcasts
        // to onUpdate, onEnabled and onDeleted.
        super.onReceive(context, intent);
 
    }
    
    /**
     * Turns the "pdus" extra, an array of raw byte arrays, into one SmsMessage per element, in the
     * same order. A text split into three parts gives three entries.
     */
    public final SmsMessage[] getMessagesFromIntent(Intent intent) 
    {
           Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
           byte[][] pduObjs = new byte[messages.length][];

           for (int i = 0; i < messages.length; i++) {
                  pduObjs[i] = (byte[]) messages[i];
            }
            byte[][] pdus = new byte[pduObjs.length][];
           int pduCount = pdus.length;
          SmsMessage[] msgs = new SmsMessage[pduCount];
           for (int i = 0; i < pduCount; i++)
            {
                  pdus[i] = pduObjs[i];
                  msgs[i] = SmsMessage.createFromPdu(pdus[i]);
            }
           return msgs;
    }
    
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) 
    {
    	System.out.println("onDeleted()");
        //清除静态变量
    	WidgetBuilder.groupNum=1;
    	// Puts paging back at its starting values: group 1, with body slots 0, 1 and 2.
    	WidgetBuilder.smsbody_first=0;
    	WidgetBuilder.smsbody_second=1;
    	WidgetBuilder.smsbody_third=2;
    	// Unregisters the observer held by this instance when there is one. Otherwise it
    	// unregisters whatever observer UriObserver.getContactObserver returns for this context.
    	if(uriObserver != null)
    	{
    		context.getContentResolver().unregisterContentObserver(uriObserver);
    	}
    	else
    	{
    		context.getContentResolver().unregisterContentObserver(UriObserver.getContactObserver(new Handler(), context));
    	}
        
        super.onDeleted(context, appWidgetIds);
    }
    
    /**
	 * 观察短信数据库
	 * @param context
	 */
    private void observUri(Context context)
    {
        ContentResolver cr = context.getContentResolver();
        if(uriObserver == null) 
        {
            uriObserver = UriObserver.getContactObserver(new Handler(), context);
        }
        // notifyForDescendants is true, so changes to any URI below the inbox also reach the
        // observer.
        cr.registerContentObserver(Uri.parse("content://sms/inbox"), true, uriObserver);
    }
    
    private void updateWidgetView(Context context,RemoteViews remoteViews, int appWidgetId)
    {
    	AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);
  	}
    /**
	 * 更新widget界面   下一组
	 * @param context
	 * @param widgetId
	 */
	private void showNextWidget(Context context, int widgetId)
	{
		System.out.println("showNextWidget()");
		// If WidgetBuilder returns null, the widget is left unchanged and only a log line is
		// printed.
		RemoteViews remoteViews = WidgetBuilder.nextButtonListener(context, widgetId);
		if (remoteViews != null)
		{
			updateWidgetView(context, remoteViews, widgetId);
		}
		else
		{
			System.out.println("remoteViews=null");
		}
	 }
	/**
	 * 更新widget界面   上一组
	 * @param context
	 * @param widgetId
	 */
	private void showForwardWidget(Context context, int widgetId)
	{
		System.out.println("showForwardWidget()");
		// Mirrors showNextWidget but asks WidgetBuilder for the other paging direction. A null
		// result again leaves the widget unchanged.
		RemoteViews remoteViews = WidgetBuilder.forwardButtonListener(context, widgetId);
		if (remoteViews != null)
		{
			updateWidgetView(context, remoteViews, widgetId);
		}
		else
		{
			System.out.println("remoteViews=null");
		}
	} 
}
