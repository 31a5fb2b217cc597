/*
 * Wraps one boolean key of the default SharedPreferences. Reads return the given default until
 * setValue writes the key, and each write commits before returning.
 */
package vn.welvorio.lvtd;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** A boolean option in the default SharedPreferences. */
public class BooleanPrefs {
	private SharedPreferences mPrefs;
	private String mKey;
	private boolean mDefault;

	public BooleanPrefs(Context context, String key, boolean defValue) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
		mDefault = defValue;
	}

	public boolean getValue() {
		return mPrefs.getBoolean(mKey, mDefault);
	}

	public void setValue(boolean value) {
		// commit() blocks until the write is stored, and its success flag is ignored.
		mPrefs.edit().putBoolean(mKey, value).commit();
	}
}
