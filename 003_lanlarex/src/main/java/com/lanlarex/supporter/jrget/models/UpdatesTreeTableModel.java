/*
 * A read-only tree-table model with the four columns Name, Version, Date and MD5. Its root has an
 * empty label and holds the official-releases node and the local-projects node. Cell values and
 * child queries go to the AbstractTreeTableNode in question. Other objects get "" or 0.
 */
package com.lanlarex.supporter.jrget.models;

import com.lanlarex.supporter.ui.jtreetable.AbstractTreeTableModel;
import com.lanlarex.supporter.ui.jtreetable.AbstractTreeTableNode;
import com.lanlarex.supporter.ui.jtreetable.TreeTableModel;

public class UpdatesTreeTableModel extends AbstractTreeTableModel
{
	/**
	 * ColumnNames and ClassTypes are indexed by the same column number, so the two arrays must
	 * keep the same length and order.
	 */
	protected static String[] ColumnNames = {"Name", "Version", "Date", "MD5"};
	protected static Class[] ClassTypes = new Class[]
	{
		TreeTableModel.class, String.class, String.class, String.class
	};
	
	/**
	 * These initializers run after super(...) and before the rest of the constructor, so both
	 * nodes exist before they are added to the root. Each node's constructor already starts its
	 * background thread with this model.
	 */
	private final DefaultTreeTableNode _jniorDotCom = new OfficialUpdatesNode(this);
	private final DefaultTreeTableNode _localUpdateProjects = new LocalUpdatesNode(this);

	public UpdatesTreeTableModel()
	{
		super(new DefaultTreeTableNode(""));

		((AbstractTreeTableNode)super.getRoot()).add(_jniorDotCom);
		((AbstractTreeTableNode)super.getRoot()).add(_localUpdateProjects);

		// The event is fired once, after both children are attached.
		this.fireTreeStructureChanged(this, null, null, null);
	}

	//<editor-fold defaultstate="collapsed" desc="TableModel">
	@Override
	public int getColumnCount()
	{
		return ColumnNames.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return ColumnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return ClassTypes[column];
	}

	@Override
	public Object getValueAt(final Object node, final int column)
	{
		// A null node gives null, while a node of another type gives "".
		if (null == node)
		{
			return null;
		}

		if (node instanceof AbstractTreeTableNode)
		{
			return ((AbstractTreeTableNode)node).getValueAt(node, column);
		}

		return "";
	}

	@Override
	public boolean isCellEditable(final Object node, final int column)
	{
		// All cells are read-only.
		return false;
	}

	@Override
	public void setValueAt(final Object aValue, final Object node, final int column)
	{
		System.out.println("");
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="TreeTableModel">
	@Override
	public Object getChild(final Object parent, final int index)
	{
		if (parent instanceof AbstractTreeTableNode)
		{
			// The parent node decides what its children are. LocalUpdatesNode builds them from its
			// file list.
			return ((AbstractTreeTableNode)parent).getChildAt(index);
		}

		// A parent that is not a tree-table node gives "" instead of null.
		return "";
	}

	@Override
	public int getChildCount(final Object parent)
	{
		if (parent instanceof AbstractTreeTableNode)
		{
			return ((AbstractTreeTableNode)parent).getChildCount();
		}

		return 0;
	}
	//</editor-fold>
}
