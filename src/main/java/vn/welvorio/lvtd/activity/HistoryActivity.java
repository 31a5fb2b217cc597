package vn.welvorio.lvtd.activity;

import android.app.ListActivity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.library.DataBaseHelper;
import vn.welvorio.lvtd.library.DictionaryFile;

/**
 * The history tab: the words looked up in the current dictionary, newest first, read again
 * each time the tab shows.
 */
public class HistoryActivity extends ListActivity {

	protected String getTable() {
		return DataBaseHelper.HISTORY;
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<String> rows = new ArrayList<String>();
		DictionaryFile dict = ((App) getApplication()).getLibrary().getCurrentDictionary();
		if (dict != null) {
			DataBaseHelper db = new DataBaseHelper(this, dict.getFileName());
			for (String[] word : db.getWords(getTable())) {
				rows.add(word[0] + ": " + word[1]);
			}
			db.close();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
