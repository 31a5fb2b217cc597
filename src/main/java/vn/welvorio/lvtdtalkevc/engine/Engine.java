/*
 * Open sets the database only when talk.db exists; until then every query returns null. query
 * copies each row, as strings, into a MatrixCursor and closes the SQLite cursor. Callers can
 * therefore Close() straight after a query and still read the result.
 */
package vn.welvorio.lvtdtalkevc.engine;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * The talk database, external storage + /welvorio/talk.db: talk(talk_id, type, name_a, name_b)
 * and lession(talk_id, name_a, name_b). The cursors it returns are copies, readable after Close().
 */
public class Engine {
	private SQLiteDatabase mDb;

	public void Open() {
		File file = new File(Environment.getExternalStorageDirectory(), "welvorio/talk.db");
		if (file.exists()) {
			// Read-only mode: the talk file is opened only for reading.
			mDb = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
	}

	public Cursor GetTalk(int type) {
		return query("SELECT talk_id, name_a, name_b FROM talk WHERE type = ?", type);
	}

	public Cursor GetLession(int talk_id) {
		return query("SELECT name_a, name_b FROM lession WHERE talk_id = ? ORDER BY rowid", talk_id);
	}

	public void Close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	private Cursor query(String sql, int arg) {
		if (mDb == null)
			return null;
		// The single int argument is bound as text to the one placeholder in sql.
		Cursor c = mDb.rawQuery(sql, new String[] { String.valueOf(arg) });
		MatrixCursor copy = new MatrixCursor(c.getColumnNames());
		while (c.moveToNext()) {
			Object[] row = new Object[c.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				// Every column is copied with getString, whatever type it has in the table.
				row[i] = c.getString(i);
			}
			copy.addRow(row);
		}
		c.close();
		return copy;
	}
}
