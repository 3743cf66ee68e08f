package com.lanlarex.protocols.jmpprotocol.helpers;

import com.lanlarex.janoslib.net.websocket.helpers.FileProgressErrorEvent;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressListener;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressNotifier;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressUpdatedEvent;
import com.lanlarex.janoslib.net.websocket.messages.FileReadWithRequestId;
import com.lanlarex.protocols.events.JmpProtocolMessageListener;
import com.lanlarex.protocols.events.JmpProtocolMessageReceivedEvent;
import com.lanlarex.protocols.websockets.WebSocketClient;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads a remote file in two steps. A "File Read" request with a RequestID goes over the
 * websocket, then the response with the matching RequestID triggers an HTTP GET of
 * query.cgi?request=RequestID on the same unit.
 */
public class DownloadFileHelper implements JmpProtocolMessageListener
{
    private final WebSocketClient _websocketClient;
    private final String _remoteFilepath;
    private final FileReadWithRequestId _fileRead;
    private final Object _fileReceiveWaitObject = new Object();
    private final ByteArrayOutputStream _fileContents = new ByteArrayOutputStream();
    private final FileProgressNotifier _fileProgressNotifier = new FileProgressNotifier();
    private boolean _success;

    /**
     * Registers the new instance as a message listener; getContents unregisters it.
     */
    public DownloadFileHelper(WebSocketClient websocketClient, String remoteFilepath)
    {
        _websocketClient = websocketClient;
        _remoteFilepath = remoteFilepath;
        _fileRead = new FileReadWithRequestId(_remoteFilepath);
        _websocketClient.addMessageListener(this);
    }

    public void addFileProgressListener(FileProgressListener fileProgressListener)
    {
        _fileProgressNotifier.addEventListener(fileProgressListener);
    }

    @Override
    public void onMessage(JmpProtocolMessageReceivedEvent event)
    {
        JSONObject jsonMessage = event.getJsonMessage();
        String message = jsonMessage.getString("Message");

        // Only the File Read Response for this instance's RequestID is handled.
        if (!"File Read Response".equals(message) || !jsonMessage.has("RequestID")
                || _fileRead.getRequestId() != jsonMessage.getLong("RequestID"))
        {
            return;
        }

        String status = jsonMessage.getString("Status");
        // Any status other than Fail is treated as ready to fetch.
        if (!"Fail".equalsIgnoreCase(status))
        {
            try
            {
                URL url = new URL(String.format("http://%s/query.cgi?request=%d", _websocketClient.getHostAddress(), _fileRead.getRequestId()));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int httpGetStatus = connection.getResponseCode();

                System.out.println(String.format("%s %s [%s] - %s %s", connection.getRequestMethod(), url, _remoteFilepath, httpGetStatus, connection.getResponseMessage()));

                if (HttpURLConnection.HTTP_OK == httpGetStatus)
                {
                    try
                    {
                        final DataInputStream in = new DataInputStream(connection.getInputStream());
                        final byte[] buffer = new byte[4096];
                        final int targetSize = connection.getContentLength();
                        int bytesRead;

                        while (0 < (bytesRead = in.read(buffer)))
                        {
                            _fileContents.write(buffer, 0, bytesRead);
                            _fileProgressNotifier.notifyFileProgressUpdated(new FileProgressUpdatedEvent(this, _remoteFilepath, _fileContents.size() * 100f / targetSize));
                        }
                        in.close();
                        // _success is set only after the whole body has been read.
                        _success = true;
                    }
                    finally
                    {
                        connection.disconnect();
                    }
                }
                else
                {
                    _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remoteFilepath, url + " return code " + httpGetStatus));
                    connection.disconnect();
                }
            }
            catch (Exception ex)
            {
                _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remoteFilepath, ex.getMessage()));
            }
        }
        else
        {
            _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remoteFilepath, String.format("File Download Failed: %s", jsonMessage.toString())));
        }

        // The waiter is woken for the matching response, whether it succeeded or failed.
        synchronized (_fileReceiveWaitObject)
        {
            _fileReceiveWaitObject.notifyAll();
        }
    }

    /**
     * Sends the request and waits up to 60 s, then unregisters, so each instance serves one call.
     *
     * @return the file's bytes, or null unless the whole body was read.
     */
    public byte[] getContents()
    {
        try
        {
            // The lock is held across send and wait, so the response cannot notify before this
            // thread waits.
            synchronized (_fileReceiveWaitObject)
            {
                _websocketClient.send(_fileRead);
                _fileReceiveWaitObject.wait(60_000);
            }
        }
        catch (Exception ex)
        {
            _fileProgressNotifier.notifyFileProgressError(new FileProgressErrorEvent(this, _remoteFilepath, ex.getMessage()));
        }

        _websocketClient.removeMessageListener(this);

        return _success ? _fileContents.toByteArray() : null;
    }
}
