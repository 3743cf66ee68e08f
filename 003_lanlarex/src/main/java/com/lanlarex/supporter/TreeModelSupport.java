package com.lanlarex.supporter;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;

/**
 * Base for tree models: keeps the TreeModelListeners that a TreeModel adds and removes.
 */
public class TreeModelSupport
{
    protected final ArrayList<TreeModelListener> _treeModelListeners = new ArrayList<>();

    public void addTreeModelListener(TreeModelListener listener)
    {
        _treeModelListeners.add(listener);
    }

    public void removeTreeModelListener(TreeModelListener listener)
    {
        _treeModelListeners.remove(listener);
    }
}
