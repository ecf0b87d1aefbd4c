package com.norvonix.yahei.testutil;

import com.norvonix.yahei.server.SchoolServer;
import com.norvonix.yahei.server.Store;

import org.junit.rules.ExternalResource;

/**
 * Starts the school's server replacement in-process, with freshly seeded data, before the tests it
 * guards and stops it after: {@code @Rule public ServerRule server = new ServerRule();}
 */
public class ServerRule extends ExternalResource {
	private SchoolServer server;

	@Override
	protected void before() throws Exception {
		server = SchoolServer.start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Stops the server early, as when the network goes away. */
	public void stop() {
		server.stop();
	}

	/** The running server's data, to check what it stored. */
	public Store store() {
		return server.store;
	}
}
