/*
 * Wraps one release's JSON entry as a tree node whose label shows its version and date, marked
 * when it is the latest release. It also gives the download URL and file name from the JSON, plus
 * the matching local file path.
 */
package com.lanlarex.supporter.jrget.treeview;

import com.lanlarex.supporter.snapshot.DefaultMutableTreeNode2;

import java.io.File;

import org.json.JSONObject;

public class VersionInfoTreeNode extends DefaultMutableTreeNode2 {

  private final boolean _isLatestVersion;

  private final File _localFile;

  //--------------------------------------------------------------------
  public VersionInfoTreeNode (
          JSONObject versionInfoJson,
          boolean isLatestVersion,
          File localFile) {
  //--------------------------------------------------------------------
    //
    // CTOR
    //

    super.setUserObject(versionInfoJson);

    _isLatestVersion = isLatestVersion;

    boolean exists = null != localFile && localFile.exists();

    _localFile = localFile;
  }

  //--------------------------------------------------------------------
  @Override
  public String toString(){
  //--------------------------------------------------------------------

    JSONObject versionInfoJson = (JSONObject) getUserObject();

    // For example, a latest release with version "2.1" and date "D" displays as "latest version:
    // 2.1 - D".
    return String.format("%s%s - %s",
              _isLatestVersion ? "latest version: " : "",
              versionInfoJson.getString("version"),
              versionInfoJson.getString("date"));
  }

  public boolean isLatestVersion(){return _isLatestVersion;}

  /**
   * The file is checked when this is called, not at construction, so a download finished later is
   * reported.
   */
  public boolean isLocalFileFound(){return _localFile.exists();}

  /**
   * Reads the key each call; org.json throws JSONException if "url" is missing.
   */
  public String getUrl(){
      JSONObject versionInfoJson = (JSONObject) getUserObject();
      return versionInfoJson.getString("url");
  }
  public String getFilename(){
      JSONObject versionInfoJson = (JSONObject) getUserObject();
      return versionInfoJson.getString("filename");
  }
  /**
   * Returns the path given at construction, for OfficialUpdatePackagesTreeNode the projects
   * directory plus the release file name.
   */
  public String getLocalFilename(){
      return _localFile.getPath();
  }
}
