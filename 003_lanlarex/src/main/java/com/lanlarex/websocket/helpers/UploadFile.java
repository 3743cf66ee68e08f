package com.lanlarex.websocket.helpers;

import com.lanlarex.janoslib.utils.ThreadUtils;
import com.lanlarex.websocket.WebSocketClient;
import com.lanlarex.websocket.WebSocketClientMessageListener;
import com.lanlarex.websocket.WebSocketClientMessageReceivedEvent;
import com.lanlarex.websocket.messages.FileWrite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Uploads a stream to a remote path in 16384-byte chunks, waiting for each chunk's write response
 * before sending the next.
 */
public class UploadFile implements WebSocketClientMessageListener{
    private final int LIMIT = 131072;
    private final WebSocketClient _websocketClient;
    private final InputStream _inputStream;
    private String _remotePath;
    private int _offset = 0;
    private FileWrite _fileWrite;
    private boolean _success;
    private boolean _closeStream;
    // wait objects keyed by the hash of the chunk awaiting its write response
    private static final HashMap<String, Object> FILE_RECEIVE_WAIT_OBJECT = new HashMap<String, Object>();
    private final FileProgressNotifier _fileProgressNotifier = new FileProgressNotifier();

    public UploadFile(WebSocketClient websocketClient, File localFile, String remotePath) throws FileNotFoundException {
        this(websocketClient, new FileInputStream(localFile), remotePath);
        this._closeStream = true;
    }

    public UploadFile(WebSocketClient websocketClient, InputStream inputStream, String remotePath) {
        // Registered at construction so write responses reach onMessage; putContents or finalize
        // removes it.
        websocketClient.addMessageListener(this);
        this._websocketClient = websocketClient;
        this._inputStream = inputStream;
        this._remotePath = remotePath;
    }
    
    public void addFileProgressListener(FileProgressListener fileProgressListener) {
        this._fileProgressNotifier.addEventListener(fileProgressListener);
    }
    
    @Override
    public void onMessage(WebSocketClientMessageReceivedEvent event) {
        event.getClient();
        JSONObject jsonMessage = event.getJsonMessage();

        String message = jsonMessage.getString("Message");
        if ("File Write Response".equals(message)) {
            String status = jsonMessage.getString("Status");
            JSONObject meta = jsonMessage.getJSONObject("Meta");
            String hash = String.valueOf(meta.get("Hash"));
            // Any status other than "Fail" (case-insensitive) counts as success, but only for the
            // chunk currently in flight.
            if (! "Fail".equalsIgnoreCase(status)) {
                try {
                    // The client may carry other uploads' responses, so only a matching chunk hash
                    // releases this upload's waiter.
                    if (String.valueOf(this._fileWrite.getHash()).equals(hash)) {
                        // A missing or non-integer Size throws, so the chunk is reported as an
                        // error instead of marked successful.
                        jsonMessage.getInt("Size");
                        this._success = true;
                        ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                    }
                } catch (Exception ex) {
                    this._fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, this._remotePath, ex.getMessage()));
                }
            } else {
                this._success = false;
                this._fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, this._remotePath, String.format("File Upload Failed: %s", jsonMessage.toString())));
                // Waking the waiter on failure avoids sitting out the full timeout.
                ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
            }
        }
    }
    
    @Override
    public void finalize() {
        try {
            super.finalize();
            this._websocketClient.removeMessageListener(this);
        } catch (Throwable ex) {
            this._fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, this._remotePath, ex.getMessage()));
        }
    }
    
    /**
     * Returns the success flag as last set by a response, so an empty stream returns false.
     */
    public boolean putContents() throws IOException {
        int pos = 0;
        byte[] buffer = new byte[16384];
        int byteReadCount = 0;
        try {
            while (0 < (byteReadCount = this._inputStream.read(buffer))) {
                this._fileWrite = new FileWrite(this._remotePath, buffer, byteReadCount);
                // Only the first chunk creates the remote file; later chunks append to it.
                if (0 < pos) {
                    this._fileWrite.put("Append", true);
                }
                String hash = String.valueOf(this._fileWrite.getHash());
                Object thisFileWaitObject = new Object();
                // Keyed by chunk hash so onMessage can find and wake this waiter.
                synchronized(FILE_RECEIVE_WAIT_OBJECT) {
                    FILE_RECEIVE_WAIT_OBJECT.put(hash, thisFileWaitObject);
                }
                this._success = false;
                this._websocketClient.send(this._fileWrite);
                pos += byteReadCount;
                // Total size is estimated from available(), e.g. pos 16384 plus 49152 available gives
                // 65536, so 25 percent.
                double fileSize = pos + this._inputStream.available();
                int percent = (int)((pos*100)/fileSize);
                this._fileProgressNotifier.notifyFileProgressUpdated(new FileProgressUpdatedEvent(this, this._remotePath, percent));

                try {
                    synchronized(thisFileWaitObject) {
                        // Waits at most 120000 ms unless the response already arrived; a chunk
                        // without a successful response ends the upload.
                        if (! this._success) {
                            thisFileWaitObject.wait(120000);
                        }
                        if (! this._success) {
                            throw new Exception("Upload failed");
                        }
                    }
                } catch (Exception ex) {
                    this._fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, this._remotePath, ex.getMessage()));
                    return false;
                } finally {
                    synchronized(FILE_RECEIVE_WAIT_OBJECT) {
                        FILE_RECEIVE_WAIT_OBJECT.remove(hash);
                    }
                }
            }

            return this._success;
        } finally {
            this._websocketClient.removeMessageListener(this);
            if (this._closeStream) {
                this._inputStream.close();
            }
        }
    }

}
