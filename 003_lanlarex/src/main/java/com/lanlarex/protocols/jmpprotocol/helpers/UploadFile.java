/*
 * Uploads a stream to a remote path in chunks of up to 16384 bytes. Each chunk is sent as a
 * FileWrite and awaited before the next is read. The constructor registers the instance as a
 * message listener on the client. onMessage matches "File Write Response" messages by hash, sets
 * _success and passes the hash to ThreadUtils.wakeWaiter with the shared map. putContents reads,
 * sends, reports progress and waits for each chunk, then removes the listener and closes the
 * stream if this object opened it.
 */
package com.lanlarex.protocols.jmpprotocol.helpers;

import com.lanlarex.janoslib.net.websocket.helpers.FileProgressErrorEvent;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressListener;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressNotifier;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressUpdatedEvent;
import com.lanlarex.janoslib.utils.ThreadUtils;
import com.lanlarex.protocols.events.JmpProtocolMessageListener;
import com.lanlarex.protocols.events.JmpProtocolMessageReceivedEvent;
import com.lanlarex.protocols.jmpprotocol.JmpProtocolClient;
import com.lanlarex.protocols.jmpprotocol.messages.FileWrite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadFile implements JmpProtocolMessageListener {

    private final int LIMIT = 131072;
    /**
     * Static, so it is shared by every upload; entries are keyed by chunk hash, accessed while
     * holding the map's lock, and removed once the chunk's wait is over.
     */
    private static final HashMap<String, Object> FILE_RECEIVE_WAIT_OBJECT = new HashMap<>();
    private final InputStream _inputStream;
    private final long _fileModifiedTime;
    private final JmpProtocolClient _jmpProtocolClient;
    private String _remotePath;
    private int _offset = 0;
    private FileWrite _fileWrite;
    /**
     * Written by onMessage on the client's thread and read by putContents after each wait.
     */
    private boolean _success;
    private boolean _closeStream;
    private final FileProgressNotifier _fileProgressNotifier = new FileProgressNotifier();

    public UploadFile(JmpProtocolClient websocketClient, File localFile, String remotePath)
            throws FileNotFoundException {
        this(websocketClient, new FileInputStream(localFile), localFile.lastModified(), remotePath);
        // Set only here, so putContents closes only a stream this object opened, never one passed
        // in by the caller.
        _closeStream = true;
    }

    public UploadFile(JmpProtocolClient websocketClient, InputStream inputStream,
            long modifiedTime, String remotePath) {

        websocketClient.addMessageListener(this);
        _jmpProtocolClient = websocketClient;
        _inputStream = inputStream;

        _fileModifiedTime = modifiedTime;
        _remotePath = remotePath;
    }

    public void addFileProgressListener(FileProgressListener fileProgressListener) {
        _fileProgressNotifier.addEventListener(fileProgressListener);
    }

    @Override
    public void onMessage(JmpProtocolMessageReceivedEvent event) {

        JmpProtocolClient websocketClient = (JmpProtocolClient) event.getClient();
        JSONObject jsonMessage = event.getJsonMessage();
        String message = jsonMessage.getString("Message");

        // Other message types are ignored.
        if ("File Write Response".equals(message)) {
            String status = jsonMessage.getString("Status");
            JSONObject meta = jsonMessage.getJSONObject("Meta");
            String hash = meta.getString("Hash");

            // Any status other than "Fail" (case-insensitive) counts as success, but only if the
            // hash matches the chunk in flight. Responses for other uploads sharing the client are
            // skipped.
            if (!"Fail".equalsIgnoreCase(status)) {
                try {
                    if (_fileWrite.getHash().equals(hash)) {
                        int nextSize = jsonMessage.getInt("Size");
                        _success = true;
                        ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                    }
                } catch (Exception ex) {
                    _fileProgressNotifier.notifyFileProgressError(
                            new FileProgressErrorEvent(this, _remotePath, ex.getMessage()));
                }
            } else {
                // On Fail, _success is cleared, an error is reported, and the waiter registered
                // under the response's hash is woken.
                _success = false;
                _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(
                        this, _remotePath, String.format(
                                "File Upload Failed: %s", jsonMessage.toString())));
                ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
            }
        }
    }

    /**
     * Also unregisters the listener if putContents never ran.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
            _jmpProtocolClient.removeMessageListener(this);
        } catch (Throwable ex) {
            _fileProgressNotifier.notifyFileProgressError(
                    new FileProgressErrorEvent(this, _remotePath, ex.getMessage()));
        }
    }

    /**
     * Returns true only if every chunk was acknowledged. A lost connection, a failure or a timeout
     * returns false. An empty stream never enters the loop and returns the initial false.
     */
    public boolean putContents() throws IOException {

        int position = 0;
        byte[] fileContentBytes = new byte[16384];
        int byteReadCount = 0;

        try {
            // The loop stops at end of stream (-1) or on a zero-byte read.
            while (0 < (byteReadCount = _inputStream.read(fileContentBytes))) {

                if (!_jmpProtocolClient.isConnected()) {
                    return false;
                }

                _fileWrite = new FileWrite(_remotePath, fileContentBytes, byteReadCount, _fileModifiedTime);

                // The first chunk creates or overwrites the file, and later chunks append to it.
                if (0 < position) {
                    _fileWrite.put("Append", true);
                }

                String hash = _fileWrite.getHash();
                // Each chunk gets its own monitor, stored under its hash before sending, so an
                // early response can find it.
                Object thisFileWaitObject = new Object();
                synchronized (FILE_RECEIVE_WAIT_OBJECT) {
                    FILE_RECEIVE_WAIT_OBJECT.put(hash, thisFileWaitObject);
                }
                try {
                    // The lock is held from send until wait, and wait releases it so the waiter
                    // can be woken.
                    synchronized (thisFileWaitObject) {
                        _success = false;
                        _jmpProtocolClient.send(_fileWrite);
                        position += byteReadCount;

                        // The total is estimated as sent bytes plus available(). After 16384 sent
                        // with 32768 available, that is 16384 * 100 / 49152 = 33%.
                        double fileSize = position + _inputStream.available();
                        int percent = (int) ((position * 100.0) / fileSize);
                        _fileProgressNotifier.notifyFileProgressUpdated(new FileProgressUpdatedEvent(this, _remotePath, percent));

                        // Waits at most one second for the matching response; if it is late, the
                        // chunk counts as failed.
                        thisFileWaitObject.wait(1000);
                        if (!_success) {
                            throw new Exception("Upload failed");
                        }
                    }
                } catch (Exception ex) {
                    _fileProgressNotifier.notifyFileProgressError(
                            new FileProgressErrorEvent(this, _remotePath, ex.getMessage()));
                    return false;
                } finally {
                    // Removed in finally, so no entry outlives its chunk after success, failure or
                    // timeout.
                    synchronized (FILE_RECEIVE_WAIT_OBJECT) {
                        FILE_RECEIVE_WAIT_OBJECT.remove(hash);
                    }
                }
            }
        } finally {
            // Runs on every exit, including exceptions from read, so the listener never outlives
            // the upload.
            _jmpProtocolClient.removeMessageListener(this);
            if (_closeStream) {
                _inputStream.close();
            }
        }

        // After the loop this holds the last chunk's result.
        return _success;
    }

}
