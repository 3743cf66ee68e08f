/*
 * Gives empty bodies to the item-added, item-removed, cleared and modified callbacks, so a
 * subclass overrides only the notifications it cares about.
 */
package com.lanlarex.supporter.ui;

import com.lanlarex.supporter.CollectionModifiedEvent;
import com.lanlarex.supporter.CollectionModifiedListener;

public class CollectionModifiedAdapter implements CollectionModifiedListener {
    @Override
    public void itemAdded(CollectionModifiedEvent e, Object item) {

    }

    @Override
    public void itemRemoved(CollectionModifiedEvent e, Object item) {

    }

    @Override
    public void collectionCleared(CollectionModifiedEvent e) {

    }

    @Override
    public void collectionModified(CollectionModifiedEvent e) {

    }
}
