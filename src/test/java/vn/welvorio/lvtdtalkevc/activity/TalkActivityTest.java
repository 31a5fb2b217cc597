/*
 * Robolectric tests of the talk list, its lesson screen and the related-apps screen. talks writes
 * a SQLite file on external storage with a talk table and a lession table. TalkActivity is
 * expected to list only talks of type 1 and to open LessionActivity with the chosen talk's id and
 * name, and that screen lists the talk's lines. The name shown depends on the locale: the first
 * name column by default, the second under the vi qualifier.
 */
package vn.welvorio.lvtdtalkevc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import vn.welvorio.lvtdtalkevffull.R;

/** Talks, lessons and related apps. */
@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void talks() {
		// The file goes where the talk screens read it; without it the list is empty, as
		// noTalkDatabaseShowsAnEmptyList checks.
		File file = new File(Environment.getExternalStorageDirectory(), "welvorio/talk.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE talk (talk_id INTEGER, type INTEGER, name_a TEXT, name_b TEXT)");
		db.execSQL("CREATE TABLE lession (talk_id INTEGER, name_a TEXT, name_b TEXT)");
		// Two talks have type 1 and one has type 2, so the list should hold 2 rows.
		db.execSQL("INSERT INTO talk VALUES (1, 1, 'Greetings', 'Chào hỏi'), (2, 1, 'Shopping', 'Mua sắm'),"
				+ " (3, 2, 'Travel', 'Du lịch')");
		// Talk 2 has two lines and talk 1 one, inserted out of order; talk 2's lines are expected
		// in insertion order.
		db.execSQL("INSERT INTO lession VALUES (2, 'How much?', 'Bao nhiêu?'), (1, 'Hello', 'Xin chào'),"
				+ " (2, 'Too dear', 'Đắt quá')");
		db.close();
	}

	static String row(ListView list, int position) {
		// Builds the row view straight from the adapter, without laying out the list, and reads
		// its name text.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_talk_name))
				.getText().toString();
	}

	@Test
	public void talksOfTypeOneOpenTheirLessons() {
		talks();
		TalkActivity talk = Robolectric.buildActivity(TalkActivity.class).setup().get();
		ListView list = (ListView) talk.findViewById(R.id.talk_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Greetings", row(list, 0));
		// Clicking the second row's view should start LessionActivity with id 2 and name Shopping
		// as extras.
		list.getAdapter().getView(1, null, list).performClick();
		Intent lession = shadowOf(talk).getNextStartedActivity();
		assertEquals(LessionActivity.class.getName(), lession.getComponent().getClassName());
		assertEquals(2, lession.getIntExtra("id_talk", 0));
		assertEquals("Shopping", lession.getStringExtra("name_talk"));

		Activity lines = Robolectric.buildActivity(LessionActivity.class, lession).setup().get();
		assertEquals("Shopping", lines.getTitle());
		list = (ListView) lines.findViewById(R.id.talk_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("How much?", row(list, 0));
		assertEquals("Too dear", row(list, 1));
	}

	@Test
	@Config(qualifiers = "vi")
	public void otherLanguagesShowTheSecondName() {
		talks();
		TalkActivity talk = Robolectric.buildActivity(TalkActivity.class).setup().get();
		// Under the vi qualifier, row 1 shows talk 2's name_b.
		assertEquals("Mua sắm", row((ListView) talk.findViewById(R.id.talk_listview), 1));
	}

	@Test
	public void noTalkDatabaseShowsAnEmptyList() {
		TalkActivity talk = Robolectric.buildActivity(TalkActivity.class).setup().get();
		assertEquals(0, ((ListView) talk.findViewById(R.id.talk_listview)).getAdapter().getCount());
	}

	@Test
	public void relatedAppsOpenInstalledOnesElseTheirMarketPage() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName grammar = new ComponentName("vn.welvorio.lvtd.grammar", "vn.welvorio.lvtd.grammar.Main");
		// Registering a launcher activity for the grammar package makes it look installed; the
		// dictionary package is not registered, so its button is expected to open the market page.
		shadowOf(pm).addActivityIfNotPresent(grammar);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(grammar, launcher);

		ListAppActivity apps = Robolectric.buildActivity(ListAppActivity.class).setup().get();
		apps.findViewById(R.id.grammar).performClick();
		assertEquals(grammar, shadowOf(apps).getNextStartedActivity().getComponent());
		apps.findViewById(R.id.dictionary_kv).performClick();
		assertEquals("market://details?id=vn.welvorio.lvtdtalkevkfull",
				shadowOf(apps).getNextStartedActivity().getDataString());
		// The chess entry is expected to be hidden, whether invisible or gone.
		assertTrue(apps.findViewById(R.id.chess).getVisibility() != android.view.View.VISIBLE);
	}
}
