/*
 * Abstract base joining TreeModelSupport with Swing's TreeModel interface, left for subclasses to
 * complete.
 */
package com.lanlarex.supporter;

import javax.swing.tree.TreeModel;

public abstract class AbstractTreeModel
      extends TreeModelSupport
      implements TreeModel
{
}
