/*
 * A tree-table node whose user object is either one String or a String array. It is a leaf only
 * while it has no children.
 */
package com.lanlarex.supporter.jrget.models;

import com.lanlarex.supporter.ui.jtreetable.AbstractTreeTableNode;

public class DefaultTreeTableNode extends AbstractTreeTableNode
{
	public DefaultTreeTableNode(final Object o)
	{
		super(o);
	}

	public DefaultTreeTableNode(final String[] o)
	{
		super(o);
	}

	@Override
	public boolean isLeaf()
	{
		return 0 == super.getChildCount();
	}

	@Override
	public Object getValueAt(final Object node, final int column)
	{
		System.out.println("node = " + node);

		// A String fills only column 0. Any other user object type gives "" in every column.
		if (userObject instanceof String)
		{
			if (0 == column)
			{
				return userObject;
			}
		}
		else if (userObject instanceof String[])
		{
			String[] stringArray = (String[])userObject;
			// Array elements map to columns by index. With {"a","b"}, column 1 gives "b" and
			// column 2 gives "".
			if (column < stringArray.length)
			{
				return stringArray[column];
			}
		}

		return "";
	}
}
