/*
 * Keeps the app-wide Library, the dictionary list shown in the spinner, and the headword of the
 * last hit. onCreate synchronizes the Library before listing, and the spinner names are built from
 * mDictionaries in the same order, so a spinner position indexes that list directly. Each click
 * opens a DataBaseHelper on the current dictionary's file and closes it in finally. The add button
 * stores mFound as vocabulary; the search button runs a prefix lookup and records each hit in
 * history.
 */
package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.library.DataBaseHelper;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtdtalkevffull.R;

/**
 * The dictionary tab: choose a dictionary, look a word up, add it to the vocabulary. Every word
 * found goes into the history of that dictionary.
 */
public class SearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private Library mLibrary;
	private List<DictionaryFile> mDictionaries;
	private EditText mWord;
	private TextView mMeaning;
	/**
	 * Headword of the last hit, or null after a miss. The add button stores it in whichever
	 * dictionary is current at the time of the click.
	 */
	private String mFound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		mWord = (EditText) findViewById(R.id.et_word);
		mMeaning = (TextView) findViewById(R.id.tv_meaning);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_add_favorite).setOnClickListener(this);

		mLibrary = ((App) getApplication()).getLibrary();
		mLibrary.synchronize();
		mDictionaries = mLibrary.getAllDictionaries();
		List<String> names = new ArrayList<String>();
		for (DictionaryFile dict : mDictionaries) {
			names.add(dict.getFileName());
		}
		Spinner chooser = (Spinner) findViewById(R.id.sp_dictionary);
		chooser.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names));
		DictionaryFile current = mLibrary.getCurrentDictionary();
		if (current != null) {
			// Matches on the file name, the same text that the spinner rows show.
			chooser.setSelection(names.indexOf(current.getFileName()));
		}
		chooser.setOnItemSelectedListener(this);
		// With no dictionaries, the meaning area shows the check-data text before any click.
		if (mDictionaries.isEmpty()) {
			mMeaning.setText(R.string.check_data);
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Names were built from mDictionaries in order, so position picks the same dictionary that
		// the row shows.
		mLibrary.setCurrentDictionary(mDictionaries.get(position));
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onClick(View v) {
		DictionaryFile dict = mLibrary.getCurrentDictionary();
		if (dict == null) {
			mMeaning.setText(R.string.check_data);
			return;
		}
		DataBaseHelper db = new DataBaseHelper(this, dict.getFileName());
		try {
			if (v.getId() == R.id.btn_add_favorite) {
				if (mFound != null) {
					db.addWord(DataBaseHelper.FAVORITE, mFound);
					Toast.makeText(this, R.string.favorite_added, Toast.LENGTH_SHORT).show();
				}
				// Returns before the search code. Before the first hit, or after a miss, the add
				// button does nothing visible.
				return;
			}
			String text = mWord.getText().toString().trim();
			// Input of only spaces trims to empty and gets a toast, and the meaning text keeps
			// whatever it showed before.
			if (text.length() == 0) {
				Toast.makeText(this, R.string.search_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// Prefix match on the first word in sort order: "chi" finds "chien".
			String[] found = db.lookup(text);
			// A miss clears mFound, so adding after a miss stores nothing.
			mFound = found == null ? null : found[0];
			if (found == null) {
				mMeaning.setText(R.string.search_not_found);
			} else {
				mMeaning.setText(found[0] + "\n" + found[1]);
				// Only hits reach history. addWord deletes and reinserts, so a repeated word moves
				// to the top rather than appearing twice.
				db.addWord(DataBaseHelper.HISTORY, found[0]);
			}
		} finally {
			db.close();
		}
	}
}
