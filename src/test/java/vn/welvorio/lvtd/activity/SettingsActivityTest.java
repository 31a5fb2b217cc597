/*
 * One Robolectric test walks the settings screen entry by entry. It checks the device id summary
 * and stores a licence text. It then opens the about, volume, spoken-reminder and reminder-dialog
 * entries and checks the value each leaves in the application, the audio service or the
 * preferences. All steps share one activity, and each dialog is read back as the latest one shown,
 * so every check must come right after the click that opened its dialog.
 */
package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.BooleanPrefs;
import vn.welvorio.lvtdtalkevffull.R;

/** The settings screen and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void settingsShowAndStoreTheirValues() {
		App app = (App) RuntimeEnvironment.getApplication();
		// The summary is checked straight after setup, so the telephony shadow must hold the
		// device id before the activity is built.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("356938035643809", settings.findPreference("imei").getSummary());

		EditTextPreference license = (EditTextPreference) settings.findPreference("license");
		// Calling the listener directly only checks that it accepts the value; setText afterwards
		// does the store, which the application's licence option then reflects.
		assertTrue(license.getOnPreferenceChangeListener().onPreferenceChange(license, "typed key"));
		license.setText("typed key");
		assertEquals("typed key", app.OptionLicense.getValue());
		// A second, freshly built settings screen is expected to show no licence summary even
		// though a key is now stored.
		assertNull(Robolectric.buildActivity(SettingsActivity.class).setup().get().findPreference("license").getSummary());

		settings.onPreferenceClick(settings.findPreference("about"));
		TextView about = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_product_name);
		assertTrue(about.getText().toString().contains(app.getString(R.string.Main_Title) + " 1.0"));

		settings.onPreferenceClick(settings.findPreference("media_volume"));
		((SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setProgress(3);
		assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		settings.onPreferenceClick(settings.findPreference("sound_reminder"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's effect is posted, so the main looper is drained before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(settings).getNextStartedActivity().getAction());
		// Feeding back request code 1 with result code 1 should mark the speech data as installed:
		// the entry is disabled and its summary changes to the installed text.
		settings.onActivityResult(1, 1, null);
		assertFalse(settings.findPreference("sound_reminder").isEnabled());
		assertEquals(app.getString(R.string.settings_installed), settings.findPreference("sound_reminder").getSummary());

		settings.onPreferenceClick(settings.findPreference("show_dialog"));
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.wail_message), shadowOf(reminder).getMessage());
		reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A new BooleanPrefs with default true reads back false only if declining the dialog
		// really wrote the value, so a default cannot pass this check.
		assertFalse(new BooleanPrefs(app, "show_dialog", true).getValue());
	}
}
