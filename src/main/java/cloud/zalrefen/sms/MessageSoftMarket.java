/*
 * Opens the activity named by the packageName and className extras when it exists, is exported and
 * needs no permission, and finishes at once after launching it. Otherwise the catch block builds a
 * dialog offering to fetch the package through UpdateSoft. The package name is kept in a field so
 * the positive button can use it later; declining or cancelling the dialog finishes the activity,
 * while accepting leaves it running.
 */
package cloud.zalrefen.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Launcher Activity by softMarket
 */

public class MessageSoftMarket extends Activity {
	/**
	 * Written in onCreate before the launch attempt and read only by the positive button listener.
	 */
	private String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// A null Bundle from getExtras throws NullPointerException here, before the try block can
		// catch it.
		packageName = bundle.getString("packageName");
		String classname = bundle.getString("className");
		bundle.clear();
		try {
			Intent intent = new Intent();
			intent.setClassName(packageName, classname);
			ActivityInfo info = getPackageManager().getActivityInfo(
					intent.getComponent(), 0);
			// An activity that is not exported or demands a permission is treated the same as an
			// uninstalled one, by throwing into the shared catch block.
			if (!info.exported || info.permission != null) {
				throw new ActivityNotFoundException(classname);
			}
			startActivity(intent);
			finish();
		} catch (Exception e) {
			AlertDialog alert = CreateDialog(
					R.string.widget_messenger_msg_install_soft,
					R.string.widget_messenger_msg_ok,
					R.string.widget_messenger_msg_no);
			LinearLayout lymain = new LinearLayout(this);
			TextView txt = new TextView(this);
			txt.setText(R.string.msg_yet_install_soft);
			lymain.addView(txt);
			alert.setView(lymain);
			alert.setCancelable(true);
			// The handler ignores the message's what value of 1 and finishes the activity for any
			// cancel.
			alert.setCancelMessage(Message.obtain(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					finish();
					super.handleMessage(msg);
				}
			}, 1));
			alert.show();
		}

	}

	private AlertDialog CreateDialog(int titleid, int okId, int cancelId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleid);
		builder.setPositiveButton(okId,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (dialog != null) {
							// The activity is not finished on this path, so only declining or
							// cancelling closes it.
							startDownLoad(packageName);
							dialog.dismiss();

						}
					}
				}).setNegativeButton(cancelId,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (dialog != null) {
							dialog.dismiss();
							finish();
						}
					}
				});

		AlertDialog dialog = builder.create();
		return dialog;
	}

	private void startDownLoad(String packageName) {
		UpdateSoft updateSoft = new UpdateSoft(this,
				R.string.widget_messenger_msg_update_soft,
				R.string.widget_messenger_msg_ok,
				R.string.widget_messenger_msg_update_soft_later,
				R.string.widget_messenger_msg_no_storage, packageName);
		updateSoft.startDownLoad();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
