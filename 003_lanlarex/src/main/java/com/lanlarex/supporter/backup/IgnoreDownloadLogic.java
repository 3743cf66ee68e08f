/*
 * Marks a file as never backed up: it is never needed, has no storage directory or local path, and
 * throws if asked to save. Its null directory also turns off the containment check in
 * DownloadLogic.
 */
package com.lanlarex.supporter.backup;

import java.io.File;

import org.json.JSONObject;

public class IgnoreDownloadLogic extends DownloadLogic {
  public IgnoreDownloadLogic(JSONObject fileJson) {
    super(fileJson);
  }

  @Override
  public String getLocalPath() {
    return null;
  }

  @Override
  public boolean isFileNeeded() {
    return false;
  }

  @Override
  public String whyNotNeeded() {
    return String.format("%s is set to be ignored", _filepath);
  }

  @Override
  public File saveFileAs(byte[] fileContentBytes) {
    throw new RuntimeException(String.format("%s should be ignored never saved", _fileJson.get("path")));
  }

  @Override
  public String getStorageDirectory() {
    return null;
  }
}
