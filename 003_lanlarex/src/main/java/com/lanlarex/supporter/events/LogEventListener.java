/*
 * Callback interface that receives each fired LogEvent.
 */
package com.lanlarex.supporter.events;

import java.util.EventListener;

public interface LogEventListener extends EventListener
{
   public void logEvent(LogEvent evt);
}
