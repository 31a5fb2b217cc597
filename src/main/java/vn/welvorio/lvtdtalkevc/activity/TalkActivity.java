/*
 * Lists conversations from Engine.GetTalk(1) in a ListView and opens LessionActivity for the one
 * tapped, passing its id and displayed name. The cursor is queried once in onCreate, read row by
 * row by TalkAdapter, and closed in onDestroy.
 */
package vn.welvorio.lvtdtalkevc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import vn.welvorio.lvtdtalkevc.engine.Engine;
import vn.welvorio.lvtdtalkevffull.R;

public class TalkActivity extends ShowDialogActivity{

	private Engine mEngine;
	private Cursor mData;
	private ListView mListview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_activity);
		mListview = (ListView) findViewById(R.id.talk_listview);
		mEngine = new Engine();
		// The engine is opened only to run the query; the resulting cursor is kept in mData for
		// the adapter after the engine is closed.
		mEngine.Open();
		mData = mEngine.GetTalk(1);
		mListview.setAdapter(new TalkAdapter());
		mEngine.Close();	
	}

	@Override
	protected void onDestroy() {
		// Closing the cursor is tied to the activity's lifetime because the adapter reads from it
		// until then.
		if (mData != null)
			mData.close();
		super.onDestroy();
	}
	private class TalkAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// A null cursor gives an empty list instead of failing.
			if(mData != null)
				return mData.getCount();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is available.
			if(convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.item_talk, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.item_talk_name);
			// The shared cursor is moved to the requested row before its columns are read.
			mData.moveToPosition(position);
			// An English locale shows the name_a column; every other language shows name_b.
			Locale locale = getResources().getConfiguration().locale;
			if(locale.getLanguage().equals("en"))
				name.setText(mData.getString(mData.getColumnIndex("name_a")));
			else
				name.setText(mData.getString(mData.getColumnIndex("name_b")));
			// The id and the displayed text are captured as finals, so the click listener keeps
			// this row's values even after the cursor moves on.
			final int id_talk = mData.getInt(mData.getColumnIndex("talk_id"));
			final String name_talk = name.getText().toString();
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Animation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(300);
					animation.setInterpolator(new LinearInterpolator());
					v.startAnimation(animation);
					Intent lession = new Intent(TalkActivity.this,LessionActivity.class);
					lession.putExtra("id_talk", id_talk);
					lession.putExtra("name_talk", name_talk);
					// The inherited isshow flag is cleared before the lesson screen starts.
					TalkActivity.this.isshow = false;
					startActivity(lession);
				}
			});
			return convertView;
		}
		
	}
}
