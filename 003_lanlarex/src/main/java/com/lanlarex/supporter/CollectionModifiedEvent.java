/*
 * Event that carries only its source, handed to each CollectionModifiedListener callback.
 */
package com.lanlarex.supporter;

import java.util.EventObject;

public class CollectionModifiedEvent
    extends EventObject
{
    public CollectionModifiedEvent(Object source)
    {
        super(source);
    }
}
