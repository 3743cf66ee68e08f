/*
 * Authentication outcome event with an optional nonce: the one-argument constructor leaves it
 * null, and the client uses it for success, while failure events carry the nonce from the unit's
 * Error message.
 */
package com.lanlarex.janoslib.net.websocket;

public class WebSocketClientAuthenticationEvent extends WebSocketClientEvent
{
    private final String _nonce;
    
    public WebSocketClientAuthenticationEvent(WebSocketClient source)
    {
        this(source, null);
    }
    
    public WebSocketClientAuthenticationEvent(WebSocketClient source, String nonce)
    {
        super(source);
        
        _nonce = nonce;
    }

    public String getNonce()
    {
        return _nonce;
    }    
}
