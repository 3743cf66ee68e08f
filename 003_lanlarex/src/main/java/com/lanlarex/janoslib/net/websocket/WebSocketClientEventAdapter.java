/*
 * Listener whose four callbacks all do nothing, so a subclass can override only the WebSocket
 * client events it cares about and ignore the rest.
 */
package com.lanlarex.janoslib.net.websocket;

public class WebSocketClientEventAdapter implements WebSocketClientEventListener
{
    @Override
    public void onOpen(WebSocketClientEvent event)
    {

    }

    @Override
    public void onClose(WebSocketClientEvent event)
    {

    }

    @Override
    public void onError(WebSocketClientErrorEvent event)
    {

    }

    @Override
    public void onMonitorUpdate(WebSocketClientMessageReceivedEvent event)
    {

    }
}
