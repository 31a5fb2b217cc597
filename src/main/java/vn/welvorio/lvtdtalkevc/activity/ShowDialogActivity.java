package vn.welvorio.lvtdtalkevc.activity;

import android.app.ActivityGroup;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.BooleanPrefs;
import vn.welvorio.lvtd.DialogManager;

/**
 * A screen that shows the return reminder when the user comes back to it, unless it opened
 * another screen of the app itself (isshow cleared) or the reminder is turned off.
 */
public class ShowDialogActivity extends ActivityGroup {
	public boolean isshow = true;

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isshow && new BooleanPrefs(this, "show_dialog", true).getValue()) {
			new DialogManager(this).showWailDialog();
		}
		isshow = true;
	}

	public void cancelShowDialog() {
		isshow = false;
	}

	public App getApp() {
		return (App) getApplication();
	}
}
