/*
 * Splash screen that obtains storage and phone-state permissions, prepares dictionary data, and
 * after a fixed delay opens either the main dictionary screen or the registration screen. On API
 * 23 or later, if any of the three permissions is missing, getData runs from the permission
 * callback; otherwise it runs straight away. getData looks for a data folder on external storage,
 * constructs three dictionary database helpers, records trial information on first run, and posts
 * a delayed message. The message handler then checks the license, the first-run flag and the trial
 * days to choose the next screen. It reads check_date, which getData sets before it posts the
 * message.
 */
package vn.welvorio.lvtd.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.StringPrefs;
import vn.welvorio.lvtd.library.DataBaseHelper;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.lic.CheckDate;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtdtalkevc.activity.MtdActivity;
import vn.welvorio.lvtdtalkevffull.R;

public class SplashScreenActivity extends Activity {
	/**
	 * Milliseconds the splash stays up before the handler picks the next screen.
	 */
	public static final int SPLASH_SCREEN_DELAYED = 3000;
	public static final int HANDLER_MSG_WAIT = 1;
	private static final int I_REGISTER = 0;
	/**
	 * Set in getData and read by mHandler, so it stays null until getData has run.
	 */
	CheckDate check_date = null;
	/**
	 * Trial length passed to the CheckDate calls in the handler.
	 */
	public static int NUMBER_DAYS_TRIAL_1 = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed before any other work so that later uncaught exceptions reach the custom
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		 setContentView(R.layout.screen_splash);

		int permissionWrite = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionRead = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		int permissionPhone = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE);

		// Below API 23 permissions are granted at install time, so the runtime request is skipped
		// and getData runs directly.
		if (!((permissionWrite == PackageManager.PERMISSION_GRANTED)
				&& (permissionRead == PackageManager.PERMISSION_GRANTED) && (permissionPhone == PackageManager.PERMISSION_GRANTED))
				&& (Build.VERSION.SDK_INT >= 23)) {
			Toast.makeText(this, "Permission Needed", Toast.LENGTH_SHORT)
					.show();
			// Request code 123 is matched in onRequestPermissionsResult.
			ActivityCompat
					.requestPermissions(
							SplashScreenActivity.this,
							new String[] {
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.READ_PHONE_STATE },
							123);

		} else {

			getData();
		}

	}

	private void getData() {
		scanData();
		// Helpers for the three dictionary databases are constructed by file name before the delay
		// starts.
		final DataBaseHelper vieVie = new DataBaseHelper(this, "vie-vie.db");
		final DataBaseHelper vieFre = new DataBaseHelper(this, "vie-fre.db");
		final DataBaseHelper freVie = new DataBaseHelper(this, "fre-vie.db");
		
		check_date = new CheckDate(this);
		try {
			// Only reads the first-run flag; the handler clears it later. Any exception from the
			// write is ignored so the splash still continues.
			if (((App) this.getApplication()).IsFirstTime.getValue()) {
				check_date.WriteInfoDateLicense();
			}
		} catch (Exception e) {
		}
		// The choice of the next screen happens in handleMessage once the delay has passed.
		mHandler.sendEmptyMessageDelayed(HANDLER_MSG_WAIT, SPLASH_SCREEN_DELAYED);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 123:
			// Only the first result, for external-storage write, is tested; if it is denied, a
			// toast appears and no next screen is scheduled.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getData();
				Toast.makeText(SplashScreenActivity.this,
						"Permission Granted!!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SplashScreenActivity.this, "Permission Denied!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	

	/**
	 * Any non-empty installer package name counts as a store install, and any failure counts as
	 * not from a store.
	 */
	public boolean isStoreVersion() {
		try {
			final String installer = getPackageManager()
					.getInstallerPackageName(this.getPackageName());
			return !TextUtils.isEmpty(installer);
		} catch (Throwable e) {
			return false;
		}
	}

	public App getApp() {
		return (App) this.getApplication();
	}

	public void scanData() {
		// Skips the scan when the library already reports its data present.
		if (getApp().getLibrary().checkData())
			return;
		File f = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		File[] files = f.listFiles();
		if (files == null)
			return;
		// The first top-level folder of external storage whose welvorio/data subfolder passes
		// checkData is saved to the sdcard_data_source preference, and the search stops there.
		for (int i = 0; i < files.length; i++) {
			f = files[i];
			if (!f.isDirectory())
				continue;
			if (checkData(f.getAbsolutePath() + "/welvorio/data")) {
				// The constructor's third argument is the default path under the storage root;
				// setValue then stores the folder that was found.
				StringPrefs sdcard_path = new StringPrefs(this,
						"sdcard_data_source",
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/welvorio/data");
				sdcard_path.setValue(f.getAbsolutePath() + "/welvorio/data");
				break;
			}
		}
	}

	/**
	 * Kiểm tra có thư mục dữ liệu không
	 */
	public boolean checkData(String path) {
		// A path qualifies only if it exists, is a directory and lists at least one file that
		// extFilter accepts.
		File f = new File(path);
		if (f == null || !f.exists() || !f.isDirectory())
			return false;
		File[] files = f.listFiles(extFilter);
		if (files == null || files.length <= 0)
			return false;
		return true;
	}

	/**
	 * Matches without regard to case against each extension in DictionaryFile.FileExts with a dot
	 * prefixed, so an extension ext accepts both NAME.EXT and name.ext.
	 */
	private FilenameFilter extFilter = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			for (String ext : DictionaryFile.FileExts) {
				ext = "." + ext;
				if (filename.toLowerCase().endsWith(ext)) {
					return true;
				}
			}
			return false;
		}
	};
	/**
	 * Tries each route in order: a registered key opens the main screen. Otherwise, on first run
	 * the flag is cleared and registration opens. Otherwise the trial route applies, and anything
	 * it rejects also opens registration.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			License lic = new License((App) SplashScreenActivity.this
					.getApplication());
			if (lic.checkLicense(getApp().OptionLicense.getValue()) == License.REG_SUCCESSFUL) {
				Intent i = new Intent(getApplicationContext(), MtdActivity.class);
				startActivity(i);
				SplashScreenActivity.this.finish();
				Log.d("startActivity", "REG_SUCCESSFUL");
			} else if (((App) SplashScreenActivity.this.getApplication()).IsFirstTime
					.getValue()) {
				((App) SplashScreenActivity.this.getApplication()).IsFirstTime
						.setValue(false);
				Intent i = new Intent(getApplicationContext(),
						RegisterActivityAll.class);
				// Started for a result so that onActivityResult can open the main screen on
				// success.
				SplashScreenActivity.this.startActivityForResult(i, I_REGISTER);
				Log.d("startActivity", "NOT REG_SUCCESSFUL");
			} else {
				// With NUMBER_DAYS_TRIAL_1 at 30, a remaining-days value of exactly 30 sends the
				// user to registration even when CheckDateTrial returns true.
				if (check_date.get_RemainingDays(NUMBER_DAYS_TRIAL_1) != 30
						&& check_date.CheckDateTrial(NUMBER_DAYS_TRIAL_1)) {
					Intent i = new Intent(getApplicationContext(),
							MtdActivity.class);
					SplashScreenActivity.this.startActivity(i);
					SplashScreenActivity.this.finish();
					Log.d("startActivity", "Remaining NUMBER_DAYS_TRIAL_1");
				} else {
					Intent i = new Intent(getApplicationContext(),
							RegisterActivityAll.class);
					SplashScreenActivity.this.startActivityForResult(i,
							I_REGISTER);
					Log.d("startActivity", "Expired NUMBER_DAYS_TRIAL_1");
				}
			}
		};
	};
    
    @Override
   protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Whatever the result, the splash closes after registration returns; only RESULT_OK opens
		// the main screen first.
		if (requestCode == I_REGISTER) {
			if (resultCode == Activity.RESULT_OK) {
				// main Activity
				Intent i = new Intent(getApplicationContext(), MtdActivity.class);
				startActivity(i);
			}
		}
		this.finish();
	}
    
      
	public boolean isUpdateVersion_fromStore() {
		try {
			final String installer = getPackageManager()
					.getInstallerPackageName(this.getPackageName());
			boolean fromStore = !TextUtils.isEmpty(installer);
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// Equal update and install times mean the app has not been updated; only a later
			// update time counts.
			boolean isUpdate = pInfo.lastUpdateTime > pInfo.firstInstallTime;

			if (fromStore && isUpdate) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
