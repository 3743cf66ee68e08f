/*
 * Keeps content-addressed copies in a shared "cache" directory under the backup root, named by the
 * listing's md5 plus the original extension, so identical content from any path is stored once.
 * isFileNeeded only checks whether that file exists and, when it does, adds to the inherited
 * saved-download totals.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.supporter.Constants;

import java.io.File;

import org.json.JSONObject;

public class CacheDownloadLogic extends DownloadLogic {

  public CacheDownloadLogic(JSONObject fileJson) {
    super(fileJson);
  }

  @Override
  public String getLocalPath() {
    // For "/flash/www/app.js" with md5 "ab12" the parent is "/flash/www" and the name is "app.js",
    // giving the cache directory joined with "ab12.js"; a path with no slash makes substring
    // throw.
    String fileParentDirectory = _filepath.substring(0, _filepath.lastIndexOf("/"));
    String filename = _filepath.substring(fileParentDirectory.length() + 1);
    String fileExtension = PathUtils.getFileExtension(filename);
    return PathUtils.combine(getStorageDirectory(), String.format("%s.%s", _fileJson.getString("md5"), fileExtension));
  }

  @Override
  public boolean isFileNeeded() {
    // Each call that finds the file adds one to the count and the listing length to the size, so
    // calling it twice for one entry counts it twice.
    boolean isNeeded = !new File(getLocalPath()).exists();
    if (isNeeded)
      DownloadLogicFactory.LOGGER.info(String.format("backup cache needs %s", _filepath));
    else {
      _savedDownloadCount++;
      int fileLength = _fileJson.getInt("length");
      _savedDownloadSize += fileLength;
    }
    return isNeeded;
  }

  @Override
  public String whyNotNeeded() {
    return String.format("%s exists in the backup cache", _filepath);
  }

  @Override
  public File saveFileAs(byte[] fileContentBytes) {
    try {
      String localPath = getLocalPath();
      saveFileAs(localPath, fileContentBytes);
      return new File(localPath);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  @Override
  public String getStorageDirectory() {
    return PathUtils.combine(Constants.BACKUP_DIRECTORY, "cache");
  }
}
