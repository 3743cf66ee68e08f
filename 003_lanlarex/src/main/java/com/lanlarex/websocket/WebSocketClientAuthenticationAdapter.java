/*
 * Implements both authentication callbacks as empty methods, so a subclass overrides only the
 * outcome it handles.
 */
package com.lanlarex.websocket;

public class WebSocketClientAuthenticationAdapter implements WebSocketClientAuthenticationListener {

    @Override
    public void onAuthenticationSuccess(WebSocketClientAuthenticationSuccessEvent e) {
    }

    @Override
    public void onAuthenticationFailed(WebSocketClientAuthenticationFailedEvent e) {
    }

}
