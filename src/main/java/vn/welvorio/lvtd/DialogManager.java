/*
 * Builds three dialogs on the given Context: a media volume seek bar, a prompt to install
 * text-to-speech voice data, and a yes/no reminder. The reminder stores its answer under
 * "show_dialog", the key that ShowDialogActivity checks before showing it again. Every call builds
 * a new dialog, and the context is the only state kept.
 */
package vn.welvorio.lvtd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;

import vn.welvorio.lvtdtalkevffull.R;

/** The volume, voice data and return reminder dialogs. */
public class DialogManager {
	private Context mContext;

	public DialogManager(Context context) {
		mContext = context;
	}

	/** A seek bar on the media volume. */
	public void showVolumeDialog() {
		final AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = new SeekBar(mContext);
		// The bar runs from 0 to the music stream's own maximum and starts at its current level,
		// so each position is one volume step; a maximum of 15 gives 16 positions.
		bar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		bar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The volume changes while the user drags, not only on release. Flag 0 asks for no
				// system volume panel.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		new AlertDialog.Builder(mContext).setTitle(R.string.settings_volume).setView(bar)
				.setPositiveButton(R.string.ok, null).show();
	}

	/** Offers to install the text-to-speech voice data. */
	public void showCheckSoundDialog() {
		new AlertDialog.Builder(mContext).setMessage(R.string.tts_need)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/** The return reminder; the answer keeps it on or turns it off. */
	public void showWailDialog() {
		// The default true matches the value that ShowDialogActivity reads, so the reminder keeps
		// showing until the user answers no.
		final BooleanPrefs show = new BooleanPrefs(mContext, "show_dialog", true);
		new AlertDialog.Builder(mContext).setMessage(R.string.wail_message)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						show.setValue(true);
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						show.setValue(false);
					}
				}).show();
	}
}
