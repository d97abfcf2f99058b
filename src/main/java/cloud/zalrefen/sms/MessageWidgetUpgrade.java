/*
 * Shows a download prompt for the package named by the packageName extra as soon as it is created,
 * with no attempt to launch anything first. The positive button builds an UpdateSoft for that
 * package and starts it; the negative button dismisses the dialog and finishes the activity.
 */
package cloud.zalrefen.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * MessageWidgetUpgrade
 * asks the user whether to download an update of the given package
 */
public class MessageWidgetUpgrade extends Activity {
	/**
	 * Read by the positive button listener after onCreate has returned.
	 */
	private String packageName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras getExtras returns null, and the next line throws NullPointerException.
		Bundle bundle = getIntent().getExtras();
		packageName = bundle.getString("packageName");
		bundle.clear();
		AlertDialog alert = CreateDialog(
				R.string.widget_messenger_msg_install_soft,
				R.string.widget_messenger_msg_ok,
				R.string.widget_messenger_msg_no);
		LinearLayout lymain = new LinearLayout(this);
		TextView txt = new TextView(this);
		txt.setText(R.string.widget_messenger_msg_update_soft);
		lymain.addView(txt);
		alert.setView(lymain);
		// No cancel message is set here, so cancelling the dialog leaves the activity open; only
		// the negative button finishes it.
		alert.show();

	}

	private AlertDialog CreateDialog(int titleid, int okId, int cancelId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleid);
		builder.setPositiveButton(okId,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (dialog != null) {
							// MessageWidgetUpgrade.this is required because a plain this here
							// refers to the click listener, not the activity.
							UpdateSoft updateSoft = new UpdateSoft(
									MessageWidgetUpgrade.this,
									R.string.widget_messenger_msg_update_soft,
									R.string.widget_messenger_msg_ok,
									R.string.widget_messenger_msg_update_soft_later,
									R.string.widget_messenger_msg_no_storage,
									packageName);
							updateSoft.startDownLoad();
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

}
