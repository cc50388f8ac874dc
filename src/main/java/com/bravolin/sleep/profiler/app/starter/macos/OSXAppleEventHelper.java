package com.bravolin.sleep.profiler.app.starter.macos;

import java.awt.Desktop;

/**
 * On macOS a link opened in the browser reaches the running program as an open-URI event rather
 * than as an argument.
 */
public class OSXAppleEventHelper {

	/**
	 * Registers the handler with the desktop, which hands it the URI of every open-URI event.
	 * Throws UnsupportedOperationException where the platform has no such events.
	 */
	public static void setOpenURIAppleEventHandler(final OpenUriAppleEventHandler handler) {
		Desktop.getDesktop().setOpenURIHandler(event -> handler.handleURI(event.getURI()));
	}
}
