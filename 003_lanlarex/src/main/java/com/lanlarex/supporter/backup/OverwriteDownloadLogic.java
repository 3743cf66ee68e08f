/*
 * Keeps one mirror copy of each file under the device's serial-numbered "files" directory at its
 * remote path, replacing it when the content changes. isFileNeeded re-hashes the stored copy and
 * compares it, ignoring case, with the listing's md5; a missing copy, a mismatch or a hashing
 * failure all lead to a new download.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.HexUtils;
import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.supporter.Constants;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class OverwriteDownloadLogic extends DownloadLogic {
  public OverwriteDownloadLogic(JSONObject fileJson) {
    super(fileJson);
  }

  @Override
  public String getLocalPath() {
    String storagePath = getStorageDirectory();
    // "/flash/data.csv" maps to the files directory joined with "/flash/data.csv", so the same
    // remote path always lands on the same local file.
    return PathUtils.combine(storagePath, _filepath);
  }

  @Override
  public boolean isFileNeeded() {
    String newFilePath = getLocalPath();
    if (new File(newFilePath).exists()) {
      try {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] fileContentBytes = FileUtils.readAllBytes(newFilePath);
        md.update(fileContentBytes);
        byte[] digest = md.digest();
        String newMd5String = HexUtils.bytesToHex(digest).toUpperCase();
        if (!newMd5String.equalsIgnoreCase(_fileJson.getString("md5")))
          return true;
      } catch (NoSuchAlgorithmException ex) {
        DownloadLogicFactory.LOGGER.severe(ex.toString());
        return true;
      } catch (IOException ex) {
        DownloadLogicFactory.LOGGER.severe(ex.toString());
        return true;
      }
    } else {
      DownloadLogicFactory.LOGGER.info(String.format("md5 for %s has changed", _filepath));
      return true;
    }
    // Reached only when the stored hash matches the listing; unlike CacheDownloadLogic, no
    // saved-download totals are updated.
    return false;
  }

  @Override
  public String whyNotNeeded() {
    return String.format("%s has not changed since the last time it was downloaded", _filepath);
  }

  @Override
  public File saveFileAs(byte[] fileContentBytes) {
    try {
      String localPath = getLocalPath();
      saveFileAs(localPath, fileContentBytes);
      return new File(localPath);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  @Override
  public String getStorageDirectory() {
    return PathUtils.combine(Constants.BACKUP_DIRECTORY, String.valueOf(getSerialNumber()), "files");
  }
}
