/*
 * Callback run on its own thread each time a shell prompt is matched.
 */
package com.lanlarex.websocket;

public interface ConsoleSessionPromptListener {
	public void onPrompt(ConsoleSessionEvent event);
}
