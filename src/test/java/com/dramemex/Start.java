/*
 * Runs the whole start-up path as a test and prints what the user would see, asserting nothing. It
 * launches MainActivity with a fixed device id and feeds the intent it starts into
 * Unverifiedclass. It then prints that screen's title, loaded page, menu titles and invitation
 * text.
 */
package com.dramemex;

import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Starts the app as the launcher does, against the stand-in server, and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		HttpServer server = AppServer.start();
		UnverifiedclassTest.phone("356938035643809");
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		UnverifiedclassTest.settle();
		// Building from the launcher's own intent reproduces a real launch, and the following
		// settle lets the invitation fetch finish before invitationText is printed.
		Unverifiedclass main = Robolectric.buildActivity(Unverifiedclass.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		UnverifiedclassTest.settle();
		System.out.println("Title: " + main.getActionBar().getTitle());
		System.out.println("Page: " + main.web.getUrl());
		RoboMenu menu = new RoboMenu(main);
		// Called directly so the RoboMenu is filled and its item titles can be listed.
		main.onCreateOptionsMenu(menu);
		for (int n = 0; n < menu.size(); n++)
			System.out.println("Menu: " + menu.getItem(n).getTitle());
		System.out.println("Invitation: " + main.invitationText);
		server.stop(0);
	}
}
