/*
 * Uploads the bytes of an input stream to a remote path over the websocket, one chunk at a time,
 * waiting for each chunk to be acknowledged before reading the next. putContents sends a FileWrite
 * per chunk and registers a wait object under the chunk's hash in a map shared by all instances.
 * onMessage, listening on the client, matches replies by hash, records success and passes the hash
 * and map to ThreadUtils.wakeWaiter. When putContents ends it removes the listener, and it closes
 * the stream only if this object opened it.
 */
package com.lanlarex.janoslib.net.websocket.helpers;

import com.lanlarex.janoslib.net.websocket.WebSocketClient;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageListener;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageReceivedEvent;
import com.lanlarex.janoslib.net.websocket.messages.FileWrite;
import com.lanlarex.janoslib.utils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Deliver a file over websockets (very inefficiently!)
 *
 */
public class UploadFile implements WebSocketClientMessageListener {

  /**
   * Static, so concurrent uploads share it; keyed by chunk hash and guarded by synchronizing on
   * the map itself.
   */
  private static final HashMap<String, Object> FILE_RECEIVE_WAIT_OBJECT = new HashMap<>();
  private final int LIMIT = 128 * 1024;
  private final WebSocketClient _websocketClient;
  private final InputStream _inputStream;
  private String _remotePath;
  private int _offset = 0;
  private FileWrite _fileWrite;
  /**
   * Set by onMessage when the chunk in flight is acknowledged, and reset before each send.
   */
  private boolean _success;
  private boolean _closeStream;
  private final FileProgressNotifier _fileProgressNotifier = new FileProgressNotifier();

  /**
   * The stream is opened here, so putContents is made responsible for closing it.
   */
  public UploadFile(WebSocketClient websocketClient, File localFile, String remotePath) throws FileNotFoundException {
    this(websocketClient, new FileInputStream(localFile), remotePath);
    _closeStream = true;
  }

  public UploadFile(WebSocketClient websocketClient, InputStream inputStream, String remotePath) {
    // The listener stays registered until putContents finishes or finalize removes it.
    websocketClient.addMessageListener(this);
    this._websocketClient = websocketClient;
    this._inputStream = inputStream;
    this._remotePath = remotePath;
  }

  public void addFileProgressListener(FileProgressListener fileProgressListener) {
    _fileProgressNotifier.addEventListener(fileProgressListener);
  }

  @Override
  public void onMessage(WebSocketClientMessageReceivedEvent event) {

    event.getClient();
    JSONObject jsonMessage = event.getJsonMessage();
    String message = jsonMessage.getString("Message");

    if ("File Write Response".equals(message)) {

      String status = jsonMessage.getString("Status");
      JSONObject meta = jsonMessage.getJSONObject("Meta");
      String hash = meta.getString("Hash");
      // Any status other than Fail, ignoring case, counts as success only when the hash matches
      // the chunk in flight; a Fail reply reports an error whatever its hash.
      if (!"Fail".equalsIgnoreCase(status)) {
        try {
          if (_fileWrite.getHash().equals(hash)) {
            jsonMessage.getInt("Size");
            _success = true;
            ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
          }
        } catch (Exception ex) {
          _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, ex.getMessage()));
        }
      } else {
        _success = false;
        _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, String.format("File Upload Failed: %s", jsonMessage.toString())));
        ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
      }
    }

  }

  /**
   * Deregister from the websocket client
   */
  @Override
  public void finalize() {
    // Fallback deregistration when the object is collected; a failure here is reported as a
    // progress error.
    try {
      super.finalize();
      _websocketClient.removeMessageListener(this);
    }
    catch (Throwable ex) {
    _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, ex.getMessage()));
    }
  }
/**
 * Write the contents of the input stream to the remote location
 *
 * @return True if success, false otherwise.
 *
 * @throws IOException If the InputStream can't be read
 */
  public boolean putContents() throws IOException {

    int pos = 0;

    // Each chunk holds at most 16384 bytes, that is 64 * 256.
    int INPUT_BUFFER_SIZE = 64 * 256;
    byte[] buffer = new byte[INPUT_BUFFER_SIZE];
    int byteReadCount = 0;
    try {
      // Stops when read returns 0 or -1; an empty stream sends nothing and the method returns
      // false, since _success keeps its initial false.
      while (0 < (byteReadCount = _inputStream.read(buffer))) {
        _fileWrite = new FileWrite(_remotePath, buffer, byteReadCount);
        // The first chunk creates the remote content; each later one sets Append so the remote
        // side adds to it.
        if (0 < pos) {
          // This is a continuation of a file transfer
          _fileWrite.put("Append", true);
        }
        // The wait object is registered before sending so that a fast reply can already find it by
        // hash.
        String hash = _fileWrite.getHash();
        Object thisFileWaitObject = new Object();
        synchronized (FILE_RECEIVE_WAIT_OBJECT) {
          FILE_RECEIVE_WAIT_OBJECT.put(hash, thisFileWaitObject);
        }
        _success = false;
        _websocketClient.send(_fileWrite);
        pos += byteReadCount;
        // The total is estimated as bytes sent plus available(); e.g. 16384 sent with 49152
        // available gives 65536 and 25 percent.
        double fileSize = pos + _inputStream.available();
        int percent = (int) (pos * 100.0 / fileSize);
        _fileProgressNotifier.notifyFileProgressUpdated(new FileProgressUpdatedEvent(this, _remotePath, percent));
        try {
          synchronized (thisFileWaitObject) {
            // Waits at most 120 s for this chunk's reply unless it already arrived. The exception
            // below reaches progress listeners and ends the upload.
            if (!_success) {
              thisFileWaitObject.wait(120000);
            }
            if (!_success) {
              throw new Exception("Upload failed");
            }
          }
        } catch (Exception ex) {
          _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, ex.getMessage()));
          // Returning here still runs both finally blocks, dropping the hash entry, removing the
          // listener and closing an owned stream.
          return false;
        } finally {
          synchronized (FILE_RECEIVE_WAIT_OBJECT) {
            FILE_RECEIVE_WAIT_OBJECT.remove(hash);
          }
        }
      }
      // Reflects the acknowledgement of the last chunk sent.
      return _success;
    } finally {
      _websocketClient.removeMessageListener(this);
      if (_closeStream) {
        _inputStream.close();
      }
    }
  }
}
