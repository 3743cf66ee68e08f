/*
 * Downloads one file from a device over a WebSocketClient into memory and hands the bytes to a
 * caller that blocks until the download ends. getContents builds a FileReadWithRequestId request
 * and registers a fresh lock object in the static map under the request's hash. It then sends the
 * request and waits up to two minutes. onMessage, attached as a listener in the constructor, takes
 * only "File Read Response" messages whose Meta hash matches this instance's request. It either
 * fetches the body over HTTP by RequestID or appends base64 chunks until the reported size is
 * reached, then signals the waiter by hash. Callers invoke finalize directly afterwards to detach
 * the listener.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.janoslib.utils.ThreadUtils;
import com.lanlarex.websocket.WebSocketClient;
import com.lanlarex.websocket.WebSocketClientMessageListener;
import com.lanlarex.websocket.WebSocketClientMessageReceivedEvent;
import com.lanlarex.websocket.messages.FileRead;
import com.lanlarex.websocket.messages.FileReadWithOffset;
import com.lanlarex.websocket.messages.FileReadWithRequestId;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DownloadFile implements WebSocketClientMessageListener {

    /**
     * Shared by every instance: maps a request hash to the object its getContents call waits on,
     * and getContents synchronizes on the map itself while changing it.
     */
    private static final HashMap<Long, Object> FILE_RECEIVE_WAIT_OBJECT = new HashMap<>();
    private final int LIMIT = 128 * 1024;

    private Logger _logger = Logger.getGlobal();

    private final WebSocketClient _websocketClient;
    private final String _filename;
    /**
     * Bytes received so far in chunked mode; it is sent back as the offset of the next chunk
     * request.
     */
    private int _offset;
    /**
     * Stays null until getContents runs, so onMessage ignores any response that arrives before a
     * request exists.
     */
    private FileRead _fileRead;
    /**
     * Set only after a complete file has been buffered; getContents reads it once its wait ends to
     * choose between the bytes and null.
     */
    private boolean _success;

    private final ByteArrayOutputStream _fileContents = new ByteArrayOutputStream();

    public DownloadFile(WebSocketClient websocketClient, String filename) {
        _offset = 0;

        // The listener stays attached to the client until finalize is called, so every message the
        // client receives also passes through this instance.
        websocketClient.addMessageListener(this);
        _websocketClient = websocketClient;
        _filename = filename;
    }

    public void setLogger(Logger logger) {
        _logger = logger;
    }

    @Override
    public void onMessage(WebSocketClientMessageReceivedEvent event) {
        WebSocketClient websocketClient = event.getClient();
        JSONObject jsonMessage = event.getJsonMessage();

        // Every listener sees every message on the client, so anything other than a file read
        // response is dropped here.
        String message = jsonMessage.getString("Message");
        if ("File Read Response".equals(message)) {
            String status = jsonMessage.getString("Status");
            JSONObject meta = jsonMessage.getJSONObject("Meta");
            // A response for another instance's request is left to that instance.
            long hash = meta.getInt("Hash");
            if (null == _fileRead || _fileRead.getHash() != hash) {
                return;
            }

            // Any status other than "Fail", compared without case, is handled as a successful
            // response.
            if (!"Fail".equalsIgnoreCase(status)) {
                try {
                    // With a RequestID the device serves the file over plain HTTP at query.cgi,
                    // using the same host address as the socket.
                    if (jsonMessage.has("RequestID")) {
                        long requestId = jsonMessage.getLong("RequestID");

                        URL url = new URL(String.format("http://%s/query.cgi?request=%d", websocketClient.getIpAddress(), requestId));

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        int httpGetStatus = connection.getResponseCode();

                        if (HttpURLConnection.HTTP_OK == httpGetStatus) {
                            try {
                                DataInputStream in = new DataInputStream(connection.getInputStream());
                                
                                byte[] buffer = new byte[4096];
                                
                                int bytesRead;
                                // The loop ends when read returns -1 at end of stream, so the
                                // whole body is appended in slices of at most 4096 bytes.
                                while (0 < (bytesRead = in.read(buffer))) {
                                    _fileContents.write(buffer, 0, bytesRead);
                                }
                                
                                in.close();
                                
                                // Set before the waiter is woken, so getContents already sees it
                                // when it resumes.
                                _success = true;
                                
                                ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                                // The waiter is woken on a read error too, so getContents returns
                                // null at once instead of waiting out the timeout.
                                ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                            }
                            finally {
                                connection.disconnect();
                            }
                        }
                        else {
                            connection.disconnect();
                            System.out.println(url + " return code " + httpGetStatus);
                            ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                        }
                    }
                    else {
                        // Chunked mode: each response carries base64 Data along with NumRead, the
                        // byte count of this chunk, and Size, the total file length.
                        String fileData = jsonMessage.getString("Data");
                        byte[] contents = Base64.getDecoder().decode(fileData);

                        _fileContents.write(contents);

                        int numberOfBytesRead = jsonMessage.getInt("NumRead");
                        System.out.println("numberOfBytesRead: " + numberOfBytesRead);

                        // Example: for Size 300000 and chunks of 131072 bytes, the offset goes
                        // 131072, 262144, 300000, and the third response completes the file.
                        _offset += numberOfBytesRead;
                        int fileSize = jsonMessage.getInt("Size");
                        System.out.println("filesize: " + fileSize + " offset: " + _offset);
                        if (fileSize == _offset) {
                            _success = true;

                            ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                        }
                        else if (_offset < fileSize) {
                            System.out.println("read more file @ " + new Date());
                            // get the next chunk
                            ((FileReadWithOffset) _fileRead).setOffset(_offset);
                            // The same request object is sent again, so its hash stays the same
                            // and the next response still matches this instance.
                            _websocketClient.send(_fileRead);
                        }
                        else {
                            // This is caught and logged below, and the waiter is woken there.
                            throw new RuntimeException("Offset past end of file");
                        }
                    }
                }
                catch (IOException ex) {
                    _logger.log(Level.SEVERE, null, ex);
                    ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                }
                catch (Exception ex) {
                    _logger.log(Level.SEVERE, null, ex);
                    ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                }
            }
            else {
                _logger.severe(String.format("File Download Failed: %s", jsonMessage.toString()));
                // This path wakes the waiter without setting _success, so getContents() returns
                // null at once instead of waiting the full timeout.
                ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
            }
        }
    }

    /**
     * Calls super.finalize, then detaches this listener; any Throwable is logged and not rethrown,
     * so the explicit calls in callers cannot fail.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();

            _websocketClient.removeMessageListener(this);
        }
        catch (Throwable ex) {
            _logger.log(Level.SEVERE, null, ex);
        }
    }

    public byte[] getContents() {
        // A new request is built on each call; its hash is the key both for the wait map and for
        // matching responses in onMessage.
        _fileRead = new FileReadWithRequestId(_filename);

        // A separate lock object for each call, so a wake-up for one file does not end the wait of
        // another.
        Object thisFileWaitObject = new Object();
        synchronized (FILE_RECEIVE_WAIT_OBJECT) {
            FILE_RECEIVE_WAIT_OBJECT.put(_fileRead.getHash(), thisFileWaitObject);
        }

        try{
            synchronized(thisFileWaitObject) {
                // Sent while holding the lock, so the response cannot notify before the wait.
                _websocketClient.send(_fileRead);
                // The wait ends on a wake-up or after 120000 ms; in both cases the result below
                // depends only on _success.
                thisFileWaitObject.wait(2 * 60 * 1000); // two minute wait max
            }
        }
        catch (InterruptedException ex) {
            _logger.log(Level.SEVERE, null, ex);
        }
        finally {
            synchronized (FILE_RECEIVE_WAIT_OBJECT) {
                // The two-argument remove deletes the entry only if it still maps to this call's
                // lock object, so a later registration under the same hash is left in place.
                FILE_RECEIVE_WAIT_OBJECT.remove(_fileRead.getHash(), thisFileWaitObject);
            }
        }

        // After a timeout _success is still false, so null is returned even when some chunks were
        // buffered.
        if (_success) {
            System.out.println(_fileRead.getFilename() + " was received");
            return _fileContents.toByteArray();
        }
        else {
            System.out.println(_fileRead.getFilename() + " read Failed");
            return null;
        }
    }


}
