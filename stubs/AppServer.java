// Stand-in for the app's server, www.app-service.example, which can't be had here.
// It answers the two calls the app makes itself: POST /login.php?deviceId=X gives
// "userId///salt///X", a user id per device and a random salt kept for that user;
// POST /invite.php?deviceId=X gives an invitation text carrying X.
// Tests start it on port 80; stubs/hosts points the server's name at 127.0.0.1.
package com.dramemex;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
	public static HttpServer start() throws Exception {
		final Map<String, String> users = new HashMap<>();
		final SecureRandom random = new SecureRandom();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath(), query = x.getRequestURI().getQuery();
			String deviceId = query == null ? "" : query.replaceFirst("^deviceId=", "");
			String body;
			if (path.equals("/login.php")) {
				synchronized (users) {
					body = users.computeIfAbsent(deviceId, d -> (users.size() + 1) + "///" + Long.toHexString(random.nextLong()))
							+ "///" + deviceId;
				}
			} else if (path.equals("/invite.php")) {
				body = "Join me on Prepaid Rewards and earn free recharges: "
						+ "http://www.app-service.example/register.php?deviceId=" + deviceId;
			} else {
				body = "Not found";
			}
			byte[] bytes = body.getBytes("UTF-8");
			x.sendResponseHeaders(body.equals("Not found") ? 404 : 200, bytes.length);
			x.getResponseBody().write(bytes);
			x.close();
		});
		server.start();
		return server;
	}
}
