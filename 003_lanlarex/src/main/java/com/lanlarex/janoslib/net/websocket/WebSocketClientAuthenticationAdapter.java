/*
 * Authentication listener with empty handlers, so a subclass overrides only the outcome it needs.
 */
package com.lanlarex.janoslib.net.websocket;

public class WebSocketClientAuthenticationAdapter implements WebSocketClientAuthenticationListener
{
    @Override
    public void onAuthenticationSuccess(WebSocketClientAuthenticationEvent event)
    {
            
    }

    @Override
    public void onAuthenticationFailed(WebSocketClientAuthenticationEvent event)
    {
            
    }   
}
