/*
 * Robolectric tests of the start-up gate. The splash asks for storage and phone permissions, keeps
 * an encrypted install date on external storage, and after its delay opens either the main screen
 * during the trial or registration on first use and once the trial is over. Shared helpers build
 * that state: setUp mounts storage and sets a device id, grantPermissions skips the permission
 * prompt, installedDaysAgo writes a date file the way the app does, and startSplash runs the delay
 * and returns the intent started. Other tests cover the trial arithmetic, licence rejection, the
 * register screen, the crash handler and the installer checks.
 */
package vn.welvorio.lvtd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.lic.CheckDate;
import vn.welvorio.lvtd.lic.FileIO;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtdtalkevc.activity.MtdActivity;
import vn.welvorio.lvtdtalkevffull.R;

/** The start, its trial and licence gate, registration, crash handler. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
	/**
	 * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000; being a long, it keeps products
	 * such as days * DAY in long arithmetic.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;
	App app;

	@Before
	public void setUp() {
		app = (App) RuntimeEnvironment.getApplication();
		// Every test reports external storage as mounted, since the date file and the data folder
		// live there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
	}

	static void grantPermissions(App app) {
		// Granting all three up front lets the splash go straight on; deniedPermissionsGoNowhere
		// skips this call to reach the request path.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
	}

	/** An install some days ago, written as CheckDate writes its date file; returns its content. */
	static String installedDaysAgo(App app, int days) {
		File dir = new File(Environment.getExternalStorageDirectory(), "welvorio");
		dir.mkdirs();
		// The timestamp is moved back by days * DAY, so 5 days gives 432,000,000 ms before now,
		// then encrypted with CheckDate's own routine so the app reads it as a real install date.
		String date = new CheckDate(app).encrypt(String.valueOf(System.currentTimeMillis() - days * DAY));
		FileIO.write(dir + "/" + CheckDate.FileName, date);
		// Clearing the first-time flag makes the next start treat the file as an existing install.
		app.IsFirstTime.setValue(false);
		return date;
	}

	/** Starts the splash, waits out its delay and returns the screen it opened. */
	Intent startSplash(boolean finished) {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Advancing the main looper by exactly the splash delay runs the posted navigation.
		ShadowLooper.idleMainLooper(SplashScreenActivity.SPLASH_SCREEN_DELAYED, TimeUnit.MILLISECONDS);
		// finished is true when the splash should have gone straight to the main screen and
		// closed, false when it opened registration for a result and stays open.
		assertEquals(finished, splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void newUserRegistersOnTheFirstDayAndAgainTheSameDay() throws Exception {
		grantPermissions(app);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Three seconds covers the splash delay; on this first start no date file exists, and one
		// must be created.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		File dateFile = new File(Environment.getExternalStorageDirectory(), "welvorio/" + CheckDate.FileName);
		assertTrue(dateFile.exists());
		assertFalse(splash.isFinishing());
		Intent register = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivityAll.class.getName(), register.getComponent().getClassName());

		// A successful registration result sends the splash on to the main screen and closes it.
		shadowOf(splash).receiveResult(register, Activity.RESULT_OK, null);
		assertEquals(MtdActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The content is kept so the second start on the same day can be shown to leave the date
		// file unchanged while still asking for registration.
		String written = FileIO.getFileContents(dateFile);
		assertEquals(RegisterActivityAll.class.getName(), startSplash(false).getComponent().getClassName());
		assertEquals(written, FileIO.getFileContents(dateFile));
	}

	@Test
	public void deniedPermissionsGoNowhere() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// With nothing granted, setup requests permissions with code 123; the denial is fed back
		// by hand with that same code.
		assertEquals(123, shadowOf(splash).getLastRequestedPermission().requestCode);
		splash.onRequestPermissionsResult(123, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("Permission Denied!", ShadowToast.getTextOfLatestToast());
		// After the toast, the permission request is the only started intent; the null that
		// follows shows nothing else was opened.
		assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS,
				shadowOf(splash).getNextStartedActivity().getAction());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void trialOpensTheAppUntilItIsOver() throws Exception {
		grantPermissions(app);
		installedDaysAgo(app, 5);
		// A folder named sdcard1 under the storage root holding one dictionary file is expected to
		// become the app's SD data path.
		File card = new File(Environment.getExternalStorageDirectory(), "sdcard1/welvorio/data");
		card.mkdirs();
		new File(card, "fre-vie.db").createNewFile();
		assertEquals(MtdActivity.class.getName(), startSplash(true).getComponent().getClassName());
		assertEquals(card.getAbsolutePath(), app.getSDDataPath());

		// Forty days back is past the trial that allowed the 5-day install, so the next start goes
		// to registration.
		installedDaysAgo(app, 40);
		assertEquals(RegisterActivityAll.class.getName(), startSplash(false).getComponent().getClassName());
	}

	@Test
	public void trialAndLicenceRules() {
		CheckDate check = new CheckDate(app);
		String date = installedDaysAgo(app, 5);
		// Remaining days are the allowance minus the days elapsed, 30 - 5 = 25; with an allowance
		// of 5 the result is 0 and the trial check fails, so reaching the limit counts as over.
		assertEquals(25, check.get_RemainingDays(30));
		assertTrue(check.CheckDateTrial(30));
		assertFalse(check.CheckDateTrial(5));
		assertEquals(0, check.get_RemainingDays(5));

		License lic = new License(app);
		// The decrypted date is the install time in milliseconds; get_date_expride is expected to
		// format it with the default date format.
		long installed = Long.parseLong(check.decrypt(date));
		assertEquals(DateFormat.getDateInstance().format(new Date(installed)), lic.get_date_expride(date));
		// The date string, the empty string, null and free text are all rejected with REG_FAILED.
		assertEquals(License.REG_FAILED, lic.checkLicense(date));
		assertEquals(License.REG_FAILED, lic.checkLicense(""));
		assertEquals(License.REG_FAILED, lic.checkLicense(null));
		assertEquals(License.REG_FAILED, lic.checkLicense("not a key"));
	}

	@Test
	public void registrationRefusesEmptyAndBadKeys() {
		RegisterActivityAll register = Robolectric.buildActivity(RegisterActivityAll.class).setup().get();
		assertTrue(((TextView) register.findViewById(R.id.tv_imei)).getText().toString().contains("356938035643809"));
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(app.getString(R.string.register_empty), ShadowToast.getTextOfLatestToast());

		((EditText) register.findViewById(R.id.et_key)).setText("AAAAAAAAAAAAAAAA");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(app.getString(R.string.register_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		assertEquals("", app.OptionLicense.getValue());
	}

	@Test
	public void crashHandlerEndsTheProcess() {
		Activity activity = Robolectric.buildActivity(RegisterActivityAll.class).setup().get();
		// The handler is called directly with a made-up exception; it should finish the activity
		// and kill this process.
		new UncaughtExceptionHandler(activity).uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void storeChecksReadTheInstallerAndInstallTimes() {
		grantPermissions(app);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertFalse(splash.isStoreVersion());
		// isStoreVersion follows the installer package name recorded for the app, false until one
		// is set here.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		assertTrue(splash.isStoreVersion());
		assertFalse(splash.isUpdateVersion_fromStore());
		// Pushing lastUpdateTime a day past now turns isUpdateVersion_fromStore true, while the
		// times Robolectric sets by default leave it false.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime =
				System.currentTimeMillis() + DAY;
		assertTrue(splash.isUpdateVersion_fromStore());
	}
}
