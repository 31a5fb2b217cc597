package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

/** Last chance for an uncaught throwable: log it, close the screen and end the process. */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Activity mActivity;

	public UncaughtExceptionHandler(Activity activity) {
		mActivity = activity;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("UncaughtException", "in thread " + thread.getName(), ex);
		mActivity.finish();
		Process.killProcess(Process.myPid());
	}
}
