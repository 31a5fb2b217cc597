/*
 * Lists related apps and opens the one tapped: onClick flashes the view, maps its id to a package
 * name, then launches that package if it is installed or opens its store page otherwise. onCreate
 * makes this activity the click listener for the five dictionary entries plus the test, grammar
 * and reader entries, and hides the seven word-game entries, which get no listener here although
 * their cases remain in onClick.
 */
package vn.welvorio.lvtdtalkevc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import vn.welvorio.lvtdtalkevc.util.Util;
import vn.welvorio.lvtdtalkevffull.R;

public class ListAppActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_app_layout);
		findViewById(R.id.dictionary_ev).setOnClickListener(this);
		findViewById(R.id.dictionary_fv).setOnClickListener(this);
		findViewById(R.id.dictionary_kv).setOnClickListener(this);
		findViewById(R.id.dictionary_cv).setOnClickListener(this);	
		findViewById(R.id.dictionary_jv).setOnClickListener(this);
		
		findViewById(R.id.test).setOnClickListener(this);
		findViewById(R.id.grammar).setOnClickListener(this);
		findViewById(R.id.reader).setOnClickListener(this);
		
		// These entries are hidden with GONE, so they take no space in the layout; their package
		// mappings in onClick are kept.
		findViewById(R.id.chess).setVisibility(View.GONE);
		findViewById(R.id.scabble1).setVisibility(View.GONE);
		findViewById(R.id.scrabble2).setVisibility(View.GONE);
		findViewById(R.id.shootwords).setVisibility(View.GONE);
		findViewById(R.id.matchwords).setVisibility(View.GONE);
		findViewById(R.id.wordspuzzle).setVisibility(View.GONE);
		findViewById(R.id.flipwords).setVisibility(View.GONE);

	}

	@Override
	public void onClick(View view) {
		// The flash animation gives visual feedback on the tapped entry before another app or the
		// store takes over the screen.
		view.startAnimation(Util.GetFlashAnimation());
		// This default is the first dictionary's package, so an id that matches no case below
		// still resolves to a real package instead of null.
		String package_name = "vn.welvorio.lvtd_eve_full";
		switch (view.getId()) {
		case R.id.dictionary_ev: {
			package_name = "vn.welvorio.lvtd_eve_full";
			break;
		}
		case R.id.dictionary_fv: {
			package_name = "vn.welvorio.lvtdtalkevffull";
			break;
		}
		case R.id.dictionary_kv: {
			package_name = "vn.welvorio.lvtdtalkevkfull";
			break;
		}
		case R.id.dictionary_cv: {
			package_name = "vn.welvorio.lvtdtalkevcfull";
			break;
		}
		case R.id.dictionary_jv: {
			package_name = "vn.com.welvorio.lvtd_evj";
			break;
		}
		case R.id.test: {
			package_name = "vn.welvorio.lvtd.test";
			break;
		}
		case R.id.grammar: {
			package_name = "vn.welvorio.lvtd.grammar";
			break;
		}
		case R.id.reader: {
			package_name = "vn.com.welvorio.reader.pack014";
			break;
		}

		case R.id.chess: {
			package_name = "vn.com.welvorio.CC";
			break;
		}
		case R.id.shootwords: {
			package_name = "vn.com.welvorio.banchu";
			break;
		}
		case R.id.wordspuzzle: {
			package_name = "vn.com.welvorio.dochu";
			break;
		}
		case R.id.matchwords: {
			package_name = "vn.com.welvorio.banla";
			break;
		}
		case R.id.scrabble2: {
			package_name = "vn.com.welvorio.xepchu";
			break;
		}
		case R.id.scabble1: {
			package_name = "vn.com.welvorio.ghepchu";
			break;
		}
		case R.id.flipwords: {
			package_name = "vn.com.welvorio.latchu";
			break;
		}
		}
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, which decides between launching and the store fallback.
		Intent app = getPackageManager().getLaunchIntentForPackage(
				package_name);
		if (app != null) {
			startActivity(app);
		} else {
			// The market: scheme opens the store's details page for the same package name, so the
			// user can install what could not be launched.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + package_name)));
		}

	}

}
