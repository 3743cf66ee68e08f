/*
 * Gives empty bodies for the four WebSocketClientEventListener callbacks, so a subclass overrides
 * only the open, close, error or monitor-update handling it needs.
 */
package com.lanlarex.websocket;

public class WebSocketClientEventAdapter implements WebSocketClientEventListener {
    @Override
    public void onOpen(WebSocketClientEvent e) {
    }

    @Override
    public void onClose(WebSocketClientEvent e) {
    }

    @Override
    public void onError(WebSocketClientErrorEvent e) {
    }

    @Override
    public void onMonitorUpdate(WebSocketClientMessageReceivedEvent e) {
    }
}
