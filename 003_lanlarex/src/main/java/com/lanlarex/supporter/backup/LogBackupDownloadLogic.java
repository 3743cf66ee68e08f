/*
 * Saves a date-stamped copy like DateStampDownloadLogic and also appends the same bytes to a
 * running file beside it.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.NotificationCollection;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class LogBackupDownloadLogic extends DateStampDownloadLogic {
  public LogBackupDownloadLogic(JSONObject fileJson) {
    super(fileJson);
  }

  @Override
  public File saveFileAs(byte[] fileContentBytes){
    try {
      File file = super.saveFileAs(fileContentBytes);
      String localFilePath = getLocalPath();
      
      // also append the contents to the path with its last four characters removed
      localFilePath = localFilePath.substring(0, localFilePath.length() - 4);
      // The append goes through FileUtils rather than the base saveFileAs helper, so the
      // containment check is repeated here.
      File storageFile = new File(getStorageDirectory()).getCanonicalFile();
      if (!new File(localFilePath).getCanonicalFile().toPath().startsWith(storageFile.toPath()))
        throw new IOException(String.format("%s is outside of %s", localFilePath, getStorageDirectory()));
      FileUtils.appendAllBytes(localFilePath, fileContentBytes);
      return file;
    }
    catch (IOException ex) {
      NotificationCollection.addError("Error saving " + getLocalPath(), ex);
    }
    return null;
  }
}
