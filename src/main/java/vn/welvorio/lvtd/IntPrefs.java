/*
 * Wraps one int key of the default SharedPreferences. Reads return the given default until
 * setValue writes the key, and each write commits before returning.
 */
package vn.welvorio.lvtd;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** An int option in the default SharedPreferences. */
public class IntPrefs {
	private SharedPreferences mPrefs;
	private String mKey;
	private int mDefault;

	public IntPrefs(Context context, String key, int defValue) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
		mDefault = defValue;
	}

	public int getValue() {
		return mPrefs.getInt(mKey, mDefault);
	}

	public void setValue(int value) {
		// commit() blocks until the write is stored, and its success flag is ignored.
		mPrefs.edit().putInt(mKey, value).commit();
	}
}
