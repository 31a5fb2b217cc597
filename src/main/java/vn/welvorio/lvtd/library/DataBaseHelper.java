package vn.welvorio.lvtd.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.welvorio.lvtd.App;

/**
 * One dictionary file in the data folder: words(word, meaning), and the words that the user
 * looked up (history) or added to the vocabulary (favorite).
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	public static final String HISTORY = "history";
	public static final String FAVORITE = "favorite";

	public DataBaseHelper(Context context, String name) {
		super(context, dataPath(context) + "/" + name, null, 1);
	}

	/** The data folder, made when it is missing. */
	private static String dataPath(Context context) {
		String path = ((App) context.getApplicationContext()).getSDDataPath();
		new File(path).mkdirs();
		return path;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS words (word TEXT, meaning TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS history (word TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS favorite (word TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/** The first word that starts with the text, as {word, meaning}, or null. */
	public String[] lookup(String text) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT word, meaning FROM words WHERE word LIKE ? ORDER BY word LIMIT 1",
				new String[] { text + "%" });
		try {
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} finally {
			c.close();
		}
	}

	/** Puts the word at the top of the table (HISTORY or FAVORITE), once. */
	public void addWord(String table, String word) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, "word = ?", new String[] { word });
		ContentValues values = new ContentValues();
		values.put("word", word);
		db.insert(table, null, values);
	}

	/** The words of the table, newest first, each as {word, meaning}. */
	public List<String[]> getWords(String table) {
		List<String[]> words = new ArrayList<String[]>();
		Cursor c = getReadableDatabase().rawQuery("SELECT t.word, (SELECT meaning FROM words"
				+ " WHERE words.word = t.word LIMIT 1) FROM " + table + " t ORDER BY t.rowid DESC",
				null);
		try {
			while (c.moveToNext()) {
				words.add(new String[] { c.getString(0), c.getString(1) });
			}
		} finally {
			c.close();
		}
		return words;
	}
}
