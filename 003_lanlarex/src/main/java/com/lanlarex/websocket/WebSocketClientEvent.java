package com.lanlarex.websocket;

import java.util.EventObject;

/**
 * Event entry for WebSocket client events.  Base class
 * of all WebSocket client events.
 */
public class WebSocketClientEvent extends EventObject
{
  /**
   * Constructor.
   * @param client the client for this event
   */
  public WebSocketClientEvent(WebSocketClient client)
  {
    // A null client makes EventObject throw IllegalArgumentException.
    super(client);
  }

  /**
   * Get the client associated with this event.
   * @return the WebSocket client.
   */
  public WebSocketClient getClient()
  {
    // Cast always succeeds; the constructor only accepts a WebSocketClient.
    return (WebSocketClient)getSource();
  }
}
