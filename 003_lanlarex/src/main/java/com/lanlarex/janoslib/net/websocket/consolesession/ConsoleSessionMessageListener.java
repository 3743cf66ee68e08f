/*
 * Callback for console stdout chunks that are not login, password or login failure lines.
 */
package com.lanlarex.janoslib.net.websocket.consolesession;

public interface ConsoleSessionMessageListener {
    void onMessage(ConsoleSessionMessageEvent event);
}
