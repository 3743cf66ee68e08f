/*
 * Callbacks that the client runs on its reader thread when an Authenticated or Error message
 * arrives.
 */
package com.lanlarex.janoslib.net.websocket;

public interface WebSocketClientAuthenticationListener
{
    public void onAuthenticationSuccess(WebSocketClientAuthenticationEvent event);
    public void onAuthenticationFailed(WebSocketClientAuthenticationEvent event);    
}
