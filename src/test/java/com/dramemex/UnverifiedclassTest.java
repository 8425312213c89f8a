/*
 * Drives Unverifiedclass under Robolectric with login extras id 7, salt s4lt and device dev1,
 * while the phone reports imei9. It checks the menu pages, invitation sharing, offer button, back
 * key, progress dialog and error path. One AppServer serves the whole class, and each test opens
 * the screen through open. The static helpers are shared with MainActivityTest and Start.
 */
package com.dramemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.security.Permission;
import java.util.concurrent.FutureTask;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnverifiedclassTest {
	/**
	 * Each expected page URL is PAGE + name + ".php" + USER, and USER matches the extras open
	 * passes.
	 */
	static final String PAGE = "http://www.app-service.example/", USER = "?id=7&salt=s4lt&deviceId=dev1";
	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once per class, since a second bind to port 80 fails while one is running.
		server = AppServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
	static void settle() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time, so this no-op finishes only after every
		// AsyncTask body queued before it.
		FutureTask<Void> last = new FutureTask<>(() -> null);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get();
		// onPostExecute is posted to the main looper, so the looper is idled only after the
		// background work is done.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void phone(String deviceId) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	Unverifiedclass open() throws Exception {
		phone("imei9");
		// These extras differ from the phone's imei9, so the tests can tell the sources apart:
		// page URLs carry dev1 and the invitation carries imei9.
		Intent i = new Intent().putExtra("resultvalue1", "7").putExtra("resultvalue2", "s4lt").putExtra("resultvalue3", "dev1");
		Unverifiedclass a = Robolectric.buildActivity(Unverifiedclass.class, i).setup().get();
		settle();
		return a;
	}

	static String loaded(Unverifiedclass a) {
		return shadowOf(a.web).getLastLoadedUrl();
	}

	static void assertExits(Runnable r) {
		// Allows every permission but turns System.exit into an exception, so exiting code can be
		// tested without ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			r.run();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 1", e.getMessage());
		} finally {
			// Removed in finally so a failed assertion cannot leave exits blocked for later tests.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void opensRegisterPageAndFetchesInvitation() throws Exception {
		Unverifiedclass a = open();
		assertEquals("Prepaid Rewards", a.getActionBar().getTitle().toString().trim());
		assertEquals(PAGE + "register.php" + USER, loaded(a));
		assertTrue(a.progressDialog.isShowing());
		assertTrue(a.invitationText.endsWith("register.php?deviceId=imei9"));
	}

	@Test
	public void menuLoadsUserPages() throws Exception {
		Unverifiedclass a = open();
		// Menu item ids, paired by position with the page each should load.
		int[] ids = {R.id.label2, R.id.label3, R.id.label4, R.id.label5, R.id.label10, R.id.label7};
		String[] pages = {"home", "profile", "recharge", "transactions", "recharge-history", "support"};
		for (int n = 0; n < ids.length; n++) {
			assertTrue(shadowOf(a).clickMenuItem(ids[n]));
			assertEquals(PAGE + pages[n] + ".php" + USER, loaded(a));
		}
	}

	@Test
	public void inviteSharesInvitation() throws Exception {
		Unverifiedclass a = open();
		shadowOf(a).clickMenuItem(R.id.label6);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Invitation", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("register.php?deviceId=imei9"));
	}

	@Test
	public void offerLinkShowsStartNowAndPlainLinkKeepsIt() throws Exception {
		Unverifiedclass a = open();
		WebViewClient c = shadowOf(a.web).getWebViewClient();
		View b = a.findViewById(R.id.startnowbutton);
		assertEquals(View.INVISIBLE, b.getVisibility());
		c.shouldOverrideUrlLoading(a.web, PAGE + "offer-details.php?id=3&redirectURL=market://details?id=x");
		assertEquals(View.VISIBLE, b.getVisibility());
		// A plain link is loaded into the WebView and leaves the button visible.
		c.shouldOverrideUrlLoading(a.web, PAGE + "support.php?id=7");
		assertEquals(PAGE + "support.php?id=7", loaded(a));
		b.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("market://details?id=x", open.getDataString());
	}

	@Test
	public void backHidesStartNowGoesHomeThenEnds() throws Exception {
		Unverifiedclass a = open();
		View b = a.findViewById(R.id.startnowbutton);
		b.setVisibility(View.VISIBLE);
		shadowOf(a.web).setCanGoBack(true);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With the button shown and history available, the first back press hides the button and
		// loads home instead of going back.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.INVISIBLE, b.getVisibility());
		assertEquals(PAGE + "home.php" + USER, loaded(a));
		// A second press on the same screen exits with status 1.
		assertExits(() -> a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}

	@Test
	public void exitEndsAndRefreshReloads() throws Exception {
		Unverifiedclass a = open();
		shadowOf(a).clickMenuItem(R.id.label21);
		// Refresh reloads through a javascript: URL loaded into the WebView.
		assertEquals("javascript:window.location.reload( true )", loaded(a));
		assertExits(() -> shadowOf(a).clickMenuItem(R.id.label11));
	}

	@Test
	public void loadingDialogFollowsPage() throws Exception {
		Unverifiedclass a = open();
		WebViewClient c = shadowOf(a.web).getWebViewClient();
		// onPageFinished hides the dialog, and a new onPageStarted shows it again.
		c.onPageFinished(a.web, PAGE);
		assertFalse(a.progressDialog.isShowing());
		c.onPageStarted(a.web, PAGE, null);
		assertTrue(a.progressDialog.isShowing());
	}

	@Test
	public void failedPageOpensErrorHandlerWhoseRetryReopens() throws Exception {
		Unverifiedclass a = open();
		// This failing URL is what ErrorHandler puts at the front of its message.
		shadowOf(a.web).getWebViewClient().onReceivedError(a.web, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE + "profile.php" + USER);
		assertTrue(a.isFinishing());
		ErrorHandler h = Robolectric.buildActivity(ErrorHandler.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) h.findViewById(R.id.errortext)).getText().toString().contains(PAGE + "profile.php" + USER));
		h.findViewById(R.id.retrybutton).performClick();
		Intent retry = shadowOf(h).getNextStartedActivity();
		assertEquals(Unverifiedclass.class.getName(), retry.getComponent().getClassName());
		// Retry carries the original extras (7, s4lt, dev1), not the phone's imei9.
		assertEquals("7", retry.getStringExtra("resultvalue1"));
		assertEquals("s4lt", retry.getStringExtra("resultvalue2"));
		assertEquals("dev1", retry.getStringExtra("resultvalue3"));
		assertTrue(h.isFinishing());
	}
}
