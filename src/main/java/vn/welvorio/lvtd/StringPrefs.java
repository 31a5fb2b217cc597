package vn.welvorio.lvtd;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A string option in the default SharedPreferences, the same store that the settings screen
 * writes, so a preference key and an option of App share one value.
 */
public class StringPrefs {
	private SharedPreferences mPrefs;
	private String mKey;
	private String mDefault;

	public StringPrefs(Context context, String key, String defValue) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
		mDefault = defValue;
	}

	public String getValue() {
		return mPrefs.getString(mKey, mDefault);
	}

	public void setValue(String value) {
		mPrefs.edit().putString(mKey, value).commit();
	}
}
