// A stand-in for the device's Telnet server (TCP 23), played by the stand-in program in
// stubs/jnior for runs and tests of the program. Not the device itself.
package jniorstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Raw Telnet: option bytes from the client are skipped, no options are offered. */
public class TelnetService
{
    private static final int PORT = 23;

    public void start(final Unit unit) throws IOException
    {
        final ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(unit.getAddress(), PORT));
        Thread thread = new Thread(() -> {
            while (true)
            {
                try
                {
                    final Socket socket = serverSocket.accept();
                    if (unit.isRebooting())
                    {
                        socket.close();
                        continue;
                    }
                    Thread session = new Thread(() -> serve(unit, socket), "telnet " + socket.getRemoteSocketAddress());
                    session.setDaemon(true);
                    session.start();
                }
                catch (IOException ex)
                {
                    System.out.println("telnet: " + ex);
                }
            }
        }, "telnet " + unit.getAddress().getHostAddress());
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Unit unit, final Socket socket)
    {
        Unit.Session session = unit.addSession("telnet", socket.getRemoteSocketAddress().toString().replace("/", ""), PORT, socket);
        try
        {
            final OutputStream out = socket.getOutputStream();
            Shell shell = new Shell(unit, new Shell.Output()
            {
                @Override
                public void write(String text) throws IOException
                {
                    synchronized (out)
                    {
                        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    }
                }

                @Override
                public void close() throws IOException
                {
                    socket.close();
                }
            }, "Login incorrect.");
            shell.start();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            int skip = 0;
            boolean subnegotiation = false;
            int read;
            while (-1 != (read = in.read(buffer)))
            {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                for (int i = 0; i < read; i++)
                {
                    int b = buffer[i] & 0xFF;
                    if (subnegotiation)
                    {
                        // up to IAC SE
                        subnegotiation = 240 != b;
                    }
                    else if (0 < skip)
                    {
                        skip--;
                        if (250 == b)
                        {
                            subnegotiation = true;
                        }
                        else if (251 <= b && 254 >= b)
                        {
                            skip = 1;
                        }
                    }
                    else if (255 == b)
                    {
                        skip = 1;
                    }
                    else
                    {
                        text.write(b);
                    }
                }
                shell.input(new String(text.toByteArray(), StandardCharsets.ISO_8859_1));
            }
        }
        catch (IOException ex)
        {
            // the client or the unit closed the session
        }
        finally
        {
            unit.removeSession(session);
            try
            {
                socket.close();
            }
            catch (IOException ex)
            {
                // already closed
            }
        }
    }
}
