/*
 * Builds a tree whose root holds two branches, official updates then local update projects, each
 * given this model so it can report its own changes.
 */
package com.lanlarex.supporter.jrget.treeview;

import com.lanlarex.supporter.snapshot.DefaultMutableTreeNode2;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class UpdatesModel extends DefaultTreeModel{

  public UpdatesModel( ){

      super ( new DefaultMutableTreeNode2 ("root"));

	DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)getRoot();

	rootNode.add(new OfficialUpdatePackagesTreeNode(this));

    rootNode.add(new LocalUpdateProjectsTreeNode(this));
  }
}
