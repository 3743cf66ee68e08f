/*
 * Records a just-downloaded file in a per-device file_history.json, keyed by remote path, with a
 * list of versions. It hashes the local file; when the hash differs from the last version and the
 * factory picks date-stamp or cache storage, it saves a copy through that logic and appends a
 * version with length, date, md5 and the copy's path relative to the backup root. Failures go to
 * NotificationCollection instead of being thrown.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.HexUtils;
import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileHistory {

  /**
   * Synchronized so concurrent downloads cannot interleave the read-modify-write of the history
   * file.
   */
  public static synchronized void fileDownloaded(int serialNumber, File localFile, String remoteFilePath) {
    try {
      String jsonFilePath = PathUtils.combine(Constants.BACKUP_DIRECTORY, String.valueOf(serialNumber), "file_history.json");
      String jsonFileContents = (new File(jsonFilePath).exists()) ? FileUtils.readAllText(jsonFilePath) : "{}";
      JSONObject backupJson = new JSONObject(jsonFileContents);
      if (!backupJson.has(remoteFilePath)) {
        backupJson.put(remoteFilePath, new JSONObject());
      }
      JSONObject fileJson = backupJson.getJSONObject(remoteFilePath);
      JSONArray versionJsonArray = fileJson.optJSONArray("versions");
      if (null == versionJsonArray)
        versionJsonArray = new JSONArray();
      JSONObject downloadedFileJson = new JSONObject();
      downloadedFileJson.put("path", remoteFilePath);
      downloadedFileJson.put("length", localFile.length());
      // Stored in seconds like the listing format; the date-stamped copy is named from this value.
      downloadedFileJson.put("date", localFile.lastModified() / 1000);
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] downloadedFileBytes = FileUtils.readAllBytes(localFile.getPath());
      md.update(downloadedFileBytes);
      byte[] digest = md.digest();
      String md5String = HexUtils.bytesToHex(digest).toLowerCase();
      downloadedFileJson.put("md5", md5String);
      // A path with no versions always gets its first; after that only a changed md5 adds one, so
      // identical re-downloads leave the history unchanged.
      boolean addToFileHistory = 0 == versionJsonArray.length();
      if (!addToFileHistory) {
        JSONObject lastVersion = versionJsonArray.getJSONObject(versionJsonArray.length() - 1);
        addToFileHistory = !md5String.equalsIgnoreCase(lastVersion.getString("md5"));
      }
      // The entry carries what the logics read: path for routing, date for stamping, md5 for cache
      // naming.
      DownloadLogic downloadLogic = DownloadLogicFactory.get(downloadedFileJson);
      if (null != downloadLogic && !(downloadLogic instanceof IgnoreDownloadLogic) && !(downloadLogic instanceof OverwriteDownloadLogic) && addToFileHistory) {
        downloadLogic.setJniorSerialNumber(serialNumber);
        System.out.println("downloadLogic = " + downloadLogic);
        File downloadedFile = downloadLogic.saveFileAs(downloadedFileBytes);
        String relativeLocalPath = downloadedFile.getPath();
        // Removes the backup-root prefix so the stored path stays valid if the root moves.
        relativeLocalPath = relativeLocalPath.substring(Constants.BACKUP_DIRECTORY.length());
        downloadedFileJson.put("localPath", relativeLocalPath);
        downloadedFileJson.remove("path");
        versionJsonArray.put(downloadedFileJson);
        fileJson.put("versions", versionJsonArray);
        // The file is rewritten only when a version was added, so a key created above for a
        // skipped file is not saved.
        try {
          jsonFileContents = backupJson.toString(2);
          FileUtils.writeAllBytes(jsonFilePath, jsonFileContents.getBytes());
        }
        catch (Exception ex) {
          String errorMessage = String.format("Error saving backup json '%s'", jsonFilePath);
          NotificationCollection.addError(errorMessage, ex);
        }
      }
    } catch (Exception ex) {
      String errorMessage = String.format("Error adding '%s' to backups for '%d'", remoteFilePath, serialNumber);
      NotificationCollection.addError(errorMessage, ex);
    }
  }
}
