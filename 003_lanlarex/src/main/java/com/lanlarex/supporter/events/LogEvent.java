/*
 * Carries one piece of log text together with the object that produced it.
 */
package com.lanlarex.supporter.events;

import java.util.EventObject;

public class LogEvent
    extends EventObject
{
   private final String _text;

   public LogEvent(Object source, String text)
   {
      super(source);
      _text = text;
   }
   
   public String getText()
   {
      return _text;
   }
}
