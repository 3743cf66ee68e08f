/*
 * Fills a tree node with the official releases delivered by OfficialReleasesJson. The constructor
 * shows a placeholder, registers this node as a listener and then calls fetch.
 * releasesDownloadedEvent later replaces the placeholder with one node per application, each
 * holding VersionInfoTreeNode children. The callback holds the model's monitor while it edits the
 * tree and ends every path with nodeStructureChanged.
 */
package com.lanlarex.supporter.jrget.treeview;

import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.jrget.jniordotcom.OfficialReleasesJson;
import com.lanlarex.supporter.jrget.jniordotcom.ReleasesDownloadedEvent;
import com.lanlarex.supporter.jrget.jniordotcom.ReleasesDownloadedEventListener;
import com.lanlarex.supporter.snapshot.DefaultMutableTreeNode2;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialUpdatePackagesTreeNode extends DefaultMutableTreeNode2
            implements ReleasesDownloadedEventListener {

    private final DefaultMutableTreeNode _loadingTreeNode
        = new DefaultMutableTreeNode2 ("Loading...");

    private final DefaultTreeModel _model;

  //--------------------------------------------------------------------
  public OfficialUpdatePackagesTreeNode (
        DefaultTreeModel model){
  //--------------------------------------------------------------------
    //
    // CTOR
    //

    super ("Official Updates from jnior.com");

       _model = model;

        add(_loadingTreeNode);

        OfficialReleasesJson releasesJson
            = new OfficialReleasesJson();

        // Registered before fetch so a result that fetch delivers still reaches this node.
        releasesJson.addReleaseDownloadListener (this);

        releasesJson.fetch();
  }

  //--------------------------------------------------------------------
  @Override
  public void releasesDownloadedEvent(
           ReleasesDownloadedEvent releasesDownloadedEvent) {
  //--------------------------------------------------------------------
    //
    // process the available updates
    //

    synchronized ( _model) {

      try {

        System.out.println ("process available updates");

        // The placeholder goes first so the error node or the application nodes take its place.
        remove (_loadingTreeNode);

        JSONObject releasesJson = releasesDownloadedEvent.getReleasesJson();

        // A null JSON object marks a failed download: one error child is shown, an error
        // notification is raised, and no applications are listed.
        if ( null == releasesJson){

            add (new DefaultMutableTreeNode2("Error downloading Available Updates from jnior.com"));

            NotificationCollection.addError (
                    "Error downloading Available Updates from jnior.com");

            _model.nodeStructureChanged (this);

            return;
        }

        JSONArray appNamesJsonArray = releasesJson.getJSONArray ("app_names");

        JSONObject availableDownloadsJson = releasesJson.getJSONObject ("downloads");

        // Applications are added in the order of the "app_names" array, each looked up by name
        // under "downloads".
        for (int i=0; i < appNamesJsonArray.length(); i++){

            String appName = appNamesJsonArray.getString (i);

            JSONObject appJson = availableDownloadsJson.getJSONObject(appName);

            AvailableApplicationJson availableApplciationJson = new AvailableApplicationJson(appJson);

            DefaultMutableTreeNode applicationTreeNode = new DefaultMutableTreeNode2 (availableApplciationJson);

            add (applicationTreeNode);

            JSONArray versionsJsonArray = appJson.getJSONArray("versions");

            for (int j=0; j < versionsJsonArray.length(); j++){

                // The first entry of each application's "versions" array is treated as the latest
                // release.
                boolean latestVersion = 0 == j;

                JSONObject versionJson = versionsJsonArray.getJSONObject(j);

                // The local path is built by appending the release's file name to the update
                // projects directory string.
                String localFilename = Constants.UPDATE_PROJECTS_DIRECTORY + versionJson.getString("filename");

                File localFile = new File(localFilename);

                // Older releases appear only when already downloaded. For example, with versions
                // 2.1, 2.0 and 1.9 and only 1.9 on disk, the nodes are 2.1 (latest) and 1.9.
                if ( ! latestVersion && ! localFile.exists()) continue;

                VersionInfoTreeNode appVersionTreeNode = new VersionInfoTreeNode(
                        versionJson,
                        latestVersion,
                        localFile);

                applicationTreeNode.add (appVersionTreeNode);
            }
        }

        _model.nodeStructureChanged (this);

        System.out.println ("done processing available updates");

    } catch ( Exception ex){

        NotificationCollection.addError (
                "Error enumerating Available Updates from jnior.com");

        // Application nodes added before the failure stay in place, so the error child follows any
        // partial list.
        add (new DefaultMutableTreeNode2 (
                "Error enumerating Available Updates from jnior.com"));

        ex.printStackTrace();

        // Checked because the failure may come before the placeholder was removed; removing it
        // only when this node is its parent keeps a second remove from acting on a node that is no
        // longer a child.
        if ( _loadingTreeNode.getParent() == this){

            remove (_loadingTreeNode);
        }

        _model.nodeStructureChanged (this);

    }

    }//synchronized ( _model)

  }
}
