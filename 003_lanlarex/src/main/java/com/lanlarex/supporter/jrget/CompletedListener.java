/*
 * Callback for being told some work has completed, via a plain EventObject.
 */
package com.lanlarex.supporter.jrget;

import java.util.EventListener;
import java.util.EventObject;

public interface CompletedListener extends EventListener
{
   public void completed(EventObject eo);
}
