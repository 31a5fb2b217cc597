/*
 * Hosts the main dictionary screen: a TabHost with search, history and favorites tabs, minimize
 * and exit buttons, an options menu and a press-back-twice exit guard. On create, funtionMtd uses
 * fCheckDataMtd to see whether local data files are missing or too short; if they are and the
 * network is up, it asks to download, starts FileDownloadService with a Messenger around handler,
 * and shows a progress dialog that handler updates. A status of "true" restarts the activity and
 * "false" offers a retry. Separately, a background thread reads a remote '#'-separated version
 * file and offers an update when its number exceeds versionCode. handler relies on mProgressDialog
 * and type having been set by the download prompt first.
 */
package vn.welvorio.lvtdtalkevc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.activity.FavoriteActivity;
import vn.welvorio.lvtd.activity.FileDownloadService;
import vn.welvorio.lvtd.activity.HistoryActivity;
import vn.welvorio.lvtd.activity.SearchActivity;
import vn.welvorio.lvtd.activity.SettingsActivity;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtdtalkevffull.R;

public class MtdActivity extends ShowDialogActivity implements
		View.OnClickListener {

	private static String DEBUG_TAG = "[MtdActivity]";

	private ImageButton mMinimize;
	private ImageButton mExit;
	/**
	 * Holds the last key event seen by onKeyDown, which the exit button passes back into
	 * onKeyDown.
	 */
	private KeyEvent mKeyEvent;
	public static final int MTD = 1;
	public static final String TYPE = "type";
	public static final String SAVE = "save";
	private String mPath;
	private ProgressDialog mProgressDialog;
	/**
	 * Index i names the unit for 1024 to the power i; index 0 is blank because getStringByteSize
	 * prints plain byte counts without a unit.
	 */
	private static final String SIZE_UNITS[] = { "", "KB", "MB", "GB", "TB", "PB", "EB" };
	/**
	 * Receives messages from the download service: arg1 is bytes received so far, arg2 the total,
	 * and obj a status string that is also shown as the dialog title.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {
				if (message != null && message.obj != null) {
					// The division is done in double so it does not truncate to 0; for example,
					// arg1 = 512000 and arg2 = 2048000 give 0.25 * 100 = 25 percent.
					int percent = (int) ((double) message.arg1 / (double) message.arg2 * 100);
					Log.d("dowload data", message.obj + "*******"
							+ percent + "**********"
							+ String.valueOf(message.arg1));
					mProgressDialog.setProgress(percent);
					mProgressDialog.setTitle((String) message.obj);
					mProgressDialog.setMessage(getStringByteSize(message.arg1) +"/"+getStringByteSize(message.arg2));
					// A "false" status means the download failed, so the user is asked whether to
					// try again.
					if (message.obj.equals("false")) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								MtdActivity.this);
						builder.setMessage(
								getString(R.string.app_demo_download_false))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												Intent downloadNotification = new Intent(
														MtdActivity.this,
														FileDownloadService.class);
												// A retry happens only in MTD mode (set by
												// funtionMtd), and only if the data files are still
												// missing or short.
												if (type == MTD) {
													if (fCheckDataMtd()) {
														if (checkInternetConnection()) {
															downloadNotification
																	.putExtra(
																			TYPE,
																			MTD);
															// The Messenger wraps this handler so the service
															// can post progress and status messages back to this
															// activity.
															Messenger messenger = new Messenger(
																	handler);
															downloadNotification
																	.putExtra(
																			"MESSENGER",
																			messenger);
															startService(downloadNotification);
															// A new progress dialog is created for the retry
															// because the previous one is dismissed once the
															// failure alert is shown.
															mProgressDialog = new ProgressDialog(
																	MtdActivity.this);
															mProgressDialog
																	.setTitle(getString(R.string.download));
															mProgressDialog
																	.setMessage(getString(R.string.download));
															mProgressDialog
																	.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
															mProgressDialog
																	.setCancelable(true);
															mProgressDialog
																	.show();
														} else {
															showLostInternet(MTD);
														}
													}

												}

											}

										})
								.setNegativeButton(getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
						// The failed transfer's progress dialog is closed now that the retry
						// prompt has taken its place.
						mProgressDialog.dismiss();
						// dowload ok
					} else if (message.obj.equals("true")) {
						// refresh
						finish();
						// Starting a fresh instance after finish() reruns onCreate, which checks
						// the files again and, once they are complete, goes on to checkData.
						Intent intent = new Intent(getApplicationContext(),
								MtdActivity.class);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				mProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Set by the first back press and cleared 2000 ms later, so only a second press within that
	 * window leaves the screen.
	 */
	private boolean backPressedToExitOnce = false;
	/**
	 * Stays 0 until funtionMtd sets it to MTD, and the retry path in handler checks it.
	 */
	private int type = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtd_activity);
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// setup with the LocalActivityManager is needed because each tab's content is an Intent
		// that starts a separate activity.
		TabHost tabs = (TabHost)findViewById(R.id.tabhost);
		tabs.setup(this.getLocalActivityManager());
		TabHost.TabSpec spec;
		Intent intent;
		// Each tab indicator is inflated from the same tabs_bg layout and then gets its own label
		// and icon.
		View view = LayoutInflater.from(MtdActivity.this).inflate(R.layout.tabs_bg, null);

		TextView tabHeader = (TextView) view.findViewById(R.id.tabsText);
		tabHeader.setText(R.string.mtd_dic);

		ImageView imbg = (ImageView) view.findViewById(R.id.iview);
		imbg.setBackgroundResource(R.drawable.icon_lookup);

		View view1 = LayoutInflater.from(MtdActivity.this).inflate(R.layout.tabs_bg, null);
		TextView tabHeader1 = (TextView) view1.findViewById(R.id.tabsText);
		tabHeader1.setText(R.string.mtd_his);

		ImageView imbg1 = (ImageView) view1.findViewById(R.id.iview);
		imbg1.setBackgroundResource(R.drawable.icon_history);
		View view2 = LayoutInflater.from(MtdActivity.this).inflate(R.layout.tabs_bg, null);
		TextView tabHeader2 = (TextView) view2.findViewById(R.id.tabsText);
		tabHeader2.setText(R.string.mtd_voc);

		ImageView imbg2 = (ImageView) view2.findViewById(R.id.iview);
		imbg2.setBackgroundResource(R.drawable.icon_vocabulary);

		intent = new Intent().setClass(this, SearchActivity.class);
		spec = tabs.newTabSpec("dictionary").setIndicator(view).setContent(intent);
		tabs.addTab(spec);

		intent = new Intent().setClass(this, HistoryActivity.class);
		spec = tabs.newTabSpec("history").setIndicator(view1).setContent(intent);
		tabs.addTab(spec);

		intent = new Intent().setClass(this, FavoriteActivity.class);
		spec = tabs.newTabSpec("vocabulary").setIndicator(view2).setContent(intent);
		tabs.addTab(spec);

		// A true "favorite" extra opens the vocabulary tab (index 2); a missing extra or false
		// opens the dictionary tab (index 0).
		boolean isfavorite = false;
		if (getIntent().getExtras() != null) {
			isfavorite = getIntent().getExtras().getBoolean("favorite");
		}
		if (isfavorite)
			tabs.setCurrentTab(2);
		else
			tabs.setCurrentTab(0);


		// The external storage root is kept because fCheckDataMtd builds every data-file path from
		// it.
		mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		mMinimize = (ImageButton) findViewById(R.id.minimize);
		mMinimize.setOnClickListener(this);
		mExit = (ImageButton) findViewById(R.id.exit);
		mExit.setOnClickListener(this);
		// checkData runs only when funtionMtd reports complete data; otherwise the download prompt
		// is shown instead.
		if (funtionMtd())
			checkData();
		// The update check runs whether or not a download was offered.
		funtionCheckUpdate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mtd_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item opens SettingsActivity, the talk item opens TalkActivity, and any
		// other item falls through to ListAppActivity.
		Class<?> screen = item.getItemId() == R.id.menu_settings ? SettingsActivity.class
				: item.getItemId() == R.id.menu_talk ? TalkActivity.class : ListAppActivity.class;
		cancelShowDialog();
		startActivity(new Intent(this, screen));
		return true;
	}

	// checks for a newer version on a background thread

	private void funtionCheckUpdate() {
		// Without a connection nothing is fetched and no update prompt appears.
		if (checkInternetConnection()) {
			Thread t = new Thread() {

				public void run() {
					String updateUrl = "https://download.contoso.example/mobile/northwind/update/DictionaryFV_NewVersion.txt";

					InputStream in = null;
					try {
						URL u = new URL(updateUrl);
						URLConnection c = u.openConnection();
						// Ten-second connect and read timeouts stop the worker thread from waiting
						// forever on a slow server.
						c.setConnectTimeout(10000);
						c.setReadTimeout(10000);
						c.connect();

						in = c.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						byte[] buffer = new byte[1024];

						int len1 = 0;

						// The whole response is collected in memory in 1024-byte chunks until read
						// returns -1 at end of stream.
						while ((len1 = in.read(buffer)) != -1) {
							baos.write(buffer, 0, len1);
						}

						// The file is expected to hold four '#'-separated fields: a version token,
						// a dialog title, a message and a link.
						final String[] update = baos.toString("utf8").split(
								"#");
						baos.close();
						in.close();
						// The dialog has to be built on the UI thread, so parsing and the
						// comparison are posted there.
						runOnUiThread(new Runnable() {

							public void run() {
								try {
									update[0] = update[0].trim();
									// The digits after the first 'v' are parsed; for example " v12
									// " trims to "v12", which yields 12 and is compared with
									// versionCode. If there is no 'v', indexOf gives -1 and the
									// whole token is parsed.
									if (Integer.parseInt(update[0].substring(
											update[0].indexOf("v") + 1,
											update[0].length())) > getPackageManager()
											.getPackageInfo(getPackageName(), 0).versionCode) {

										AlertDialog.Builder builder = new AlertDialog.Builder(
												MtdActivity.this);
										builder.setIcon(
												android.R.drawable.ic_menu_info_details);
										builder.setTitle(update[1]
												.trim());
										builder.setMessage(update[2].trim())
												.setCancelable(true)
												.setPositiveButton(
														getString(R.string.update_yes),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																Intent i = new Intent(
																		Intent.ACTION_VIEW,
																		Uri.parse(update[3]
																				.trim()));
																// Accepting opens the fourth field as a URI with
																// ACTION_VIEW.
																startActivity(i);
															}
														})
												.setNegativeButton(
														getString(R.string.no),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
															}
														});
										AlertDialog alert = builder.create();
										alert.show();

									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
					} catch (MalformedURLException e) {
						e.printStackTrace();
						Log.e("Download", "Error! " + e.toString());
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("Download", "Error! " + e.toString());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closes the stream here too, in case an exception skipped the close in
						// the try block.
						try {
							if (in != null)
								in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};

			t.start();
		}
	}


	@Override
	public App getApp()
	{
		// Casts the application object to App, which supplies doMinimizing and getLibrary.
		return (App) getApplication();
	}

	
	@Override
	public void onClick(View v) {
		// Buttons are matched by reference against the fields set in onCreate.
		if (v == mMinimize) {
			Log.i(DEBUG_TAG, "Minimizing...");

			getApp().doMinimizing();

		} else if (v == mExit) {
			cancelShowDialog();
			// Exit goes through the same back-key logic, so it also needs a second tap within two
			// seconds. The back branch never reads the event, so a null mKeyEvent is acceptable
			// there.
			onKeyDown(KeyEvent.KEYCODE_BACK, mKeyEvent);
			Log.i(DEBUG_TAG, "Exiting...");

		}
	}


	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected.
	 */
	private boolean checkInternetConnection() {
		// get Connectivity Manager object to check connection
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// Check for network connections
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the server's Content-Length, or -1 when the length is unknown or the request throws.
	 */
	public int getFileSizeAtURL(String link) {
		URL url;
		HttpURLConnection http = null;
		int filesize = -1;
		try {
			url = new URL(link);
			http = (HttpURLConnection) url.openConnection();
			filesize = http.getContentLength();
			http.disconnect();

		} catch (Exception e) {
			Log.e("getFileSizeAtURL", e.toString());
		}
		return filesize;
	}

	/**
	 * Returns true when a download is needed, that is, when any expected data file is missing or
	 * shorter than its minimum size; it also creates the data directory first. The loop runs over
	 * mLinkDataMtd's length and indexes mSaveDataMtd and lenght, so those arrays must be at least
	 * as long.
	 */
	private boolean fCheckDataMtd() {
		File f = new File(mPath + "/welvorio/data");
		if (!f.exists()) {
			// tao thu muc
			f.mkdirs();
		}
		int count = 0;
		for (int i = 0; i < Library.mLinkDataMtd.length; i++) {
			File file = new File(mPath + Library.mSaveDataMtd[i]);
			// For example, if one of three files holds fewer bytes than Library.lenght gives for
			// it, count becomes 1 and the method returns true.
			if (!file.exists() || (file.length() < Library.lenght[i])) {
				count = count + 1;
			}
		}
		if (count > 0) {
			return true;
		}

		return false;
	}


	/**
	 * Returns true only when the data is already complete. Otherwise it returns false and either
	 * prompts for a download or reports the lost connection.
	 */
	public boolean funtionMtd() {
		boolean ketqua = false;
		final Intent downloadNotification = new Intent(MtdActivity.this,
				FileDownloadService.class);
		type = MTD;
		// Starts from the default link set before the background probe may switch to the
		// alternative set.
		Library.mLinkDataMtd = Library.mLinkDataMtd_lv;
		if (fCheckDataMtd()) {
			if (checkInternetConnection()) {
				// The probe runs off the UI thread because Library.exists is a network check. It
				// switches mLinkDataMtd to the alternative set when that set's second link is
				// reachable.
				new Thread(new Runnable() {
					public void run() {
						if (Library.exists(Library.mLinkDataMtd_tgdd[1])) {
							Library.mLinkDataMtd = Library.mLinkDataMtd_tgdd;

							// Toasts must be shown on the UI thread, so the worker posts them
							// back.
							runOnUiThread(new Runnable() {

								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"link download data from Northwind Store",
											Toast.LENGTH_LONG).show();
									Log.i("mLinkDataMtd",
											"link download data from Northwind Store");
								}

							});
						} else {
							runOnUiThread(new Runnable() {

								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"link download data from Contoso Labs",
											Toast.LENGTH_LONG).show();
									Log.i("mLinkDataMtd",
											"link download data from Contoso Labs");
								}

							});

						}

					}
				}).start();

				// Asks for confirmation before downloading; only the positive button starts the
				// service and the progress dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.canh_bao_wifi))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
										downloadNotification.putExtra(TYPE,
												MTD);
										Messenger messenger = new Messenger(
												handler);
										downloadNotification.putExtra(
												"MESSENGER", messenger);
										startService(downloadNotification);
										mProgressDialog = new ProgressDialog(
												MtdActivity.this);
										mProgressDialog
												.setTitle(getString(R.string.download));
										mProgressDialog
												.setMessage(getString(R.string.download));
										mProgressDialog
												.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										mProgressDialog.setCancelable(true);
										mProgressDialog.show();
									}

								})
						.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

			} else {
				showLostInternet(MTD);
			}
		} else {
			ketqua = true;
		}

		return ketqua;
	}


	/**
	 * Picks the largest unit that size strictly exceeds, checking from EB down to KB. For example,
	 * 2,500,000 first exceeds 1024^2, giving "2.4 MB". Values up to and including 1024 come back
	 * as plain numbers, and 0 or negative sizes give an empty string.
	 */
	public String getStringByteSize(long size) {
		if (size > 0) {
			for (int i = 6; i > 0; i--) {
				double step = Math.pow(1024, i);
				if (size > step) {
					return String.format("%3.1f %s", size / step, SIZE_UNITS[i]);
				}
			}
			return Long.toString(size);
		} else
			return "";
	}



	/**
	 * Offers to open the Wi‑Fi settings screen when a download is needed but there is no
	 * connection.
	 */
	public void showLostInternet(int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.download_canh_bao))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(
										Settings.ACTION_WIFI_SETTINGS));
								dialog.cancel();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Shows a notice with only an OK button when the library's own data check fails.
	 */
	public void checkData() {
		if (!getApp().getLibrary().checkData()) {
			// show check engine;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.check_data))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * The back key never exits on the first press: that press sets the flag, shows a toast and
	 * schedules a reset after 2000 ms. A second press inside the window calls super.onBackPressed.
	 * The back key returns false, and all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mKeyEvent = event;

		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backPressedToExitOnce) {
				super.onBackPressed();

			} else {
				backPressedToExitOnce = true;
				Toast.makeText(getApplicationContext(),getString(R.string.press_back), Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {

					public void run() {
						backPressedToExitOnce = false;
					}
				}, 2000);
			}
		} else
			bRet = super.onKeyDown(keyCode, event);

		return bRet;
	}

}
