package com.lanlarex.websocket;

import org.json.JSONObject;

/**
 * Event entry representing a received WebSocket client message.
 */
public class WebSocketClientMessageReceivedEvent extends WebSocketClientEvent
{
  private final JSONObject _jsonMessage;

  /**
   * Constructor.
   * @param client the client associated with the message
   * @param jsonMessage the message data
   */
  public WebSocketClientMessageReceivedEvent(WebSocketClient client, JSONObject jsonMessage)
  {
    super(client);
    // Kept as given, without copying; null is accepted.
    _jsonMessage = jsonMessage;
  }

  /**
   * Get the message data.
   * @return the message data
   */
  public JSONObject getJsonMessage()
  {
    // Changes made to the returned object alter this event's message.
    return _jsonMessage;
  }
}
