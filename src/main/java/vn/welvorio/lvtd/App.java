package vn.welvorio.lvtd;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtd.lic.License;

/**
 * The application: its options (kept in the default SharedPreferences) and its one Library.
 */
public class App extends Application {
	public StringPrefs OptionLicense;
	public BooleanPrefs IsFirstTime;
	public IntPrefs OptionMemoryMode;
	public StringPrefs OptionCurrentDictionary;

	private Library mLibrary;

	@Override
	public void onCreate() {
		super.onCreate();
		OptionLicense = new StringPrefs(this, "license", "");
		IsFirstTime = new BooleanPrefs(this, "first-time", true);
		OptionMemoryMode = new IntPrefs(this, "memory-mode", 0);
		OptionCurrentDictionary = new StringPrefs(this, "current-dictionary", "");
	}

	/** The one Library of the app; callers synchronize it when they need its dictionaries. */
	public Library getLibrary() {
		if (mLibrary == null) {
			mLibrary = new Library(this);
		}
		return mLibrary;
	}

	/** The data folder on the memory card, the key that SplashScreenActivity.scanData sets. */
	public String getSDDataPath() {
		return new StringPrefs(this, "sdcard_data_source",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/welvorio/data").getValue();
	}

	public String getPhoneDataPath() {
		return getFilesDir().getAbsolutePath() + "/data";
	}

	public String getImei() {
		return new License(this).getImei();
	}

	/** Sends the app to the background by showing the home screen. */
	public void doMinimizing() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
	}
}
