/*
 * Turns every change reported on an observed URI into a widget refresh broadcast, sent from the
 * application context; one lazily created instance is shared by all callers.
 */
package cloud.zalrefen.sms;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * 观察短信收件箱，收件箱变化时发送刷新广播，更新所有widget
 */
public class UriObserver extends ContentObserver
{
    // onEnabled 注册、onDeleted 注销的是同一个实例
    private static UriObserver uriObserver;

    private final Context mContext;

    private UriObserver(Handler handler, Context context)
    {
        super(handler);
        mContext = context.getApplicationContext();
    }

    public static synchronized UriObserver getContactObserver(Handler handler, Context context)
    {
        // Only the first call's handler and context are used; later arguments are ignored.
        if (uriObserver == null)
        {
            uriObserver = new UriObserver(handler, context);
        }
        return uriObserver;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        mContext.sendBroadcast(new Intent(WidgetBuilder.ACTION_WIDGET_FRESH));
    }
}
