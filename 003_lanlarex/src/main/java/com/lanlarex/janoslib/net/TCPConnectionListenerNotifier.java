/*
 * Passes TCP connection events to registered listeners, with one notify method for each listener
 * callback. Registration and every notification lock the same list, so callbacks run one at a time
 * in registration order while the lock is held.
 */
package com.lanlarex.janoslib.net;

import java.util.ArrayList;
import java.util.EventObject;

public class TCPConnectionListenerNotifier
{
  /**
   * No duplicate check is made, so a listener added twice is called twice for each event.
   */
  private final ArrayList<TcpConnectionListener> _connecitonListeners = new ArrayList<TcpConnectionListener>();

  public void addConnectionListener(final TcpConnectionListener listener) {
      synchronized (_connecitonListeners) {
          _connecitonListeners.add(listener);
      }
  }

  public void notifyConnectionAttempt(final EventObject eventObject) {
      synchronized (_connecitonListeners) {
          for (TcpConnectionListener listener : _connecitonListeners) {
              // An exception from a listener ends the loop and reaches the caller, so the
              // listeners after it miss that event.
              listener.connectionAttempt(eventObject);
          }
      }
  }

  public void notifyBytesReceived(final BytesReceivedEvent bytesReceivedEvent) {
      synchronized (_connecitonListeners) {
          for (TcpConnectionListener listener : _connecitonListeners) {
              listener.bytesReceived(bytesReceivedEvent);
          }
      }
  }

  public void notifyConnectionEstablished(final EventObject eventObject) {
      synchronized (_connecitonListeners) {
          for (TcpConnectionListener listener : _connecitonListeners) {
              listener.connectionEstablished(eventObject);
          }
      }
  }

  public void notifyConnectionClosed(final EventObject eventObject) {
      synchronized (_connecitonListeners) {
        for (final TcpConnectionListener listener : _connecitonListeners) {
          listener.connectionClosed(eventObject);
        }
      }
  }
}
