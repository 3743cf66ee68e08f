/*
 * Callbacks for a TCP connection's attempt, establishment, closing and received bytes, which
 * TCPConnectionListenerNotifier sends to each listener.
 */
package com.lanlarex.janoslib.net;

import java.util.EventObject;

public interface TcpConnectionListener
{
  public void connectionAttempt(final EventObject eventObject);
  public void connectionEstablished(final EventObject eventObject);
  public void connectionClosed(final EventObject eventObject);
  public void bytesReceived(final BytesReceivedEvent evt);
}
