package com.lanlarex.supporter.ui.jtreetable;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Table whose rows are the tree's visible rows, supplied by the adapter model. The tree column is
 * painted and edited by one JTree.
 */
public class JTreeTable extends JTable {
  /** A subclass of JTree. */
  private final TreeTableCellRenderer _tree;

  public JTreeTable(AbstractTreeTableModel treeTableModel) {

    // Create the tree. It will be used as a renderer and editor.
    _tree = new TreeTableCellRenderer(this,treeTableModel);

    // Install a tableModel representing the visible rows in the tree.
    super.setModel(new TreeTableModelAdapter(treeTableModel, _tree));

    // Force the JTable and JTree to share their row selection models.
    TreeTableSelectionModel selectionModel = new TreeTableSelectionModel();
    _tree.setSelectionModel(selectionModel); // For the tree
    // The tree and the table share one selection model, so selecting a row in either view updates
    // the other.
    setSelectionModel(selectionModel.getListSelectionModel()); // For the table

    // Install the tree editor renderer and editor.
    setDefaultRenderer(TreeTableModel.class, _tree);
    setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor(_tree,this));

    // No grid.
    setShowGrid(false);

    // No intercell spacing
    setIntercellSpacing(new Dimension(0, 0));
  }

  /**
   * Answered by the tree renderer rather than by the table's own row lookup.
   */
  public TreePath getClosestPathForLocation(int x, int y) {
    return _tree.getClosestPathForLocation(x, y);
  }

  public void expandPath(TreePath path) {
    _tree.expandPath(path);
  }

  public JTree getTree() {
    return _tree;
  }

  public void setShowRoot(boolean showRoot) {
    _tree.setRootVisible(showRoot);
  }

  public void addTableSelectionListener(ListSelectionListener listener) {
    getSelectionModel().addListSelectionListener(listener);
  }

  public TreePath getSelectionPath() {
    return _tree.getSelectionPath();
  }

  public void setSelectionPath(TreePath path) {
    _tree.setSelectionPath(path);
  }

}
