package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtdtalkevffull.R;

/**
 * Shows the device id and takes a licence key. A key that License accepts is stored and the
 * screen closes with RESULT_OK; anything else shows a message and stays.
 */
public class RegisterActivityAll extends Activity implements View.OnClickListener {
	private EditText mKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		((TextView) findViewById(R.id.tv_imei)).setText(getString(
				R.string.register_imei, getApp().getImei()));
		mKey = (EditText) findViewById(R.id.et_key);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	public void onClick(View v) {
		String key = mKey.getText().toString().trim();
		if (key.length() == 0) {
			Toast.makeText(this, R.string.register_empty, Toast.LENGTH_SHORT).show();
		} else if (new License(this).checkLicense(key) != License.REG_SUCCESSFUL) {
			Toast.makeText(this, R.string.register_invalid, Toast.LENGTH_SHORT).show();
		} else {
			getApp().OptionLicense.setValue(key);
			setResult(RESULT_OK);
			finish();
		}
	}

	public App getApp() {
		return (App) getApplication();
	}
}
