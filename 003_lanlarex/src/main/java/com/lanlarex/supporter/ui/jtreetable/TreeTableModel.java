/*
 * Adds column metadata and per-node cell reads and writes to TreeModel, so one model can drive
 * both the tree and its columns.
 */
package com.lanlarex.supporter.ui.jtreetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {

	int getColumnCount();

	String getColumnName(int column);

	public Class<?> getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object aValue, Object node, int column);
}
