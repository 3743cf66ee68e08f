/*
 * Callbacks ConsoleSession fires once, on the first detected prompt, and on each stdout chunk
 * containing "login failed".
 */
package com.lanlarex.janoslib.net.websocket.consolesession;

public interface ConsoleSessionAuthenticationListener {
    void onAuthenticationSuccess(ConsoleSessionAuthenticationEvent event);

    void onAuthenticationFailed(ConsoleSessionAuthenticationEvent event);
}
