/*
 * Downloads one remote file in two stages. A FileReadWithRequestId request goes over the
 * WebSocket, and when a "File Read Response" with the same request id reports Ready, the bytes are
 * fetched by HTTP GET from the device's query.cgi using that id. getContents sends the request and
 * blocks on _fileReceiveWaitObject. onMessage does the HTTP fetch, records success or an error,
 * then sets _responseReceived and notifies. Instances come from create, which registers the
 * listener; getContents unregisters it afterwards.
 */
package com.lanlarex.janoslib.net.websocket.helpers;

import com.lanlarex.janoslib.net.websocket.WebSocketClient;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageListener;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageReceivedEvent;
import com.lanlarex.janoslib.net.websocket.messages.FileReadWithRequestId;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DownloadFileHelper implements WebSocketClientMessageListener
{
    private final WebSocketClient _websocketClient;
    private final String _remoteFilepath;
    private final FileReadWithRequestId _fileRead;
    private final Object _fileReceiveWaitObject = new Object();
    private final ByteArrayOutputStream _fileContents = new ByteArrayOutputStream();
    private boolean _success;
    private Exception _error = null;
    /**
     * Volatile because getContents writes it on the caller's thread while onMessage reads it on
     * whatever thread delivers messages.
     */
    private volatile long _requestIdToWaitFor;
    /**
     * Set under the wait lock before notifying, so a response that arrives before getContents
     * starts waiting is not lost: the loop sees true and never waits.
     */
    private boolean _responseReceived = false;

    private DownloadFileHelper(WebSocketClient websocketClient, String remoteFilepath) {
        _websocketClient = websocketClient;
        _remoteFilepath = remoteFilepath;
        _fileRead = new FileReadWithRequestId(_remoteFilepath);
    }

    /**
     * Registers the listener at creation, before any request goes out, so no response can arrive
     * unheard.
     */
    public static DownloadFileHelper create(WebSocketClient websocketClient, String remoteFilepath)
    {
        DownloadFileHelper readFile = new DownloadFileHelper(websocketClient, remoteFilepath);
        websocketClient.addMessageListener(readFile);
        return readFile;
    }

    @Override
    public void onMessage(WebSocketClientMessageReceivedEvent event) 
    {
        WebSocketClient websocketClient = event.getClient();
        JSONObject jsonMessage = event.getJsonMessage();
        String message = jsonMessage.getString("Message");

        if ("File Read Response".equals(message)) {

            // Responses without a RequestID, or with a different one, belong to other requests and
            // are ignored, so several helpers can listen on one client.
            if( ! jsonMessage.has("RequestID"))
                return;

            long requestId = jsonMessage.getLong("RequestID");

            if( _requestIdToWaitFor != requestId )
                // This is not the file response that we are looking for.
                return;

            String status = jsonMessage.getString("Status");

            // Only "Ready" leads to a fetch; any other status is recorded as an error that names
            // the path and the status.
            if( "Ready".equalsIgnoreCase(status) )
            {
                try
                {
                    // The request id selects the file on the HTTP side: with id 42 the URL ends in
                    // "/query.cgi?request=42" on the host from getIpAddress.
                    URL                url        = new URL(String.format("http://%s/query.cgi?request=%d", websocketClient.getIpAddress(), requestId));
                    HttpURLConnection  connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    int                httpGetStatus = connection.getResponseCode();

                    System.out.println(String.format("%s %s [%s] - %s %s", connection.getRequestMethod(), url, _remoteFilepath, connection.getResponseCode(), connection.getResponseMessage()));

                    if (200 == httpGetStatus)
                    {
                        try
                        {
                            final DataInputStream in         = new DataInputStream(connection.getInputStream());
                            final byte[]          buffer     = new byte[4096];
                            int                   bytesRead;
                            final int             targetSize = connection.getContentLength();
                            int                   progress   = 0;

                            // Discards any bytes from an earlier fetch before writing this body.
                            _fileContents.reset();

                            // Reads 4096-byte chunks until read returns 0 or -1.
                            while (0 < (bytesRead = in.read(buffer)))
                            {
                                _fileContents.write(buffer, 0, bytesRead);
                                // Integer percentage with the multiplication done first: 2048
                                // bytes of an 8192-byte body gives 25.
                                progress = _fileContents.size() * 100 / targetSize;
                            }
                            in.close();
                            _fileContents.close();
                            _success = true;
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            _error = ex;
                        }
                        finally
                        {
                            connection.disconnect();
                        }
                    }
                    else
                    {
                        // A status other than 200 leaves _success false and _error null, so the
                        // caller gets null contents with wasError() false.
                        System.out.println( url + " return code " + httpGetStatus);
                        connection.disconnect();
                    }
                }
                catch (Exception ex)
                {
                    _error = ex;
                }
            }
            else {
                _error = new RuntimeException(String.format("Error reading %s: %s", _remoteFilepath, status));
            }
            // Reached after every matching response, success or failure, so the waiter in
            // getContents is always released.
            synchronized (_fileReceiveWaitObject)
            {
                _responseReceived = true;
                _fileReceiveWaitObject.notifyAll();
            }
        }
    }

    public byte[] getContents()
    {
        try
        {
            // The id is set before sending so that a reply arriving right after send is not
            // filtered out as someone else's.
            _requestIdToWaitFor = _fileRead.getRequestId();
            _websocketClient.send(_fileRead);

            // Fixed 60-second deadline; the loop recomputes what remains, so an early wake-up
            // without a response waits only for the rest.
            long deadline = System.currentTimeMillis() + 60_000;
            synchronized (_fileReceiveWaitObject)
            {
                long remaining;
                // On timeout the loop exits with _responseReceived false, and the result is null
                // with no error recorded.
                while (!_responseReceived && (remaining = deadline - System.currentTimeMillis()) > 0)
                {
                    _fileReceiveWaitObject.wait(remaining);
                }
            }
        }
        catch (Exception ex)
        {
            _error = ex;
        }

        // The listener is removed on every exit path, timeout included.
        _websocketClient.removeMessageListener(this);

        // Null whenever no body was read completely; wasError and getError tell recorded failures
        // apart from timeouts.
        return _success ? _fileContents.toByteArray() : null;
    }

    public boolean wasError() {
        return null != _error;
    }

    public Exception getError() {
        return _error;
    }
}
