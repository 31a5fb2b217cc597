/*
 * Runs on the IntentService worker thread, and only for intents whose TYPE extra is MTD. For each
 * index i it pairs the link mLinkDataMtd[i] with the path mSaveDataMtd[i] and the size lenght[i].
 * It skips files that already reach that size, streams the rest, and posts progress after every
 * read. The first exception ends the whole run with "false"; otherwise "true" is sent once after
 * the loop.
 */
package vn.welvorio.lvtd.activity;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtdtalkevc.activity.MtdActivity;

/**
 * Downloads the dictionary data (Library.mLinkDataMtd to external storage + Library.mSaveDataMtd)
 * and reports to the Messenger in extra "MESSENGER": obj the file name with arg1 bytes done and
 * arg2 the total while going, "false" on a failure, "true" when every file is there.
 */
public class FileDownloadService extends IntentService {

	public FileDownloadService() {
		super("FileDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Other intent types return here without sending anything to the messenger.
		if (intent.getIntExtra(MtdActivity.TYPE, 0) != MtdActivity.MTD)
			return;
		Messenger messenger = (Messenger) intent.getParcelableExtra("MESSENGER");
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		try {
			for (int i = 0; i < Library.mLinkDataMtd.length; i++) {
				File file = new File(root + Library.mSaveDataMtd[i]);
				// A file of at least lenght[i] bytes counts as complete. A rerun after a failure
				// therefore fetches only the missing or short files.
				if (file.exists() && file.length() >= Library.lenght[i])
					continue;
				file.getParentFile().mkdirs();
				HttpURLConnection con = (HttpURLConnection) new URL(Library.mLinkDataMtd[i])
						.openConnection();
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);
				int total = con.getContentLength();
				// getContentLength gives -1 when the server sends no length. The expected size
				// lenght[i] is then used as the progress total.
				if (total <= 0)
					total = Library.lenght[i];
				InputStream in = con.getInputStream();
				// FileOutputStream truncates the file, so a short file is written again from byte
				// 0 rather than resumed.
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int done = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// One message is sent per read of up to 8192 bytes; a 1 MB file sends at
						// least 128 messages.
						send(messenger, file.getName(), done, total);
					}
				} finally {
					out.close();
					in.close();
					con.disconnect();
				}
			}
			send(messenger, "true", 0, 0);
		} catch (Exception e) {
			Log.e("FileDownloadService", "download failed", e);
			send(messenger, "false", 0, 0);
		}
	}

	/**
	 * A RemoteException is only logged, so the download goes on after the receiver has gone.
	 */
	private void send(Messenger messenger, String obj, int done, int total) {
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.arg1 = done;
		msg.arg2 = total;
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			Log.e("FileDownloadService", "messenger gone", e);
		}
	}
}
