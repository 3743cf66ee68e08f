/*
 * Keeps listeners of any type and runs a given action on each one, with every method locking on
 * the list itself.
 */
package com.lanlarex.janoslib;

import java.util.ArrayList;
import java.util.function.Consumer;

public class EventListenerNotifier<E> extends ArrayList<E>
{
  public final void addEventListener(final E eventListener) {
    synchronized (this) {
      super.add(eventListener);
    }
  }

  public final void removeEventListener(final E eventListener) {
    synchronized (this) {
      if (super.contains(eventListener))
        super.remove(eventListener);
    }
  }

  public final void notifyListeners(final Consumer<E> action) {
    synchronized (this) {
      // Iterating a copy lets an action add or remove listeners without breaking the loop, since
      // the lock is reentrant for the same thread.
      new ArrayList<>(this).forEach(action);
    }
  }
}
