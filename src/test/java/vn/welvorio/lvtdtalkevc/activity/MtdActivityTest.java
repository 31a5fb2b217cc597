/*
 * Robolectric tests of the main screen against servers on this machine. setUp starts an HTTP
 * server on a free loopback port and names it as the proxy for plain and secure requests; links
 * points the app's download links at it, where /data/ echoes the path and /missing/ answers 404.
 * The update check runs over TLS against a second server with a certificate generated per run,
 * reached through a small CONNECT tunnel that secureUpdateServer starts. Tests that call
 * completeData first see the screen with its data present; the others answer the download or Wi-Fi
 * prompt, and waitFor polls for results from background threads.
 */
package vn.welvorio.lvtdtalkevc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import vn.welvorio.lvtd.BooleanPrefs;
import vn.welvorio.lvtd.activity.FavoriteActivity;
import vn.welvorio.lvtd.activity.FileDownloadService;
import vn.welvorio.lvtd.activity.SearchActivity;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtdtalkevffull.R;

/** The main screen, its download, update check, buttons and reminder. */
@RunWith(RobolectricTestRunner.class)
public class MtdActivityTest {
	/** Lets the real TabHost start its tab activities. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * An empty shadow for TabSpec, paired with RealTabHost in tabsOpenTheirScreens so the tab
	 * specs also run their real code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Shadows a platform class outside the public SDK so that its sandbox check returns false for
	 * every intent during the tab test.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	HttpServer server;
	/**
	 * The reply of the secure update server: four fields split by #. The tests expect v1 to show
	 * no dialog and v2 to show one whose title is the second field.
	 */
	String update = "v1#Same#Nothing new#http://example.invalid/app";
	/**
	 * Counts requests to the update server; it is written on the server's handler thread and
	 * polled from the test thread.
	 */
	int updateRequests;
	/**
	 * The app's data folder, welvorio/data under external storage; completeData fills it and the
	 * download test reads from it.
	 */
	File data;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data = new File(Environment.getExternalStorageDirectory(), "welvorio/data");
		// Port 0 lets the system pick a free port; links and the proxy properties read it back
		// from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data/", exchange -> reply(exchange, 200,
				("data of " + exchange.getRequestURI().getPath()).getBytes()));
		server.createContext("/missing/", exchange -> reply(exchange, 404, new byte[0]));
		server.start();
		// With this server named as proxy for both schemes, plain and secure requests to other
		// hosts are sent here as well.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getAddress().getPort()));
		links("data");
		// One entry of 10 for each of the three files that links sets up.
		Library.lenght = new int[] { 10, 10, 10 };
	}

	@After
	public void tearDown() {
		// Stopping the server and clearing all four properties keeps one test's proxy from
		// reaching the next, including the https port that secureUpdateServer changes.
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/**
	 * Serves the update text over TLS only, with a certificate made here and trusted by this test,
	 * behind a local proxy that tunnels every CONNECT to it.
	 */
	void secureUpdateServer() throws Exception {
		File store = new File(System.getProperty("java.io.tmpdir"), "update.p12");
		// keytool refuses to generate a pair under an alias that already exists, so any earlier
		// keystore is deleted first.
		store.delete();
		// The JDK's own keytool writes a self-signed RSA pair with the name and subject
		// alternative name given here, which the TLS hostname check compares with the requested
		// host; waitFor blocks until the file exists.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
				"-dname", "CN=download.contoso.example", "-ext", "SAN=dns:download.contoso.example")
				.inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keys, "secret".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		// The same keystore serves as the trust store, so the client trusts the self-signed
		// certificate.
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		// Every HttpsURLConnection opened afterwards in this JVM uses this context and so trusts
		// the generated certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/mobile/", exchange -> {
			updateRequests++;
			reply(exchange, 200, update.getBytes("utf8"));
		});
		secure.start();
		// The tunnel listens on a free loopback port with a backlog of 50.
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		pipe(() -> {
			while (true) {
				// Clients are accepted one after another: each CONNECT header is read up to its
				// blank line and answered with 200, then two daemon threads copy bytes each way
				// between the client and the TLS server.
				Socket client = proxy.accept();
				InputStream fromClient = client.getInputStream();
				// Reads byte by byte and stops at a newline that follows a newline; carriage
				// returns are not stored in last, so "\r\n\r\n" ends the header: the second "\n"
				// arrives while last is still "\n".
				for (int last = 0, c; (c = fromClient.read()) != -1 && !(c == '\n' && last == '\n');)
					if (c != '\r')
						last = c;
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
				Socket target = new Socket("127.0.0.1", secure.getAddress().getPort());
				pipe(() -> fromClient.transferTo(target.getOutputStream()));
				pipe(() -> target.getInputStream().transferTo(client.getOutputStream()));
			}
		});
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
	}

	/**
	 * A copy step that may throw IOException, which Runnable cannot. Returning Object lets the
	 * boxed long from transferTo fit, and the endless accept loop fits as well because it never
	 * completes normally.
	 */
	interface Copy {
		Object run() throws IOException;
	}

	/**
	 * Runs the step on a daemon thread so it cannot keep the JVM alive after the tests; an
	 * IOException, as when a socket closes, just ends that thread.
	 */
	static void pipe(Copy copy) {
		Thread thread = new Thread(() -> {
			try {
				copy.run();
			} catch (IOException closed) {
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		// A length of -1 tells HttpServer there is no body, used for HEAD; other methods get the
		// exact length, e.g. 24 bytes for "data of /data/vie-fre.db".
		exchange.sendResponseHeaders(code, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Points both download link sets at this machine. */
	void links(String folder) {
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + folder + "/";
		Library.mLinkDataMtd_lv = new String[] { base + "fre-vie.db", base + "vie-fre.db", base + "vie-vie.db" };
		// Both link sets share one array, so whichever set the app uses reaches the same server.
		Library.mLinkDataMtd_tgdd = Library.mLinkDataMtd_lv;
	}

	/**
	 * Three non-empty files under the data folder make the screen open as it does with data
	 * present, not with the download prompt the other tests answer.
	 */
	void completeData() throws IOException {
		data.mkdirs();
		for (String name : new String[] { "fre-vie.db", "vie-fre.db", "vie-vie.db" }) {
			Files.write(new File(data, name).toPath(), "complete data".getBytes());
		}
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with 20 ms sleeps, about 10 seconds, draining the main looper each
		// round so work posted from background threads runs; the final assert fails if the
		// condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void yes(AlertDialog dialog) {
		// The click's effects are posted, so the looper is drained before the caller inspects
		// them.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into the text "null" instead of throwing, so
		// comparisons simply fail.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class, NoSdkSandbox.class })
	public void tabsOpenTheirScreens() throws IOException {
		completeData();
		MtdActivity main = Robolectric.buildActivity(MtdActivity.class).setup().get();
		// Without the favorite extra the current tab activity is the search screen; with it, the
		// favorites screen.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SearchActivity);
		Intent favorite = new Intent(RuntimeEnvironment.getApplication(), MtdActivity.class).putExtra("favorite", true);
		main = Robolectric.buildActivity(MtdActivity.class, favorite).setup().get();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof FavoriteActivity);
	}

	@Test
	public void downloadWritesTheDataThenRestarts() throws Exception {
		// The served link counts as existing, while failedDownloadOffersARetry shows the same
		// check failing for a /missing/ link.
		assertTrue(Library.exists(Library.mLinkDataMtd_lv[1]));
		MtdActivity main = Robolectric.buildActivity(MtdActivity.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// With a network present the first dialog is the wifi warning; confirming it starts the
		// download service.
		assertEquals(main.getString(R.string.canh_bao_wifi), message(ask));
		yes(ask);
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(FileDownloadService.class.getName(), service.getComponent().getClassName());

		// The service is built from the intent the activity started and is run by hand with flags
		// 0 and start id 1.
		Robolectric.buildIntentService(FileDownloadService.class, service).create().startCommand(0, 1);
		// The download finishes on another thread, so the test polls until the activity finishes,
		// then expects the server's body in the file and a restart of MtdActivity.
		waitFor(main::isFinishing);
		assertArrayEquals("data of /data/vie-fre.db".getBytes(), Files.readAllBytes(new File(data, "vie-fre.db").toPath()));
		assertEquals(MtdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedDownloadOffersARetry() throws Exception {
		// Every link now points at /missing/ and gets a 404.
		links("missing");
		MtdActivity main = Robolectric.buildActivity(MtdActivity.class).setup().get();
		yes(ShadowAlertDialog.getLatestAlertDialog());
		Robolectric.buildIntentService(FileDownloadService.class, shadowOf(main).getNextStartedService())
				.create().startCommand(0, 1);
		// The failure dialog is the latest alert once the download fails; the screen is expected
		// to stay open.
		waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog())
				.equals(main.getString(R.string.app_demo_download_false)));
		assertFalse(main.isFinishing());
		assertFalse(Library.exists(Library.mLinkDataMtd_lv[1]));
	}

	@Test
	public void noNetworkOffersWifiSettings() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the first dialog the one that offers Wi-Fi settings instead
		// of a download.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MtdActivity main = Robolectric.buildActivity(MtdActivity.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.download_canh_bao), message(ask));
		yes(ask);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which Conscrypt on top of it breaks
	public void updateCheckShowsOnlyANewerVersion() throws Exception {
		completeData();
		secureUpdateServer();
		Robolectric.buildActivity(MtdActivity.class).setup();
		// The first check, with v1, hits the server once; the short sleep and idle give any dialog
		// time to be posted before the test asserts that none was shown.
		waitFor(() -> updateRequests == 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Changing the reply makes the next activity's check see v2, and its dialog takes the
		// second field as its title.
		update = "v2#New version#Better lookups#http://example.invalid/app";
		Robolectric.buildActivity(MtdActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("New version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void minimizeAndBackTwiceToExit() throws IOException {
		completeData();
		MtdActivity main = Robolectric.buildActivity(MtdActivity.class).setup().get();
		main.findViewById(R.id.minimize).performClick();
		// This home intent is recorded on the application's shadow, not on the activity's.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.hasCategory(Intent.CATEGORY_HOME));

		// The exit button alone only shows the press-back toast; a back key after it finishes the
		// activity.
		main.findViewById(R.id.exit).performClick();
		assertEquals(main.getString(R.string.press_back), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void reminderOnComingBackUnlessTheAppOpenedAScreenOrItIsOff() throws IOException {
		completeData();
		ActivityController<MtdActivity> controller = Robolectric.buildActivity(MtdActivity.class).setup();
		MtdActivity main = controller.get();
		// Leaving and coming back runs pause through resume, and on return the reminder dialog is
		// expected.
		controller.pause().stop().restart().start().resume();
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.wail_message), message(reminder));
		reminder.dismiss();

		// Resetting the dialog record makes the later null checks mean that no dialog was shown
		// after this point.
		ShadowAlertDialog.reset();
		// After the app opens the talk screen from its menu, the next return is expected to show
		// no reminder.
		shadowOf(main).clickMenuItem(R.id.menu_talk);
		assertEquals(TalkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().restart().start().resume();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With show_dialog stored as false, returning shows no reminder either.
		new BooleanPrefs(main, "show_dialog", true).setValue(false);
		controller.pause().stop().restart().start().resume();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void byteSizes() {
		// The activity is only built, not set up, and the size method is called on it directly.
		MtdActivity main = Robolectric.buildActivity(MtdActivity.class).get();
		// 1536 bytes is 1.5 KB, formatted with %3.1f in the default locale; exactly 1024 is
		// expected as the plain number and 0 as the empty string.
		assertEquals(String.format("%3.1f %s", 1.5, "KB"), main.getStringByteSize(1536));
		assertEquals("1024", main.getStringByteSize(1024));
		assertEquals("", main.getStringByteSize(0));
	}
}
