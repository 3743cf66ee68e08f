package com.lanlarex.websocket;

/**
 * Event listener interface for WebSocket client events.
 */
public interface WebSocketClientEventListener
{
  /**
   * Called when the client produces an event.
   * @param evt the event entry
   */
  void onOpen(WebSocketClientEvent evt);

  /**
   * Called when the client produces an event.
   * @param evt the event entry
   */
  void onClose(WebSocketClientEvent evt);

  /**
   * Called when the client produces an event.
   * @param evt the event entry
   */
  void onError(WebSocketClientErrorEvent evt);

  /**
   * Called when the client produces an event.
   * @param evt the event entry
   */
  void onMonitorUpdate(WebSocketClientMessageReceivedEvent evt);
}
