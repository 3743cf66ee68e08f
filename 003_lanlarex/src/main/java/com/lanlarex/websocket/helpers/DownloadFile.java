/*
 * Downloads one remote file through a WebSocketClient and returns its bytes, blocking the caller
 * until a reply is handled or ten seconds pass. The constructor registers the instance as a
 * message listener. getContents then sends a read request and waits on a lock object stored in a
 * static map under the request's hash. onMessage fills the buffer, sets _success and hands that
 * hash to ThreadUtils.wakeWaiter. The bytes arrive either through an HTTP GET using a returned
 * request id or as base64 chunks in the JSON replies, re-requested by offset until the size is
 * reached. Errors go to FileProgressListeners.
 */
package com.lanlarex.websocket.helpers;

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

import org.json.JSONObject;

public class DownloadFile implements WebSocketClientMessageListener {
    /**
     * Static and shared by all DownloadFile instances: it maps a request hash to the object its
     * getContents call waits on. Access is guarded by synchronizing on the map itself.
     */
    private static final HashMap<String, Object> FILE_RECEIVE_WAIT_OBJECT = new HashMap<String, Object>();
 
    
    private final int LIMIT = 1024 * 128;
    private final WebSocketClient _websocketClient;
    private final String _remotePath;
    /**
     * Bytes received so far on the chunked path. Each JSON reply advances it by NumRead, and the
     * next request starts there.
     */
    private int _offset = 0;
    private FileRead _fileRead;
    /**
     * Set by onMessage only after a complete read. getContents checks it after waking to choose
     * between the bytes and null.
     */
    private boolean _success;
    /**
     * Holds the downloaded bytes. It is reset before an HTTP read and appended to by each base64
     * chunk.
     */
    private final ByteArrayOutputStream _fileContents = new ByteArrayOutputStream();
    private final FileProgressNotifier _fileProgressNotifier = new FileProgressNotifier();
    
    /**
     * Registers as a listener at construction, but replies are ignored until getContents sets
     * _fileRead.
     */
    public DownloadFile(WebSocketClient websocketClient, String filename){
        websocketClient.addMessageListener(this);
        _websocketClient = websocketClient;
        _remotePath = filename;
    }

    public void addFileProgressListener(FileProgressListener fileProgressListener) {
        _fileProgressNotifier.addEventListener(fileProgressListener);
    }

    public void removeFileProgressListener(FileProgressListener fileProgressListener) {
        _fileProgressNotifier.removeEventListener(fileProgressListener);
    }

    @Override
    public void onMessage(WebSocketClientMessageReceivedEvent e) {
        WebSocketClient websocketClient = e.getClient();
        JSONObject jsonMessage = e.getJsonMessage();
        
        // Every message from the client passes through here, so anything other than a file read
        // reply returns at once.
        String message = jsonMessage.getString("Message");
        if("File Read Response".equals(message) == false){
            return;
        }

        
        String status = jsonMessage.getString("Status");
        JSONObject meta = jsonMessage.getJSONObject("Meta");
        String hash = meta.getString("Hash");
        // Responses for another instance's request are ignored by comparing hashes.
        if(null == _fileRead || !_fileRead.getHash().equals(hash)){
            return;
        }
        
        // A failed read reports the whole JSON reply as error text and passes the hash to
        // wakeWaiter without setting _success, so getContents returns null.
        if("Fail".equalsIgnoreCase(status)){
            _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, String.format("File Download Failed: %s", jsonMessage.toString())));
            ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
            return;
        }
        
        try {
            // A RequestID in the reply selects the HTTP path. Without one, the file data is inline
            // as base64.
            if(jsonMessage.has("RequestID")){
                long requestId = jsonMessage.getLong("RequestID");
                
                // the file contents are fetched over HTTP using the request id
                URL url = new URL(String.format("http://%s/query.cgi?request=%d", websocketClient.getIpAddress(), requestId));
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                int httpGetStatus = connection.getResponseCode();
            
                if(HttpURLConnection.HTTP_OK == httpGetStatus){
                    try {
                        DataInputStream in = new DataInputStream(connection.getInputStream());
                        byte[] buffer = new byte[4096];

                        int readBytes, progressPercentage = -1;
                        int contentLength = connection.getContentLength();

                        // Discards anything written earlier, so the buffer holds only this
                        // response body.
                        _fileContents.reset();
                        // The loop ends when read returns -1 at end of stream, or on a zero-byte
                        // read.
                        while(0 < (readBytes = in.read(buffer))){
                            _fileContents.write(buffer, 0, readBytes);

                            // Whole-number percentage of the announced length: for example, 2048
                            // of 8192 bytes gives 25.
                            int tempProgressPercent = _fileContents.size() * 100 / contentLength;
                            if(tempProgressPercent != progressPercentage){
                                progressPercentage = tempProgressPercent;
                            }
                            
                        }
                        in.close();
                        _fileContents.close();
                        _success = true;
                        // _success is set before the hash goes to wakeWaiter, so getContents finds
                        // it true on waking.
                        ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                    } catch(Exception ex){
                        ex.printStackTrace();
                        _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, ex.getMessage()));
                        ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                    } finally {
                        connection.disconnect();
                    }
                } else {
                    // A non-200 status is printed and reported with the URL, and the hash goes to
                    // wakeWaiter with _success still false.
                    System.out.println(url + " return code " + httpGetStatus);
                    _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, url + " return code " + httpGetStatus));
                    ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                }
            } else {
                String fileData = jsonMessage.getString("Data");
                byte[] contents = Base64.getDecoder().decode(fileData);
                // Chunks are appended in reply order, so the buffer grows across successive
                // replies.
                _fileContents.write(contents);

                int numberOfBytesRead = jsonMessage.getInt("NumRead");
                System.out.println("numberOfBytesRead: " + numberOfBytesRead);

                _offset += numberOfBytesRead;

                int fileSize = jsonMessage.getInt("Size");
                int percent = _fileContents.size() * 100 / fileSize;

                // With a Size of 300000 and replies of 131072 bytes, the offset goes 131072,
                // 262144, then 300000, which equals Size and completes. A smaller offset sends the
                // same request again.
                if(fileSize == _offset){
                    _fileContents.close();
                    _success = true;
                    ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                } else if(_offset > fileSize){
                    throw new RuntimeException("Offset past end of file");
                } else {
                    System.out.println("read more file @ " + new Date().toString());

                    ((FileReadWithOffset)_fileRead).setOffset(_offset);
                    // The same request object is resent with its offset moved to _offset, so the
                    // next reply continues where this one ended.
                    _websocketClient.send(_fileRead);
                }
            }
        
        
        } catch (IOException ex){
            // Both catch blocks report the exception message through the progress listeners.
            _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, ex.getMessage()));
        } catch (Exception ex) {
            _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, ex.getMessage()));
        }
     }

    public byte[] getContents(){
        // Replies are matched against this request's hash in onMessage.
        _fileRead = new FileReadWithRequestId(_remotePath);
        
        // A lock object private to this call, registered under the hash so the reply handler can
        // look it up.
        Object thisFileWaitObject = new Object();
        synchronized(FILE_RECEIVE_WAIT_OBJECT){
            FILE_RECEIVE_WAIT_OBJECT.put(_fileRead.getHash(), thisFileWaitObject);
        }
        
        try {
            synchronized(thisFileWaitObject){
                // Sent while holding the lock, so the response cannot notify before the wait.
                _websocketClient.send(_fileRead);
                // Waits at most 10000 ms. If nothing wakes it, _success stays false and null is
                // returned.
                thisFileWaitObject.wait(10000);
            }
        } catch (InterruptedException ex) {
            _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, ex.getMessage()));
        } finally {
            synchronized(FILE_RECEIVE_WAIT_OBJECT){
                // The two-argument remove drops the entry only if it still maps to this call's
                // object, leaving any later registration under the same hash in place.
                FILE_RECEIVE_WAIT_OBJECT.remove(_fileRead.getHash(), thisFileWaitObject);
            }
        }
        
        // After this, replies are no longer delivered to this instance.
        _websocketClient.removeMessageListener(this);
        
        if(_success){
            System.out.println(_fileRead.getFilename() + " was received");
            // toByteArray returns a newly allocated copy of the buffered bytes.
            return _fileContents.toByteArray();
        } else {
            System.out.println(_fileRead.getFilename() + " read Failed");
            return null;
        }
    }
}
