// A stand-in for the device's web server (TCP 80: the WebSocket console and query.cgi), played by
// the stand-in program in stubs/jnior for runs and tests of the program. Not the device itself.
package jniorstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

/**
 * Port 80 reads each request's header: a WebSocket upgrade is handed to a Java-WebSocket server
 * (on a loopback port of its own, the bytes piped both ways); `GET /query.cgi?request=<id>`
 * returns the bytes that a `File Read` with that RequestID put aside.
 * <p>
 * WebSocket messages (JSON text): anything before login gets
 * {"Message":"Error","Text":"Unauthorized","Nonce":n}; {"Auth-Digest":"user:HEX(MD5(user:n:password))"}
 * gets {"Message":"Authenticated",...}; then `Console Open` / `Console Stdin` / `Console Close`
 * drive a console (the same login and prompt as Telnet, text in `Console Stdout`), and
 * `File Read` answers `File Read Response`.
 */
public class WebService
{
    private static final int PORT = 80;
    private static final Pattern QUERY_PATTERN = Pattern.compile("^GET /query\\.cgi\\?request=(\\d+)[ &]");

    /** State of one WebSocket connection. */
    private static class Connection
    {
        String _nonce;
        boolean _authenticated;
        Shell _shell;
        Unit.Session _session;
        String _remote;
    }

    public void start(final Unit unit) throws Exception
    {
        final CountDownLatch started = new CountDownLatch(1);
        final WebSocketServer webSocketServer = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
        {
            @Override
            public void onStart()
            {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake)
            {
                if (unit.isRebooting())
                {
                    conn.close();
                    return;
                }
                Connection connection = new Connection();
                connection._remote = handshake.getFieldValue("X-Stub-Remote");
                connection._session = unit.addSession("websocket", connection._remote, PORT, () -> conn.close());
                conn.setAttachment(connection);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote)
            {
                Connection connection = conn.getAttachment();
                if (null != connection)
                {
                    unit.removeSession(connection._session);
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message)
            {
                try
                {
                    message(unit, conn, message);
                }
                catch (Exception ex)
                {
                    System.out.println(unit.getAddress().getHostAddress() + " websocket: " + ex);
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex)
            {
                System.out.println(unit.getAddress().getHostAddress() + " websocket: " + ex);
            }
        };
        // the client answers no ping
        webSocketServer.setConnectionLostTimeout(0);
        webSocketServer.setReuseAddr(true);
        webSocketServer.setDaemon(true);
        webSocketServer.start();
        started.await();

        final ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(unit.getAddress(), PORT));
        Thread thread = new Thread(() -> {
            while (true)
            {
                try
                {
                    final Socket socket = serverSocket.accept();
                    Thread request = new Thread(() -> serve(unit, socket, webSocketServer.getPort()), "http " + socket.getRemoteSocketAddress());
                    request.setDaemon(true);
                    request.start();
                }
                catch (IOException ex)
                {
                    System.out.println("http: " + ex);
                }
            }
        }, "http " + unit.getAddress().getHostAddress());
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Unit unit, Socket socket, int webSocketPort)
    {
        try
        {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            int b;
            while (-1 != (b = in.read()))
            {
                header.write(b);
                String text = header.toString(StandardCharsets.ISO_8859_1.name());
                if (text.endsWith("\r\n\r\n") || 16384 < header.size())
                {
                    break;
                }
            }
            String request = header.toString(StandardCharsets.ISO_8859_1.name());
            if (unit.isRebooting() || request.isEmpty())
            {
                socket.close();
                return;
            }
            if (request.toLowerCase().contains("\nupgrade: websocket"))
            {
                // the remote address rides along for ps and netstat
                String remote = socket.getRemoteSocketAddress().toString().replace("/", "");
                request = request.substring(0, request.length() - 2) + "X-Stub-Remote: " + remote + "\r\n\r\n";
                pipe(socket, request.getBytes(StandardCharsets.ISO_8859_1), webSocketPort);
                return;
            }
            Matcher matcher = QUERY_PATTERN.matcher(request);
            byte[] body = matcher.find() ? unit.takePendingRead(Long.parseLong(matcher.group(1))) : null;
            String status = null == body ? "404 Not Found" : "200 OK";
            if (null == body)
            {
                body = "Not Found\r\n".getBytes(StandardCharsets.US_ASCII);
            }
            out.write(String.format("HTTP/1.1 %s\r\nContent-Type: application/octet-stream\r\nContent-Length: %d\r\nConnection: close\r\n\r\n",
                                    status, body.length).getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            socket.close();
        }
        catch (IOException ex)
        {
            System.out.println("http: " + ex);
        }
    }

    /** Hands the connection to the WebSocket server: the header read so far, then bytes both ways. */
    private void pipe(final Socket client, byte[] header, int webSocketPort) throws IOException
    {
        final Socket server = new Socket(InetAddress.getLoopbackAddress(), webSocketPort);
        server.setTcpNoDelay(true);
        client.setTcpNoDelay(true);
        server.getOutputStream().write(header);
        Thread back = new Thread(() -> copy(server, client), "websocket pipe");
        back.setDaemon(true);
        back.start();
        copy(client, server);
    }

    private static void copy(Socket from, Socket to)
    {
        byte[] buffer = new byte[8192];
        try
        {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int read;
            while (-1 != (read = in.read(buffer)))
            {
                out.write(buffer, 0, read);
                out.flush();
            }
        }
        catch (IOException ex)
        {
            // one side closed
        }
        finally
        {
            try
            {
                from.close();
                to.close();
            }
            catch (IOException ex)
            {
                // already closed
            }
        }
    }

    private void message(Unit unit, final WebSocket conn, String text) throws IOException
    {
        Connection connection = conn.getAttachment();
        JSONObject json = new JSONObject(text);
        if (json.has("Auth-Digest"))
        {
            String digest = json.getString("Auth-Digest");
            int colon = digest.indexOf(':');
            if (null != connection._nonce && -1 != colon && unit.getUsername().equals(digest.substring(0, colon))
                && unit.digest(connection._nonce).equalsIgnoreCase(digest.substring(colon + 1)))
            {
                connection._authenticated = true;
                connection._nonce = null;
                unit.log("websocket login from " + connection._remote);
                conn.send(new JSONObject().put("Message", "Authenticated").put("Administrator", true).put("Control", true).toString());
            }
            else
            {
                unauthorized(unit, conn, connection);
            }
            return;
        }
        if (!connection._authenticated)
        {
            unauthorized(unit, conn, connection);
            return;
        }
        String message = json.optString("Message");
        JSONObject meta = json.optJSONObject("Meta");
        switch (message)
        {
            case "Console Open":
            {
                JSONObject response = new JSONObject().put("Message", "Console Response").put("Status", "Established");
                conn.send(withMeta(response, meta).toString());
                if (null == connection._shell)
                {
                    connection._shell = new Shell(unit, new Shell.Output()
                    {
                        @Override
                        public void write(String data)
                        {
                            conn.send(new JSONObject().put("Message", "Console Stdout").put("Data", data).toString());
                        }

                        @Override
                        public void close()
                        {
                            conn.send(new JSONObject().put("Message", "Console Response").put("Status", "Closed").toString());
                        }
                    }, "login failed");
                    connection._shell.start();
                }
                break;
            }
            case "Console Stdin":
                if (null != connection._shell)
                {
                    connection._shell.input(json.optString("Data"));
                }
                break;
            case "Console Close":
                connection._shell = null;
                conn.send(withMeta(new JSONObject().put("Message", "Console Response").put("Status", "Closed"), meta).toString());
                break;
            case "File Read":
            {
                String path = json.optString("File");
                File file = unit.resolve("/", path);
                JSONObject response = new JSONObject().put("Message", "File Read Response").put("File", path);
                if (null == file || !file.isFile())
                {
                    response.put("Status", "Fail").put("Error", path + ": No such file or directory");
                }
                else
                {
                    long requestId = json.getLong("RequestID");
                    unit.putPendingRead(requestId, Files.readAllBytes(file.toPath()));
                    response.put("Status", "OK").put("RequestID", requestId).put("Size", file.length());
                }
                conn.send(withMeta(response, meta).toString());
                break;
            }
            default:
                // not asked by the program
                break;
        }
    }

    private void unauthorized(Unit unit, WebSocket conn, Connection connection)
    {
        connection._nonce = Unit.randomNonce();
        conn.send(new JSONObject().put("Message", "Error").put("Text", "Unauthorized").put("Nonce", connection._nonce).toString());
    }

    private static JSONObject withMeta(JSONObject response, JSONObject meta)
    {
        return null == meta ? response : response.put("Meta", meta);
    }
}
