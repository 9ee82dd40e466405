package com.quatavio.custom.integration.http;

import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;

/**
 * A Jetty 6 server on port {@value #PORT} (the port the HTTP tests post to), serving the given handler.
 */
public class MockServer {

	public static final int PORT = 9999;

	/**
	 * start fails if the port is still bound, for example by a server an earlier test did not
	 * stop.
	 */
	private final Server server = new Server(PORT);

	public MockServer(Handler handler) {
		server.setHandler(handler);
		try {
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException("Could not start Jetty on port " + PORT, e);
		}
	}

	public void stop() throws Exception {
		server.stop();
	}
}
