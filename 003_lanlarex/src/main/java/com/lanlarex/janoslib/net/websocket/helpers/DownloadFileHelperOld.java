/*
 * Downloads a remote file by matching responses on the file hash in their Meta object rather than
 * on the request id, and reports failures as FileProgressListener events instead of a stored
 * error. getContents builds a fresh FileReadWithRequestId, stores a per-call wait object under its
 * hash in a static map shared by all instances, sends the request and waits up to 10 seconds.
 * onMessage fetches the bytes by HTTP GET from query.cgi and passes the map and hash to
 * ThreadUtils.wakeWaiter to release that caller. The constructor registers the listener and
 * getContents removes it.
 */
package com.lanlarex.janoslib.net.websocket.helpers;

import com.lanlarex.janoslib.net.websocket.WebSocketClient;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageListener;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageReceivedEvent;
import com.lanlarex.janoslib.net.websocket.messages.FileReadWithRequestId;
import com.lanlarex.janoslib.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class DownloadFileHelperOld implements WebSocketClientMessageListener
{
    /**
     * Keyed by request hash and shared by every instance; adds happen under the map's own lock.
     */
    private static final HashMap<String, Object> FILE_RECEIVE_WAIT_OBJECT = new HashMap<>();
    private final int LIMIT = 128 * 1024;
    private final WebSocketClient _websocketClient;
    private final String _remotePath;
    private int _offset = 0;
    private FileReadWithRequestId _fileRead;
    private boolean _success;
    private final ByteArrayOutputStream _fileContents = new ByteArrayOutputStream();
    /**
     * Holds the progress listeners; error events go out through it.
     */
    private final FileProgressNotifier _fileProgressNotifier = new FileProgressNotifier();

    public DownloadFileHelperOld(WebSocketClient websocketClient, String filename)
    {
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
    public void onMessage(WebSocketClientMessageReceivedEvent event) {
        WebSocketClient websocketClient = event.getClient();
        JSONObject jsonMessage = event.getJsonMessage();
        String message = jsonMessage.getString("Message");

        if ("File Read Response".equals(message)) {
            String status = jsonMessage.getString("Status");
            JSONObject meta = jsonMessage.getJSONObject("Meta");
            String hash = meta.getString("Hash");

            // _fileRead is null until getContents runs, so earlier responses are ignored, and a
            // different hash means the response is for another download.
            if (null == _fileRead || ! hash.equals(_fileRead.getHash()))
            {
                return;
            }

            // Any status other than "Fail" goes ahead. A response without a RequestID does nothing
            // further and wakes nobody, so the caller waits out its 10 seconds.
            if( ! "Fail".equalsIgnoreCase(status) )
            {
                try
                {
                    if( jsonMessage.has("RequestID"))
                    {
                        long requestId = jsonMessage.getLong("RequestID");

                        // Builds the fetch URL from the client's address and the response's
                        // request id, e.g. id 7 ends in "/query.cgi?request=7".
                        URL url = new URL(String.format("http://%s/query.cgi?request=%d", websocketClient.getIpAddress(), requestId));
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");

                        int httpGetStatus = connection.getResponseCode();
                        if (200 == httpGetStatus)
                        {
                            try
                            {
                                final DataInputStream in = new DataInputStream(connection.getInputStream());
                                final byte[] buffer = new byte[4096];
                                int bytesRead;
                                final int targetSize = connection.getContentLength();
                                int progress = 0;

                                _fileContents.reset();

                                while (0 < (bytesRead = in.read(buffer)))
                                {
                                    _fileContents.write(buffer, 0, bytesRead);
                                    // Integer percentage with the multiplication before the
                                    // division: 1000 bytes of 4000 gives 25.
                                    progress = (_fileContents.size() * 100) / targetSize;
                                }
                                in.close();
                                _fileContents.close();
                                _success = true;

                                // A fully read body or a read error wakes the waiter here.
                                ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent( this, _remotePath, ex.getMessage()));
                                ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                            }
                            finally
                            {
                                connection.disconnect();
                            }
                        }
                        else
                        {
                            // A status other than 200 reports an error event that carries the URL
                            // and code, then wakes the waiter.
                            connection.disconnect();
                            System.out.println(url + " return code " + httpGetStatus);
                            _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent( this, _remotePath, url + " return code " + httpGetStatus));
                            ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
                        }
                    }
                }
                catch (IOException ex)
                {
                    // A failure while opening the connection or getting the status raises an error
                    // event but no wakeWaiter, so getContents waits out its full 10 seconds.
                    _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent( this, _remotePath, ex.getMessage()));
                }
                catch (Exception ex)
                {
                    _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent( this, _remotePath, ex.getMessage()));
                }
            }
            else
            {
                // The failure event includes the whole response JSON as text.
                _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remotePath, String.format("File Download Failed: %s", jsonMessage.toString())));
                ThreadUtils.wakeWaiter(FILE_RECEIVE_WAIT_OBJECT, hash);
            }
        }
    }

    public byte[] getContents()
    {
        // Each call makes a new request and so a new hash key for the map.
        _fileRead = new FileReadWithRequestId(_remotePath);

        Object thisFileWaitObject = new Object();

        synchronized (FILE_RECEIVE_WAIT_OBJECT)
        {
            // The wait object is registered before sending, so the hash can be found in the map
            // however fast the response arrives.
            FILE_RECEIVE_WAIT_OBJECT.put(_fileRead.getHash(), thisFileWaitObject);
        }

        try
        {
            // The send happens while this thread holds thisFileWaitObject, and wait gives up that
            // monitor only once waiting has begun.
            synchronized (thisFileWaitObject)
            {
                _websocketClient.send(_fileRead);
                // A single timed wait with no condition check: it ends on a notify or after 10,000
                // ms, and _success alone decides the result.
                thisFileWaitObject.wait(10_000);
            }
        }
        catch (InterruptedException ex)
        {
            // An interrupt is reported as an error event, and the method then returns null unless
            // a body was already read.
            _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent( this, _remotePath, ex.getMessage()));
        }

        // Unregisters whatever the outcome, so this instance receives no more messages.
        _websocketClient.removeMessageListener(this);

        if( _success )
        {
            System.out.println(_fileRead.getFilename() + " was received");
            return _fileContents.toByteArray();
        }
        System.out.println(_fileRead.getFilename() + " read Failed");
        return null;
    }
}
