/*
 * Authentication event for a WebSocketClient with an optional nonce string. The one-argument
 * constructor leaves the nonce null, so getNonce callers must handle null.
 */
package com.lanlarex.websocket;

public class WebSocketClientAuthenticationEvent extends WebSocketClientEvent {
    private final String _nonce;

    public WebSocketClientAuthenticationEvent(WebSocketClient source) {
        this(source, null);
    }
    
    public WebSocketClientAuthenticationEvent(WebSocketClient source, String nonce) {
        super(source);
        
        _nonce = nonce;
    }

    public String getNonce(){
        return _nonce;
    }
}
