/*
 * Shows a "Loading..." child while a background thread fetches the official releases JSON. The
 * download callback moves to the Swing thread, removes the placeholder and builds one
 * AvailableUpdateNode per application name. Each application gets a ReleaseUpdateNode for each of
 * its first three versions. A null JSON gives an error child and notification. Every path ends by
 * firing one structure change on the model.
 */
package com.lanlarex.supporter.jrget.models;

import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.jrget.jniordotcom.OfficialReleasesJson;
import com.lanlarex.supporter.jrget.jniordotcom.ReleasesDownloadedEvent;
import com.lanlarex.supporter.jrget.jniordotcom.ReleasesDownloadedEventListener;
import com.lanlarex.supporter.snapshot.DefaultMutableTreeNode2;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialUpdatesNode extends DefaultTreeTableNode implements ReleasesDownloadedEventListener
{
    //<editor-fold defaultstate="collapsed" desc="Fields">
    private final UpdatesTreeTableModel _model;
    /**
     * This is the only child until releasesDownloadedEvent runs.
     */
    private final DefaultMutableTreeNode _loadingNode = new DefaultMutableTreeNode("Loading...");
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructor(s)">
    public OfficialUpdatesNode(final UpdatesTreeTableModel model)
    {
        super("Official Updates from releases.example");

        _model = model;

        // It is added before the fetch starts, so the tree has content while the download runs.
        super.add(_loadingNode);

        final OfficialReleasesJson releasesJson = new OfficialReleasesJson();
        // The listener is registered before the fetch thread starts, so the event cannot fire
        // before anyone is listening.
        releasesJson.addReleaseDownloadListener(this);

        // Exceptions thrown by fetch are only logged here and do not reach the tree.
        new Thread(() ->
        {
            try
            {
                releasesJson.fetch();
            }
            catch (Exception ex)
            {
                Logger.getLogger(OfficialUpdatesNode.class.getName()).log(Level.SEVERE, null, ex);
            }
        }).start();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ReleasesDownloadedEventListener">
    @Override
    public void releasesDownloadedEvent(final ReleasesDownloadedEvent releasesDownloadedEvent)
    {
        // Tree changes are deferred to the Swing event thread, whichever thread fired the event.
        SwingUtilities.invokeLater(() ->
        {
            try
            {
                // The placeholder is removed first on every path, including the error paths.
                super.remove(_loadingNode);

                System.out.println("process available updates");

                final JSONObject releasesJson = releasesDownloadedEvent.getReleasesJson();
                
                // See if download was successful
                if (null == releasesJson)
                {
                	add(new DefaultMutableTreeNode2("Error downloading Available Updates from releases.example"));
                	NotificationCollection.addError("Error downloading Available Updates from releases.example");
                	_model.fireTreeStructureChanged(this, null, null, null);
                	return;
                }

                // "app_names" holds keys into the "downloads" object, and each application object
                // has a "versions" array. A missing key throws JSONException, which is caught
                // below.
                final JSONArray appNamesJsonArray = releasesJson.getJSONArray("app_names");

                final JSONObject availableDownloadsJson = releasesJson.getJSONObject("downloads");

                // Iterate through all the available applications
                for (int i = 0; i < appNamesJsonArray.length(); i++)
                {
                    final String appName = appNamesJsonArray.getString(i);

                    final JSONObject appJson = availableDownloadsJson.getJSONObject(appName);

                    final DefaultMutableTreeNode applicationNode = new AvailableUpdateNode(appJson);
                    // The application node is attached before its versions are added, so a later
                    // failure still leaves it in the tree.
                    super.add(applicationNode);

                    // Get the available versions of this application
                    final JSONArray versionsJsonArray = appJson.getJSONArray("versions");

                    // Iterate through at most the first three versions for this application
                    for (int j = 0; j < versionsJsonArray.length() && j < 3; j++)
                    {
                        final boolean latestVersion = 0 == j;

                        // The loop bound stops j at 2, so an application with five versions gets
                        // nodes only for versions 0, 1 and 2.
                        final JSONObject versionJson = versionsJsonArray.getJSONObject(j);

                        final String localFilename = Constants.UPDATE_PROJECTS_DIRECTORY + versionJson.getString("filename");
                        final File localUpdateFile = new File(localFilename);

                        // Each version becomes a leaf under its application, and its columns come
                        // from that version's JSON.
                        applicationNode.add(new ReleaseUpdateNode(versionJson));
                    }
                }

                System.out.println("done processing available updates");

                // A single structure change covers all the nodes added above.
                _model.fireTreeStructureChanged(this, null, null, null);
            }
            catch (Exception ex)
            {
                // Nodes added before the failure stay. Firing the change lets the tree show that
                // partial result.
                NotificationCollection.addError("Error enumerating Available Updates from releases.example");
                ex.printStackTrace();
                _model.fireTreeStructureChanged(this, null, null, null);
            }
        });
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Method(s)">
    @Override
    public TreeNode getChildAt(final int index)
    {
        // Unlike LocalUpdatesNode, the children here are real child nodes, so this lookup goes to
        // the stored list.
        return super.getChildAt(index);
    }

    @Override
    public Object getValueAt(final Object node, final int column)
    {
        // Column 0 shows the node's label from super.toString(). Every other column is blank.
        if (0 == column)
        {
            return super.toString();
        }
        return "";
    }
    //</editor-fold>
}
