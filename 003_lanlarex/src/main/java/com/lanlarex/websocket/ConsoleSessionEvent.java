/*
 * Base event for console sessions; getConsoleSession casts the event source back to the session
 * that fired it.
 */
package com.lanlarex.websocket;

import java.util.EventObject;

public class ConsoleSessionEvent extends EventObject {
	public ConsoleSessionEvent(ConsoleSession source) {
		super(source);
	}

	public ConsoleSession getConsoleSession() {
		return (ConsoleSession)getSource();
	}
}
