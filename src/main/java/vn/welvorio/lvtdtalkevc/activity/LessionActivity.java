/*
 * Reads the lines of one talk through Engine and lists one column per row. The column is name_a
 * when the device locale's language is "en" and name_b otherwise. Engine's cursor is a copy, which
 * is why it is still read after Close().
 */
package vn.welvorio.lvtdtalkevc.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.welvorio.lvtdtalkevc.engine.Engine;
import vn.welvorio.lvtdtalkevffull.R;

/**
 * The lines of one talk (extras "id_talk" and "name_talk"), in the language that TalkActivity
 * shows.
 */
public class LessionActivity extends ShowDialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_activity);
		setTitle(getIntent().getStringExtra("name_talk"));
		Engine engine = new Engine();
		engine.Open();
		// id_talk falls back to 0 when the extra is missing. Without talk.db, GetLession returns
		// null and the list stays empty.
		Cursor data = engine.GetLession(getIntent().getIntExtra("id_talk", 0));
		engine.Close();
		String column = getResources().getConfiguration().locale.getLanguage().equals("en")
				? "name_a" : "name_b";
		List<String> lines = new ArrayList<String>();
		while (data != null && data.moveToNext()) {
			lines.add(data.getString(data.getColumnIndex(column)));
		}
		((ListView) findViewById(R.id.talk_listview)).setAdapter(new ArrayAdapter<String>(this,
				R.layout.item_talk, R.id.item_talk_name, lines));
	}
}
