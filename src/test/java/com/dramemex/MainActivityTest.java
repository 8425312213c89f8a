/*
 * Runs MainActivity under Robolectric and checks both outcomes of the login call. With AppServer
 * up, the next started activity is Unverifiedclass carrying the user id, a salt and the phone's
 * device id. With no server, only the toast appears. In both cases the launcher finishes.
 */
package com.dramemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launchOpensMainScreenWithServersValues() throws Exception {
		HttpServer server = AppServer.start();
		try {
			// Set before setup because onCreate reads the device id at once.
			UnverifiedclassTest.phone("imei9");
			MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Lets the background POST and onPostExecute run before the asserts.
			UnverifiedclassTest.settle();
			Intent i = shadowOf(m).getNextStartedActivity();
			assertEquals(Unverifiedclass.class.getName(), i.getComponent().getClassName());
			// AppServer's user map is new for each start, so the first device to log in gets id 1.
			assertEquals("1", i.getStringExtra("resultvalue1"));
			assertFalse(i.getStringExtra("resultvalue2").isEmpty());
			assertEquals("imei9", i.getStringExtra("resultvalue3"));
			assertTrue(m.isFinishing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void noServerShowsToastAndFinishes() throws Exception {
		// No AppServer is started in this test, so the login call has nothing to reach.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		UnverifiedclassTest.settle();
		assertEquals("Could not reach the server", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
		assertTrue(m.isFinishing());
	}
}
