/*
 * Chooses a DownloadLogic for a listing entry: ignore "/temp", overwrite "/flash/baks", date-stamp
 * "/flash/cinema_backup", then by extension overwrite log and csv files, date-stamp bak, ini and
 * json files, and cache everything else.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.supporter.RollingLog;

import java.util.logging.Logger;

import org.json.JSONObject;

public class DownloadLogicFactory {
  public static final Logger LOGGER = RollingLog.getLogger("BackupService");

  public static DownloadLogic get(JSONObject fileJson) {
    String filepath = fileJson.getString("path");
    String fileParentDirectory = filepath.substring(0, filepath.lastIndexOf("/"));
    String filename = filepath.substring(fileParentDirectory.length() + 1);
    String fileExtension = PathUtils.getFileExtension(filename);
    // Directory tests come first and match only the immediate parent, ignoring case, so
    // "/flash/baks/a.json" is overwritten but "/flash/baks/sub/a.json" is date-stamped.
    if (fileParentDirectory.equalsIgnoreCase("/temp")) {
      return new IgnoreDownloadLogic(fileJson);
    } else if (fileParentDirectory.equalsIgnoreCase("/flash/baks")) {
      return new OverwriteDownloadLogic(fileJson);
    } else if (fileParentDirectory.equalsIgnoreCase("/flash/cinema_backup")) {
      return new DateStampDownloadLogic(fileJson);
    } else if ("log".equalsIgnoreCase(fileExtension) || "csv".equalsIgnoreCase(fileExtension)) {
      return new OverwriteDownloadLogic(fileJson);
    } else if (fileExtension.endsWith("bak") || "ini".equalsIgnoreCase(fileExtension) || "json".equalsIgnoreCase(fileExtension)) {
      return new DateStampDownloadLogic(fileJson);
    }
    return new CacheDownloadLogic(fileJson);
  }
}
