/*
 * Follows the launch chain one screen at a time. It builds the launcher activity, answers its last
 * permission request with everything granted, and runs the main looper for three seconds of
 * delayed work. It then takes the next started activity that names a component, and repeats. The
 * loop ends on the first screen that starts none, and that screen's class, title and visible texts
 * are printed.
 */
package vn.welvorio.lvtd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command of README, not a test of the suite: starts the manifest's launcher activity
 * under Robolectric, grants the permissions it asks for as a new user would, waits out the
 * splash and prints the screen reached with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Storage is reported as mounted so that paths on the memory card resolve, as on a device
		// with a card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (next != null) {
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
			if (asked != null) {
				shadowOf(app).grantPermissions(asked.requestedPermissions);
				int[] granted = new int[asked.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				// Granting in the shadow makes no callback by itself. The result is delivered by
				// hand so the screen goes on as after a user's yes.
				screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
			}
			// Posted work due within three seconds runs here, such as a splash delay before the
			// next screen starts.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			// Started intents with no component, such as implicit ones, name no class to build and
			// are skipped.
			do {
				next = shadowOf(screen).getNextStartedActivity();
			} while (next != null && next.getComponent() == null);
		}
		System.out.println("Screen: " + screen.getClass().getName() + " (" + screen.getTitle() + ")");
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first and prints each shown TextView, including buttons and edit
	 * fields, which extend TextView.
	 */
	static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets instead.
			System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
