/*
 * Downloads one remote file in chunks over the websocket and keeps the whole content in memory.
 * getContents repeatedly sends the same FileReadMessage with an updated offset and waits on a
 * private lock. onMessage, registered through create, appends each matching chunk, advances the
 * offset, reports progress and wakes the waiter. The two threads share the offset, buffer, success
 * flag and error, and the loop stops once the flag or an error is set. The listener is removed
 * when getContents returns.
 */
package com.lanlarex.janoslib.net.websocket.helpers;

import com.lanlarex.janoslib.net.websocket.WebSocketClient;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageListener;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageReceivedEvent;
import com.lanlarex.janoslib.net.websocket.messages.FileReadMessage;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Read a file from a remote source via websocket. The file is necessarily stored in memory and, as such, could cause out-of-memory issues for large files.
 */
public class ReadFileHelper implements WebSocketClientMessageListener {

    private final WebSocketClient _websocketClient;
    private final String _remoteFilepath;
    private final FileReadMessage _fileRead;
    /**
     * Monitor that getContents waits on and onMessage notifies after each handled reply.
     */
    private final Object _fileReceiveWaitObject = new Object();
    private final ByteArrayOutputStream _fileContents = new ByteArrayOutputStream();
    private final FileProgressNotifier _fileProgressNotifier = new FileProgressNotifier();

    /**
     * Bytes received so far, summed from NumRead, and sent as the next request's offset.
     */
    private int _offset = 0;
    private String _hashToWaitFor;
    private boolean _success;
    private Exception _error = null;

    private ReadFileHelper(WebSocketClient websocketClient, String remoteFilepath) {
        _websocketClient = websocketClient;
        _remoteFilepath = remoteFilepath;
        _fileRead = new FileReadMessage(_remoteFilepath);
    }

    /**
     * The constructor is private, so every instance is registered as a listener before getContents
     * can send.
     */
    public static ReadFileHelper create(WebSocketClient websocketClient, String remoteFilepath) {
        ReadFileHelper readFile = new ReadFileHelper(websocketClient, remoteFilepath);
        websocketClient.addMessageListener(readFile);
        return readFile;
    }

    public FileProgressNotifier getFileProgressNotifier() {
        return _fileProgressNotifier;
    }


    @Override
    public void onMessage(WebSocketClientMessageReceivedEvent event) {

        event.getClient();
        JSONObject jsonMessage = event.getJsonMessage();
        String message = jsonMessage.getString("Message");

        if ("File Read Response".equals(message)) {
            String status = jsonMessage.getString("Status");
            if ("Succeed".equalsIgnoreCase(status)) {
                try {
                    JSONObject meta = jsonMessage.getJSONObject("Meta");
                    String hash = meta.getString("Hash");
                    // Replies whose Meta hash differs from the current request are ignored without
                    // waking the waiter, which then times out and resends.
                    if (_fileRead.getHash().equals(hash)) {
                        String fileData = jsonMessage.getString("Data");
                        byte[] contents = Base64.getDecoder().decode(fileData);
                        _fileContents.write(contents);
                        int numberOfBytesRead = jsonMessage.getInt("NumRead");
                        _offset += numberOfBytesRead;
                        int fileSize = jsonMessage.getInt("Size");
                        // Buffered bytes over the reported Size, e.g. 32768 of 131072 gives 25.0;
                        // float division means a Size of 0 yields NaN rather than an exception.
                        float percent = (float) _fileContents.size() * 100 / fileSize;
                        _fileProgressNotifier.notifyFileProgressUpdated(new FileProgressUpdatedEvent(this, _remoteFilepath, percent));
                        // The read is complete when the summed NumRead equals Size exactly;
                        // overshooting is thrown and caught below as an error.
                        if (fileSize == _offset) {
                            _fileContents.close();
                            _success = true;
                        }
                        else if (_offset > fileSize) {
                            throw new RuntimeException("Offset past end of file");
                        }
                        // Ask for next chunk
                        synchronized (_fileReceiveWaitObject) {
                            // Wakes getContents so it either exits on success or sends the request
                            // for the new offset.
                            _fileReceiveWaitObject.notifyAll();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while handling a successful reply, such as bad Base64 or a
                    // missing field, becomes the stored error and ends the read loop.
                    _error = ex;
                    _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remoteFilepath, ex.getMessage()));
                    synchronized (_fileReceiveWaitObject) {
                        _fileReceiveWaitObject.notifyAll();
                    }
                }
            } else {
                // A status other than Succeed stops the read with an error that names the status.
                _error = new RuntimeException(String.format("Error reading %s: %s", _remoteFilepath, status));
                _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remoteFilepath, String.format("File Download Failed: %s", jsonMessage.toString())));
                synchronized (_fileReceiveWaitObject) {
                    _fileReceiveWaitObject.notifyAll();
                }

            }
        }
    }

    /**
     * Sets the request's limit, which only affects requests sent afterwards, so call it before
     * getContents; returns this for chaining.
     */
    public ReadFileHelper setChunkSize(int limit) {
        _fileRead.setLimit(limit);
        return this;
    }

    /**
     * Send read file requests for the entire file, waiting for them to complete before requesting additional chunks.
     *
     * @return The file content, or null if the read did not succeed.
     */
    public byte[] getContents() {
        try {
            _fileProgressNotifier.notifyFileProgressUpdated(new FileProgressUpdatedEvent(this, _remoteFilepath, 0.0F));
            // Until the success is set to true, or the _error is set, keep reading.
            while ((!_success) && (null == _error)) {
                _fileRead.setOffset(_offset);
                // Sending inside the lock means onMessage cannot notify before this thread waits,
                // because it needs the same monitor. If 60 seconds pass without a matching reply,
                // the loop resends at the unchanged offset.
                synchronized (_fileReceiveWaitObject) {
                    // send the message
                    _websocketClient.send(_fileRead);
                    _hashToWaitFor = _fileRead.getHash();
                    // wait for the next message
                    _fileReceiveWaitObject.wait(60000);
                }
            }
        } catch (InterruptedException ex) {
            _error = ex;
            Thread.currentThread().interrupt();
            _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remoteFilepath, ex.getMessage()));
        }
        // Deregisters on success, on error and on interrupt alike.
        _websocketClient.removeMessageListener(this);
        // Null unless all Size bytes arrived; wasError and getError give the cause.
        return _success ? _fileContents.toByteArray() : null;
    }
    
    public boolean wasError(){
        return null != _error;
    }
    
    public Exception getError(){
        return _error;
    }

}
