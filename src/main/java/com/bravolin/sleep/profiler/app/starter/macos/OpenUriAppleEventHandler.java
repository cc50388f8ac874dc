package com.bravolin.sleep.profiler.app.starter.macos;

import java.net.URI;

/**
 * Handle any incoming uri's
 */
public interface OpenUriAppleEventHandler {
	/**
	 * Called once for each incoming URI, already parsed into a java.net.URI.
	 */
	void handleURI(URI uri);
}
