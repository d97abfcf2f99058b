/*
 * Handles the update-check broadcast. It asks UpdateSoft about the package named in the extras;
 * when checkSoftVersion returns true it opens MessageWidgetUpgrade with the same extras, and
 * otherwise it shows an "already latest" toast.
 */
package cloud.zalrefen.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class UpdateBroadCast  extends BroadcastReceiver
{
    @Override
	public void onReceive(final Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("cloud.zalrefen.sms.updateVersion".equals(action))
		{
			
			Bundle bundle = intent.getExtras();
			String name = bundle.getString("packageName");
			UpdateSoft updateSoft = new UpdateSoft(context, name);
			boolean isNewVerSion = updateSoft.checkSoftVersion();
			if (isNewVerSion)
			{
				Intent upgradeIntent = new Intent(context, MessageWidgetUpgrade.class);
				upgradeIntent.putExtras(bundle);
				// A receiver's context is not an Activity, so this flag is needed to start an
				// activity from here.
				upgradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(upgradeIntent);
			}
			else
			{
				// 版本已经是最新 ，无需更新
				Toast.makeText(context,R.string.widget_messenger_updata_soft_is_latest, Toast.LENGTH_SHORT).show();
	       }
		}
	}
}
