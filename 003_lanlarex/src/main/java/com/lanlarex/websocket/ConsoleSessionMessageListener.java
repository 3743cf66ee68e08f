/*
 * Callback interface whose single method receives a ConsoleSessionMessageEvent, so it can be a
 * lambda target.
 */
package com.lanlarex.websocket;

public interface ConsoleSessionMessageListener {
    void onMessage(ConsoleSessionMessageEvent e);
}
