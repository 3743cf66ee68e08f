/*
 * Changes setSelectionPaths from replacing the selection to toggling each given path. Passing the
 * same path twice deselects it, and paths not in the array keep their state.
 */
package com.lanlarex.supporter.jrget;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MyTreeSelectionModel extends DefaultTreeSelectionModel implements TreeSelectionModel
{
	@Override
	public void setSelectionPaths(TreePath[] paths)
	{
		// The array must not be null. Its paths are handled one at a time, in order.
		for (TreePath treePath : paths)
		{
			if (!super.isPathSelected(treePath))
			{
				addSelectionPath(treePath);
			}
			else
			{
				super.removeSelectionPath(treePath);
			}

		}
	}
}
