/*
 * Callback contract for collection changes: the add and remove callbacks also receive the affected
 * item, while clear and general modification receive only the event.
 */
package com.lanlarex.supporter;

public interface CollectionModifiedListener
{
    public void itemAdded(CollectionModifiedEvent event, Object item);
    public void itemRemoved(CollectionModifiedEvent event, Object item);
    public void collectionCleared(CollectionModifiedEvent event);
    public void collectionModified(CollectionModifiedEvent event);
}
