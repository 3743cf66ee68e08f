/*
 * Callbacks for JniorInfo entries added to, removed from or updated in JniorCollection.
 */
package com.lanlarex.beacon;

public interface JniorCollectionListener {

    public void jniorAdded(JniorInfo jniorInfo);

    public void jniorRemoved(JniorInfo jniorInfo);

    public void jniorUpdated(JniorInfo jniorInfo);
}
