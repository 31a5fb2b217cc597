/*
 * Shows the app's settings screen from an XML preference resource and fills in summaries for the
 * device identifier and, when the stored license key validates, the key and its expiry. Taps on
 * the about, volume, dialog and sound rows open dialogs. On creation it also asks the
 * text-to-speech engine whether voice data is present, and onActivityResult either marks the sound
 * row installed and disables it, or marks it not installed. The preference fields are looked up in
 * onCreate and compared by identity in onPreferenceClick.
 */
package vn.welvorio.lvtd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.DialogManager;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtdtalkevffull.R;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private Preference mImei;
	private Preference mAbout;
	private Preference mInstallSound;
	private Preference mVolume;
	/**
	 * Id handed to showDialog for the about box; onCreateDialog builds a dialog only for this id
	 * and passes any other to the superclass.
	 */
	private final int DLG_ABOUT = 0;
	/**
	 * Request code linking the check started in CheckTTS to its handling in onActivityResult.
	 */
	private static final int CODE_CHECK_TTS = 1;
	private Preference mShowDialog;
	private Preference mLicense;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// These keys must match the preferences resource, because findPreference returns null for
		// an unknown key and the next call would then throw.
		mImei = getPreferenceManager().findPreference("imei");
		mImei.setSummary(getApp().getImei());

		mLicense = getPreferenceManager().findPreference("license");
		License lic = new License((App) this.getApplication());
		// The key and its expiry replace the resource summary only when the key checks as
		// registered.
		if (lic.checkLicense(getApp().OptionLicense.getValue()) == License.REG_SUCCESSFUL) {
			mLicense.setSummary(getApp().OptionLicense.getValue() + "\n"
					+ lic.get_date_expride(getApp().OptionLicense.getValue()));
		}

		// onPreferenceChange always returns true, so any edit to the license value is saved
		// without checks here.
		mLicense.setOnPreferenceChangeListener(this);

		mAbout = getPreferenceManager().findPreference("about");
		mAbout.setOnPreferenceClickListener(this);

		mVolume = getPreferenceManager().findPreference("media_volume");
		mVolume.setOnPreferenceClickListener(this);

		mShowDialog = getPreferenceManager().findPreference("show_dialog");
		mShowDialog.setOnPreferenceClickListener(this);

		mInstallSound = getPreferenceManager().findPreference("sound_reminder");
		mInstallSound.setOnPreferenceClickListener(this);
		// Runs after the sound row is looked up, since the check's result updates that row.
		this.CheckTTS();
	}

	public void CheckTTS() {

		PackageManager pm = getPackageManager();
		Intent installIntent = new Intent();
		installIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

		ResolveInfo resolveInfo = pm.resolveActivity(installIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// Launching only when some activity answers the intent avoids ActivityNotFoundException on
		// devices without an engine; the sound row then keeps its resource summary.
		if (resolveInfo != null) {
			this.startActivityForResult(installIntent, CODE_CHECK_TTS);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case CODE_CHECK_TTS:
			// Any other result, including a cancel, counts as not installed, and the row stays
			// enabled so it can still be tapped.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				mInstallSound.setEnabled(false);
				mInstallSound.setSummary(getString(R.string.settings_installed));
			} else {
				mInstallSound
						.setSummary(getString(R.string.settings_not_installed));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is created first and the about case fills in its icon, view and title in
		// place.
		AlertDialog dialog = builder.create();
		switch (id) {
		case DLG_ABOUT:
			View aboutView = getLayoutInflater().inflate(R.layout.dialog_about,
					null);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setView(aboutView);
			dialog.setTitle(getString(R.string.settings_gioithieu));
			TextView tv = (TextView) aboutView.findViewById(R.id.tv_product_name);
			
			// If the package lookup fails, the text is left unset but the dialog still opens.
			try {
				tv.setText( 
						Html.fromHtml(getString(R.string.app_name)+
						"<br>"+getString(R.string.Main_Title)+" "
						+getPackageManager().getPackageInfo(getPackageName(), 0).versionName+"<br/>"
						+"Copyright \u00c2\u00a92012 by Sample Software Ltd.<br />"
						+"All rights reserved.<br />"
						+"Visit <a href=\"http://www.dictionary.example\">http://www.dictionary.example</a><br />"
						+"<b>Support:</b> support@dictionary.example<br />"
						+"<b>Address:</b> 1 Example Street, District 1, Sample City<br />"
						+"<b>Tel:</b> (+00 0) 00000000"));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			
			// Makes the link in the HTML text respond to taps.
			tv.setMovementMethod(new LinkMovementMethod());
			break;
		default:
			return super.onCreateDialog(id);
		}
		return dialog;
	}

	public boolean onPreferenceClick(Preference preference) {
		if (preference == mAbout) {
			showDialog(DLG_ABOUT);
		}

		else if (preference == mVolume) {
			DialogManager dlg = new DialogManager(this);
			dlg.showVolumeDialog();
		} else if (preference == mInstallSound) {
			DialogManager dlg = new DialogManager(this);
			dlg.showCheckSoundDialog();

		}

		else if (preference == mShowDialog) {
			DialogManager dlg = new DialogManager(this);
			dlg.showWailDialog();

		}
		// Reports the click as not consumed for every row.
		return false;
	}

	public App getApp() {
		return (App) getApplication();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen directly instead of using the default handling.
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
