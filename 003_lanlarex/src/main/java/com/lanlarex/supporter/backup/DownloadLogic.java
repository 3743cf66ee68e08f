/*
 * Base for per-file backup strategies, each built from one listing entry holding path, date,
 * length and md5. Callers set the serial number and ask isFileNeeded, then either call download,
 * which fetches the bytes over the websocket and passes them to the subclass's saveFileAs, or
 * report whyNotNeeded. Subclasses choose the storage directory and local path, and the shared
 * saveFileAs helper refuses targets outside that directory, creates missing parents and writes the
 * bytes.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.HexUtils;
import com.lanlarex.protocols.jmpprotocol.helpers.DownloadFileHelper;
import com.lanlarex.protocols.websockets.WebSocketClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class DownloadLogic {
  protected final JSONObject _fileJson;
  protected final String _filepath;
  /**
   * Zero means unset: getSerialNumber throws until a non-zero value is stored, so storage
   * directories built from it fail before then.
   */
  private int _serialNumber;
  protected int _savedDownloadCount;
  protected long _savedDownloadSize;
  
  public DownloadLogic(JSONObject fileJson) {
    _savedDownloadCount = 0;
    _savedDownloadSize = 0;
    _fileJson = fileJson;
    _filepath = _fileJson.getString("path");
  }
  public void setJniorSerialNumber(int serialNumber) {
    _serialNumber = serialNumber;
  }
  protected int getSerialNumber() {
    if (0 == _serialNumber)
      throw new RuntimeException("serial number required for " + toString());
    return _serialNumber;
  }
  public String getRemotePath() {
    return _filepath;
  }
  public abstract String getStorageDirectory();
  public abstract String getLocalPath();
  public abstract boolean isFileNeeded();
  public String whyNotNeeded() {
    throw new RuntimeException("should not be called because download logic returns that the file is needed unless it is overridden");
  }
  public int getSavedDownloadCount() {
    return _savedDownloadCount;
  }
  public long getSavedDownloadSize() {
    return _savedDownloadSize;
  }

  public final File download(WebSocketClient websocketClient) throws NoSuchAlgorithmException {
    DownloadFileHelper downloadFile = new DownloadFileHelper(websocketClient, _filepath);
    byte[] fileContentBytes = downloadFile.getContents();
    if (null != fileContentBytes && 0 <= fileContentBytes.length) {
      File file = saveFileAs(fileContentBytes);
      if (null != file) {
        // Seconds are scaled to milliseconds to become the saved file's modification time; a null
        // from saveFileAs skips this.
        long dateTimestamp = _fileJson.getLong("date") * 1000;
        file.setLastModified(dateTimestamp);
      }
      return file;
    }
    return null;
  }
  public abstract File saveFileAs(byte[] fileContentBytes);
  protected void saveFileAs(String localFilePath, byte[] fileContentBytes) throws IOException {
    File file = new File(localFilePath);
    // Checked before anything is created, so a rejected path leaves no directories behind.
    requireWithinStorageDirectory(file);
    FileOutputStream outputStream = null;
    try {
      ArrayList<File> parentFiles = new ArrayList();
      File parentFile = file.getParentFile();
      // Inserting at index 0 orders missing ancestors outermost first, and mkdir creates each
      // level only after its parent exists.
      while (!parentFile.exists()) {
        parentFiles.add(0, parentFile);
        parentFile = parentFile.getParentFile();
      }
      while (0 < parentFiles.size()) {
        parentFile = parentFiles.remove(0);
        if (!parentFile.exists()) {
          System.out.println("create " + parentFile.getPath());
          parentFile.mkdir();
        }
      }
      // With null bytes only the directories are created.
      if (null != fileContentBytes) {
        outputStream = new FileOutputStream(localFilePath);
        outputStream.write(fileContentBytes);
        outputStream.flush();
      }
      
    }
    finally {
      if (null != outputStream) {
        try {
          outputStream.close();
        } catch (IOException ex) {
          throw ex;
        }
      }
    }
  }
  
  private void requireWithinStorageDirectory(File file) throws IOException {
    String storageDirectory = getStorageDirectory();
    if (null == storageDirectory)
      return;
    File storageFile = new File(storageDirectory).getCanonicalFile();
    // Canonical forms resolve ".." and symbolic links, and Path.startsWith compares whole name
    // elements, so "backup/cache2/x" is not inside "backup/cache".
    if (!file.getCanonicalFile().toPath().startsWith(storageFile.toPath()))
      throw new IOException(String.format("%s is outside of %s", file.getPath(), storageDirectory));
  }
  
  public String getFileMd5() {
    try {
      byte[] fileContentBytes = FileUtils.readAllBytes(getLocalPath());
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(fileContentBytes);
      byte[] digest = md.digest();
      // Uppercase hex, while FileHistory stores lowercase, so compare ignoring case.
      return HexUtils.bytesToHex(digest).toUpperCase();
    } catch (NoSuchAlgorithmException | IOException ex) {
      Logger.getLogger(DownloadLogic.class.getName()).log(Level.SEVERE, null, ex);
      throw new RuntimeException(String.format("Unable to get MD5 for %s", _filepath));
    }
  }
}
