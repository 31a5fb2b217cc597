/*
 * Each test writes SQLite files into the app's memory-card data folder. It then drives the real
 * screens under Robolectric and checks the texts shown and the rows of history and vocabulary. The
 * Library is checked directly for finding, selecting and keeping the current dictionary.
 */
package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtdtalkevffull.R;

/** Search, history, vocabulary and the Library under them. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	App app;
	File data;

	@Before
	public void setUp() {
		app = (App) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Uses the same path that DataBaseHelper and the Library read, taken from the app.
		data = new File(app.getSDDataPath());
		data.mkdirs();
	}

	void dictionary(String name, String... wordsAndMeanings) {
		// openOrCreateDatabase leaves user_version at 0, so the first DataBaseHelper open runs its
		// onCreate. Its IF NOT EXISTS keeps words and adds the history and favorite tables.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(data, name), null);
		db.execSQL("CREATE TABLE words (word TEXT, meaning TEXT)");
		for (int i = 0; i < wordsAndMeanings.length; i += 2) {
			// The varargs are read as word, meaning pairs.
			db.execSQL("INSERT INTO words VALUES (?, ?)", new Object[] { wordsAndMeanings[i], wordsAndMeanings[i + 1] });
		}
		db.close();
	}

	static String search(SearchActivity search, String word) {
		((EditText) search.findViewById(R.id.et_word)).setText(word);
		// The click runs synchronously, so the meaning text read next is the result; a toast
		// leaves it unchanged.
		search.findViewById(R.id.btn_search).performClick();
		return ((TextView) search.findViewById(R.id.tv_meaning)).getText().toString();
	}

	static List<String> rows(Class<? extends ListActivity> screen) {
		// Each call builds a fresh activity whose onResume reloads the rows from the database.
		ListAdapter adapter = Robolectric.buildActivity(screen).setup().get().getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	@Test
	public void searchFillsHistoryAndVocabulary() {
		dictionary("fre-vie.db", "chat", "con mèo", "chien", "con chó", "maison", "ngôi nhà");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((Spinner) search.findViewById(R.id.sp_dictionary)).setSelection(0);
		// The spinner's selection listener runs only once the main looper has run, so the looper
		// is idled before the current dictionary is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("fre-vie.db", app.getLibrary().getCurrentDictionary().getFileName());

		// Prefix "chi": of chat, chien and maison, only chien starts with it.
		assertEquals("chien\ncon chó", search(search, "chi"));
		assertEquals("maison\nngôi nhà", search(search, "maison"));
		// Adds maison, the last hit, to the vocabulary.
		search.findViewById(R.id.btn_add_favorite).performClick();
		assertEquals(app.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
		// A miss sets not-found and clears the last hit.
		assertEquals(app.getString(R.string.search_not_found), search(search, "zut"));
		// " " trims to empty: only the empty-search toast appears, and the meaning still shows the
		// earlier not-found text.
		assertEquals(app.getString(R.string.search_not_found), search(search, " "));
		assertEquals(app.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
		// Searching chien again deletes and reinserts it, so its larger rowid puts it above
		// maison.
		search(search, "chien");

		List<String> history = new ArrayList<String>();
		history.add("chien: con chó");
		history.add("maison: ngôi nhà");
		// History is newest first. chat was never searched and misses are never recorded, so two
		// rows remain.
		assertEquals(history, rows(HistoryActivity.class));
		// The vocabulary holds only maison, the one word added.
		assertEquals(history.subList(1, 2), rows(FavoriteActivity.class));
	}

	@Test
	public void noDictionarySaysSo() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// With no dictionary in the folder, the screen shows the check-data text instead of a
		// meaning.
		assertEquals(app.getString(R.string.check_data), search(search, "chat"));
	}

	@Test
	public void libraryFindsSelectsAndKeepsTheCurrentDictionary() {
		dictionary("fre-vie.db");
		dictionary("vie-fre.db");
		Library library = app.getLibrary();
		assertTrue(library.checkData());
		library.synchronize();
		// The test expects synchronize to clear the first-time flag.
		assertFalse(app.IsFirstTime.getValue());
		assertEquals(2, library.getAllDictionaries().size());
		// Both files sit in the memory-card folder, so getDictionaryOnPhone has none and returns
		// null.
		assertEquals(2, library.getDictionaryOnMemoryCard().size());
		assertNull(library.getDictionaryOnPhone());

		// vie-fre.db splits on "-" before the extension into Src vie and Dst fre.
		DictionaryFile vieFre = library.getDictionaryFrom(new File(data, "vie-fre.db").getAbsolutePath());
		assertEquals("vie", vieFre.getDictionaryInfo().Src);
		assertEquals("fre", vieFre.getDictionaryInfo().Dst);
		// The test expects a newly found dictionary to start out selected.
		assertTrue(library.isSelected(vieFre));
		library.setCurrentDictionary(vieFre);
		assertEquals(vieFre.getPath(), library.getCurrentDictionary().getPath());

		library.setSelected(vieFre, false);
		library.synchronize();
		assertFalse(library.isSelected(vieFre.getPath()));
		// After the unselect and a synchronize, only fre-vie.db counts as selected.
		assertEquals(1, library.getAllSelectedDictionaries().size());
		// A new Library over the same app still sees vie-fre.db unselected, so the choice survives
		// a restart.
		Library restarted = new Library(app);
		restarted.synchronize();
		assertFalse(restarted.isSelected(vieFre));
		// Unselecting the current dictionary leaves none current, as this assertion expects.
		assertNull(library.getCurrentDictionary());
		// txt is not in FileExts, so obtains returns null.
		assertNull(DictionaryFile.obtains(new File(data, "notes.txt")));
	}
}
