/*
 * Shows the plain files in the local update projects directory as children of this tree node,
 * newest first, and keeps that list current by polling. The constructor shows a placeholder child,
 * then passes this node as a Runnable to ThreadUtils.execute. Each pass of run compares the
 * directory's modification time with the last one seen. When it differs, run rebuilds the children
 * on the Swing event thread and reports the change through the shared model.
 */
package com.lanlarex.supporter.jrget.treeview;

import com.lanlarex.janoslib.utils.ThreadUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.Notification;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.snapshot.DefaultMutableTreeNode2;

import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class LocalUpdateProjectsTreeNode extends DefaultMutableTreeNode2
            implements Runnable{

    /**
     * Placeholder child shown until the first rebuild; removeAllChildren clears it.
     */
    private final DefaultMutableTreeNode _loadingTreeNode
        = new DefaultMutableTreeNode2 ("Loading...");

    private final DefaultTreeModel _model;

    private final File _updateProjectsDirectory;

    /**
     * Zero means no pass has run yet, so the first poll of an existing directory always differs
     * and builds the list.
     */
    private long _lastModifiedTime = 0;

    private ArrayList<LocalUpdateProjectTreeNode> _updateProjectNodes
        = new ArrayList<LocalUpdateProjectTreeNode>();

  //--------------------------------------------------------------------
  public LocalUpdateProjectsTreeNode (
        DefaultTreeModel model){
  //--------------------------------------------------------------------
    //
    // CTOR
    //

    super ("Local Update Projects");

    // Added before polling begins so the tree has a visible child while the first listing is
    // pending.
    add(_loadingTreeNode);

    _model = model;

    _updateProjectsDirectory = new File (Constants.UPDATE_PROJECTS_DIRECTORY);

    ThreadUtils.execute(this, getClass().getName());
  }

  //--------------------------------------------------------------------
  @Override
  public void run() {
  //--------------------------------------------------------------------
    //
    // check if need updating
    //


      while ( true){

        try {

            // Only a change in the directory's own timestamp triggers a rebuild, which avoids
            // rebuilding the tree every five seconds when nothing changed.
            if (_lastModifiedTime != _updateProjectsDirectory.lastModified() ){

        // Stored before listing, so a pass that throws is not retried until the directory's
        // timestamp changes again.
        _lastModifiedTime = _updateProjectsDirectory.lastModified();

        File [] files = _updateProjectsDirectory.listFiles();

        ArrayList<File> filesList = new ArrayList<File>();

        if (0 < files.length){

            for (File file: files){

                // Subdirectories are skipped; only regular files become project nodes.
                if (file.isFile())
                    filesList.add (file);
            }

            // The comparison is negated so larger timestamps sort first, e.g. files modified at
            // 100 and 200 are listed as 200, then 100.
            filesList.sort ((o1, o2) ->
                    -Long.valueOf(o1.lastModified()).compareTo(
                                Long.valueOf(o2.lastModified())));

            // Swing tree nodes are changed only on the event thread; invokeAndWait blocks until
            // the rebuild is done, so the next poll never overlaps it.
            SwingUtilities.invokeAndWait (() -> {
            removeAllChildren();

            for (File file: filesList){

                LocalUpdateProjectTreeNode treeNode = new LocalUpdateProjectTreeNode(file);

                add (treeNode);
            }

            // Tells views bound to the model that this node's whole subtree was replaced.
            _model.nodeStructureChanged (this);
            });
        }
        else{

            SwingUtilities.invokeAndWait (() -> {
            removeAllChildren();

            add (new DefaultMutableTreeNode2 ("No local Update Projects found"));

            _model.nodeStructureChanged (this);
            });
        }
      }} catch (Exception ex){


        // Any failure, including one thrown by invokeAndWait, is reported as a notification and
        // the loop keeps running.
        NotificationCollection.addNotification (
                "Unable to process local Update Projects Directory", Notification.ERROR);

      }

        try {

            // Sets the polling interval to five seconds; an interrupt is swallowed, so the loop
            // does not end.
            Thread.sleep (5000);

        } catch (InterruptedException ex){};

      }
  }
}
