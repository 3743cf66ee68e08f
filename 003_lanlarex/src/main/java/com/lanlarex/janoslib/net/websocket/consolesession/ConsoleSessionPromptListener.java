/*
 * Callback ConsoleSession fires whenever its buffered output ends with a shell prompt.
 */
package com.lanlarex.janoslib.net.websocket.consolesession;

public interface ConsoleSessionPromptListener {
    void onPrompt(ConsoleSessionEvent event);
}
