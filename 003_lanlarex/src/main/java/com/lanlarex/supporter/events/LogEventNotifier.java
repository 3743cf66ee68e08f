/*
 * Hands notifyListeners a callback that passes the event to logEvent on each listener it is given.
 */
package com.lanlarex.supporter.events;

import com.lanlarex.janoslib.EventListenerNotifier;

public class LogEventNotifier
    extends EventListenerNotifier<LogEventListener>
{
   public void fireLogEvent(LogEvent eventObject)
   {
      notifyListeners(listener -> listener.logEvent(eventObject));
   }
}
