package com.lanlarex.websocket;

/**
 * Message listener interface for WebSocket client responses.
 */
public interface WebSocketClientMessageListener
{
  /**
   * Called when the client receives a message.
   * @param evt the event containing the message
   */
  void onMessage(WebSocketClientMessageReceivedEvent evt);
}
