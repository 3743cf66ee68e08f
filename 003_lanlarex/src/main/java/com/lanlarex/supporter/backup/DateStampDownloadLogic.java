/*
 * Stores each version of a file under the device's serial-numbered "files" directory, keeping the
 * remote directory layout and inserting a minute-resolution stamp, taken from the listing's date,
 * between name and extension. A file is needed only when that stamped name does not exist yet, so
 * a new date produces a new copy while older copies stay. The serial number must be set first,
 * because getStorageDirectory reads it.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.supporter.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DateStampDownloadLogic extends DownloadLogic {
  private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");
  
  public DateStampDownloadLogic(JSONObject fileJson) {
    super(fileJson);
  }

  @Override
  public String getLocalPath() {
    return getNewFileName();
  }

  private String getNewFileName() {
    String storagePath = getStorageDirectory();
    String fileParentDirectory = _filepath.substring(0, _filepath.lastIndexOf("/"));
    String filename = _filepath.substring(fileParentDirectory.length() + 1);
    String fileExtension = PathUtils.getFileExtension(filename);
    // Removing length + 1 characters drops the extension together with its dot; with no extension
    // the whole name is kept and no dot is added.
    if (!fileExtension.isEmpty())
      filename = filename.substring(0, filename.length() - (fileExtension.length() + 1));
    // The listing date is in seconds and Date expects milliseconds; "/flash/config.ini" becomes
    // the files directory joined with "/flash/config_<yyyyMMddHHmm>.ini".
    long dateTimestamp = _fileJson.getLong("date") * 1000;
    Date fileDate = new Date(dateTimestamp);
    String newFilePath = PathUtils.combine(fileParentDirectory, fileExtension.isEmpty()
        ? String.format("%s_%s", filename, SIMPLE_DATE_FORMAT.format(fileDate))
        : String.format("%s_%s.%s", filename, SIMPLE_DATE_FORMAT.format(fileDate), fileExtension));
    newFilePath = PathUtils.combine(storagePath, newFilePath);
    return newFilePath;
  }

  @Override
  public boolean isFileNeeded() {
    String newFilePath = getNewFileName();
    boolean isFileNeeded = !new File(newFilePath).exists();
    if (isFileNeeded)
      DownloadLogicFactory.LOGGER.info(String.format("%s does not exist", newFilePath));
    return isFileNeeded;
  }

  @Override
  public String whyNotNeeded() {
    return String.format("%s exists as %s", _filepath, getNewFileName());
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
    return PathUtils.combine(Constants.BACKUP_DIRECTORY, String.valueOf(getSerialNumber()), "files");
  }
}
