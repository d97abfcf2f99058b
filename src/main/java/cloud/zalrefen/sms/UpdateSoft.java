/*
 * Checks an installed package's version code against a comma-separated list fetched over HTTP. It
 * also downloads a package archive to external storage, resuming from a partial .tmp file, and
 * then hands the archive to the package installer. startDownLoad creates the progress dialog,
 * shows it through myHandler and calls DownLoad, which runs duandianxuchuan on a new thread. That
 * worker reports progress text and failure toasts back through myHandler messages, and it shares
 * isCancel and progressDialog with the UI thread. createUpdateDialog only builds update_alert; the
 * caller must show it, and its positive button starts the download.
 */
package cloud.zalrefen.sms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

public class UpdateSoft {
	ProgressDialog progressDialog;
	AlertDialog update_alert;
	Context mContext;
	boolean isCancel = false;
	Intent Un_updateIntent;
	private int mMsgId;
	private String mPackageName;

	/**
	 * Bound to the Looper of the thread that constructs this object. What 0x1 replaces the dialog
	 * text with msg.obj, 0x2 shows the dialog, and 0x3 dismisses it and toasts msg.obj.
	 * progressDialog must already exist for all three.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1:
				progressDialog.setMessage((CharSequence) msg.obj);
				break;
			case 0x2:
				progressDialog.show();
				break;
			case 0x3:
				progressDialog.dismiss();
				Toast.makeText(mContext, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public UpdateSoft(Context context, int resTitle, int resPostive,
			int resNegName, int msgId, String packageName) {
		mContext = context;
		mMsgId = msgId;
		mPackageName = packageName;

		createUpdateDialog(resTitle, resPostive, resNegName);
	}

	/**
	 * Builds no dialog and leaves mMsgId at 0, which is enough for checkSoftVersion.
	 */
	public UpdateSoft(Context context, String packageName) {
		mContext = context;
		mPackageName = packageName;
	}

	// 不加载对话框的，判断版本号需要
	public boolean checkSoftVersion() {
		PackageManager uPackageManager = mContext.getPackageManager();

		int local_versionCode;
		int online_versionCode;

		try {
			PackageInfo uPackageInfo = uPackageManager.getPackageInfo(mPackageName, 0);
			local_versionCode = uPackageInfo.versionCode;

			// A null from DirectInfo makes parseInt throw NumberFormatException, so an unreachable
			// list or an unlisted package yields false.
			online_versionCode = Integer.parseInt(DirectInfo(mPackageName));
			// Equal codes give false; only a strictly higher online code reports an update.
			if (local_versionCode < online_versionCode)
				return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("UpdateCheck", "Name not found");
		} catch (NumberFormatException e) {
			Log.v("UpdateCheck", "NumberFormatException");
		}

		return false;
	}

	// The online list is "packageName,versionCode,packageName,versionCode,..."
	public String DirectInfo(String fileName) {
		String all_versionCode = "";
		String local_versionCode = null;

		try {
			URL url = new URL(
					"http://www.apps-download.example/publicfiles/versionCode.txt");
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			if (httpConn.getResponseCode() >= 400) {
				return null;
			} else {
				InputStreamReader inStreamReader = new InputStreamReader(
						httpConn.getInputStream());
				BufferedReader bufReader = new BufferedReader(inStreamReader);
				String line = null;
				// Lines are joined with nothing between them, so a line break must fall right
				// after a comma: "a,3," then "b,7" gives "a,3,b,7".
				while ((line = bufReader.readLine()) != null) {
					all_versionCode = all_versionCode + line;
				}
				bufReader.close();
			}
		} catch (IOException e) {
			// Any connection or read failure returns null, the same result as a package missing
			// from the list.
			return local_versionCode;
		}

		if (all_versionCode.length() > 0) {
			String[] versionCode = all_versionCode.split(",");
			// Every token is compared, and the value is the token right after the match: looking
			// up "b" in "a,3,b,7" matches index 2 and returns index 3, "7".
			for (int i = 0; i < versionCode.length; i++) {
				if (versionCode[i].equals(fileName)) {
					local_versionCode = versionCode[i + 1];
					break;
				}
			}
		}

		return local_versionCode;
	}

	// Resumable download into a ".tmp" file, then starts the package installer
	public int duandianxuchuan(String fullFileName, String httpUrl) {
		// Reset so that a cancel from an earlier run does not stop this one.
		isCancel = false;
		// The finished archive from an earlier run is removed, but the .tmp part is kept so its
		// bytes are not fetched again.
		File oldFile = new File(fullFileName);
		if (oldFile.exists())
			oldFile.delete();
		File file = new File(fullFileName + ".tmp");
		RandomAccessFile savedFile = null;
		InputStream input = null;
		int start = 0;
		try {
			if (file.createNewFile()) {
				start = 0;
			} else {
				// An existing .tmp holds the bytes already saved, so its length is the resume
				// offset.
				start = (int) file.length();

			}
			// "rwd" writes each change to the file's content to storage synchronously.
			savedFile = new RandomAccessFile(file, "rwd");
			savedFile.seek(start);
			// Gives the owner read/write access and other users read access on the partial file;
			// the mode stays with the file through the rename below.
			Runtime.getRuntime().exec("chmod 604 " + fullFileName + ".tmp")
					.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return -1;
		}
		URL url = null;
		try {
			// A malformed URL leaves url null, which ends in the "Url NULL" log and a return of
			// -1.
			url = new URL(httpUrl);
		} catch (MalformedURLException e) {
			Log.e("DEBUG_TAG", "MalformedURLException");
			e.printStackTrace();
		}
		try {
			if (url != null) {
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				// Requests only the bytes from the resume offset onward, e.g. "bytes=1000-" after
				// 1000 saved bytes.
				String sProperty = "bytes=" + start + "-";
				urlConn.setRequestProperty("RANGE", sProperty);
				String contentLength = "";
				int endlength = 0;
				// Reading a header opens the connection, so the range property has to be set
				// before this. The header gives the bytes still to come, so adding start gives the
				// full size: 3000 remaining after 1000 saved gives 4000.
				contentLength = urlConn.getHeaderField("content-Length");
				if (contentLength != null && contentLength.length() != 0)
					endlength = Integer.parseInt(contentLength)
							+ start;
				input = urlConn.getInputStream();
				int responseCode = urlConn.getResponseCode();
				int size = 0;
				switch (responseCode) {
				case 200:
					// The server sent the whole file instead of the part asked for: it is written
					// again from its first byte.
					endlength -= start;
					start = 0;
					savedFile.setLength(0);
				// 200 falls through to here. 206 appends at the offset; any other code skips the
				// loop and leaves size at 0, yet the .tmp file is still renamed and installed
				// below.
				case 206:
					byte[] buffer = new byte[1024];
					while (true) {
						int n = input.read(buffer);
						if (-1 != n) {
							Message message = new Message(); 
							message.what = 0x1;
							// The percentage is taken before this chunk is counted, so the last
							// update stops one chunk short of 100%.
							message.obj = percent(start, endlength);
							myHandler.sendMessage(message);
							savedFile.write(buffer, 0, n);
							start = start + n;
							savedFile.seek(start);
							size += n;
							// A cancel is noticed only between chunks of up to 1024 bytes.
							if (isCancel) {
								break;
							}
						} else {
							break;
						}
					}
					input.close();
					break;
				}
				urlConn.disconnect();
				savedFile.close();
				// Returns the bytes written in this run on success, -1 if the rename fails and -2
				// after a cancel. Exceptions and a null URL also give -1, and that is the only
				// result DownLoad reports.
				if (!isCancel) {
					if (oldFile.exists())
						oldFile.delete();
					boolean result = file.renameTo(oldFile);
					if (result) {
						progressDialog.dismiss();
						Intent InstallIntent = new Intent();
						// The context need not be an Activity, and starting an activity from a
						// non-Activity context requires a new task.
						InstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						InstallIntent.setAction(Intent.ACTION_VIEW);
						InstallIntent.setDataAndType(Uri.fromFile(oldFile),
								"application/vnd.android.package-archive");
						mContext.startActivity(InstallIntent);
					} else
						size = -1;
				} else
					size = -2;
				return size;
			} else {
				Log.e("DEBUG_TAG", "Url NULL");
			}

		} catch (NullPointerException e) {
			Log.e("DEBUG_TAG", "NullPointerException");
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			Log.e("DEBUG_TAG", "IndexOutOfBoundsException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("DEBUG_TAG", "IOException");
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * Formats the ratio p1/p2 as a percentage with at least two decimals: percent(1024, 4096)
	 * gives 0.25, shown as "25.00%" in a US-style locale.
	 */
	public static String percent(double p1, double p2) {
		String str;
		double p3 = p1 / p2;
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(2);
		str = nf.format(p3);
		return str;
	}

	/**
	 * Runs the blocking download off the calling thread. A -1 result is sent to myHandler as a 0x3
	 * message, which closes the dialog and shows a toast.
	 */
	public void DownLoad(final String fullFileName, final String httpUrl) {
		try {
			Runnable r = new Runnable() {
				public void run() {
					if (duandianxuchuan(fullFileName, httpUrl) == -1)
						myHandler.obtainMessage(0x3, "data error.please download again!").sendToTarget();

				}
			};

			new Thread(r).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startDownLoad() {
		String fullFileName = "";
		String httpUrl = "";

		// Only this package name tries a store search intent first. The direct download is the
		// fallback when no activity handles that intent.
		if ("com.scanmarket.android.UI".equals(mPackageName)) {
			fullFileName = "/sdcard/hotcard/" + mPackageName + ".apk";
			httpUrl = "http://www.mirror-download.example/ef/" + mPackageName + ".apk";
			
			try {
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setData(Uri.parse("market://search?q=pname:" + mPackageName));
				mContext.startActivity(installIntent);
			} catch (ActivityNotFoundException e) {
				if (FsAdapter.makeSureDirExist("/sdcard/hotcard/")) {
					// The dialog has to exist before the 0x2 message and the worker thread use it.
					createProgressDialog();
					Message message = new Message(); 
					message.what = 0x2;
					myHandler.sendMessage(message);
					DownLoad(fullFileName, httpUrl);
				} else
					Toast.makeText(mContext, mMsgId, Toast.LENGTH_SHORT).show();
			}
		} else {
			fullFileName = "/sdcard/hotcard/" + mPackageName + ".apk";
			httpUrl = "http://www.apps-download.example/publicfiles/" + mPackageName + ".apk";
			
			// If the directory check fails, mMsgId is shown as a toast and nothing is downloaded.
			if (FsAdapter.makeSureDirExist("/sdcard/hotcard/")) {
				createProgressDialog();
				Message message = new Message(); 
				message.what = 0x2;
				myHandler.sendMessage(message);
				DownLoad(fullFileName, httpUrl);
			} else
				Toast.makeText(mContext, mMsgId, Toast.LENGTH_SHORT).show();
		}
	}

	public void createProgressDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		// Cancelling the dialog sets isCancel and then ends the whole process with System.exit(0).
		progressDialog.setOnCancelListener(LstProgressDialog);
	}

	public DialogInterface.OnCancelListener LstProgressDialog = new DialogInterface.OnCancelListener() {

		public void onCancel(DialogInterface dialog) {
			isCancel = true;
			System.exit(0);
		}
	};

	/**
	 * Builds update_alert without showing it, and the back key cannot dismiss it. The positive
	 * button closes the dialog and calls startDownLoad; the negative button only closes it.
	 */
	public void createUpdateDialog(int resTitle, int resPostive, int resNegName) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(resTitle)
				.setCancelable(false)
				.setPositiveButton(resPostive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								startDownLoad();
							}
						})
				.setNegativeButton(resNegName,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		update_alert = builder.create();

	}

}
