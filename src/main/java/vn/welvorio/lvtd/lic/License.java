package vn.welvorio.lvtd.lic;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.DateFormat;
import java.util.Date;

/**
 * Licence keys: a key is an expiry time in milliseconds, encrypted with CheckDate's scheme for
 * this device. A key that does not decrypt, or whose time has passed, is refused.
 */
public class License {
	public static final int REG_SUCCESSFUL = 0;
	public static final int REG_FAILED = 1;

	private Context mContext;

	public License(Context context) {
		mContext = context;
	}

	public int checkLicense(String key) {
		return getExpiry(key) > System.currentTimeMillis() ? REG_SUCCESSFUL : REG_FAILED;
	}

	public String get_date_expride(String key) {
		return DateFormat.getDateInstance().format(new Date(getExpiry(key)));
	}

	/** The expiry time that the key holds, or 0 when it holds none. */
	private long getExpiry(String key) {
		if (key == null || key.trim().length() == 0)
			return 0;
		try {
			return Long.parseLong(new CheckDate(mContext).decrypt(key.trim()).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String getImei() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}
}
