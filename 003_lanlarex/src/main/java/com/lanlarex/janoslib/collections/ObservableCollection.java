/*
 * An ArrayList that tells registered listeners about changes made through add, both remove
 * overloads and clear. Each change calls a specific callback (itemAdded, itemRemoved or
 * collectionCleared) and then collectionModified, each time with a new event whose source is this
 * list. Listeners run after the underlying list has changed.
 */
package com.lanlarex.janoslib.collections;

import com.lanlarex.supporter.CollectionModifiedEvent;
import com.lanlarex.supporter.CollectionModifiedListener;

import java.util.ArrayList;

public class ObservableCollection<E> extends ArrayList<E>
{
  /**
   * Kept apart from the elements; registration checks contains first, so a listener appears here
   * at most once.
   */
  private final ArrayList<CollectionModifiedListener>  _collectionListeners = new ArrayList<CollectionModifiedListener>();

  public void addCollectionListener(final CollectionModifiedListener collectionListener) {
    // Registering the same listener twice does nothing; a new listener is replayed each existing
    // item as an add, so a list of three items gives it three itemAdded and collectionModified
    // pairs.
    if (!_collectionListeners.contains(collectionListener)) {
      _collectionListeners.add(collectionListener);
      if (!super.isEmpty()) {
        E item;
        for (int i = 0; i < super.size(); i++) {
          item = super.get(i);
          final CollectionModifiedEvent collectionModifiedEvent = new CollectionModifiedEvent(this);
          collectionListener.itemAdded(collectionModifiedEvent, item);
          collectionListener.collectionModified(collectionModifiedEvent);
        }
      }
    }
  }

  @Override
  public boolean add(final E item) {
    // Notification happens after the element is stored, so listeners already see it in the list.
    final boolean b = super.add(item);
    final CollectionModifiedEvent collectionModifiedEvent = new CollectionModifiedEvent(this);
    for (final CollectionModifiedListener collectionModifiedListener : _collectionListeners) {
      collectionModifiedListener.itemAdded(collectionModifiedEvent, item);
      collectionModifiedListener.collectionModified(collectionModifiedEvent);
    }
    return b;
  }

  @Override
  public E remove(final int index) {
    // An index out of range throws here, before any listener is called.
    final E item = super.remove(index);
    final CollectionModifiedEvent collectionModifiedEvent = new CollectionModifiedEvent(this);
    for (final CollectionModifiedListener collectionModifiedListener : _collectionListeners) {
      collectionModifiedListener.itemRemoved(collectionModifiedEvent, item);
      collectionModifiedListener.collectionModified(collectionModifiedEvent);
    }
    return item;
  }

  @Override
  public boolean remove(final Object item) {
    final boolean b = super.remove(item);
    // Removing an object that is not present fires no events; when it is present, only its first
    // equal element is removed.
    if (!b) { return false; }
    final CollectionModifiedEvent collectionModifiedEvent = new CollectionModifiedEvent(this);
    for (final CollectionModifiedListener collectionModifiedListener : _collectionListeners) {
      collectionModifiedListener.itemRemoved(collectionModifiedEvent, item);
      collectionModifiedListener.collectionModified(collectionModifiedEvent);
    }
    return b;
  }

  @Override
  public void clear() {
    // Events fire even when the list was already empty.
    super.clear();
    final CollectionModifiedEvent collectionModifiedEvent = new CollectionModifiedEvent(this);
    for (final CollectionModifiedListener collectionModifiedListener : _collectionListeners) {
      collectionModifiedListener.collectionCleared(collectionModifiedEvent);
      collectionModifiedListener.collectionModified(collectionModifiedEvent);
    }
  }
}
