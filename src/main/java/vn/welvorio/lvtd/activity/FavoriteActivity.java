package vn.welvorio.lvtd.activity;

import vn.welvorio.lvtd.library.DataBaseHelper;

/** The vocabulary tab: the words added from the dictionary tab. */
public class FavoriteActivity extends HistoryActivity {

	@Override
	protected String getTable() {
		return DataBaseHelper.FAVORITE;
	}
}
