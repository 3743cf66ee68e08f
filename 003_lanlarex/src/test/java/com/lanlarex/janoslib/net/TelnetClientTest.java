package com.lanlarex.janoslib.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * TelnetClient always dials port 23, so the test's server listens there on a loopback address of
 * its own (binding port 23 needs root or a lowered net.ipv4.ip_unprivileged_port_start).
 */
class TelnetClientTest {

    private static final String HOST = "127.0.0.23";
    private ServerSocket _server;
    private TelnetClient _client;

    @BeforeEach
    void listen() throws IOException {
        _server = new ServerSocket(23, 1, InetAddress.getByName(HOST));
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    @AfterEach
    void close() throws IOException {
        if (null != _client) {
            _client.disconnect();
        }
        _server.close();
    }

    /**
     * one session: login:, password: (a refusal comes with the next login: in the same write), then
     * each command is echoed and answered before a prompt
     */
    private void serve() {
        try (Socket socket = _server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            write(out, "\r\nlogin: ");
            while (true) {
                String user = in.readLine();
                write(out, "password: ");
                String password = in.readLine();
                if ("jnior".equals(user) && "secret".equals(password)) {
                    break;
                }
                write(out, "Login incorrect.\r\n\r\nlogin: ");
            }
            write(out, "\r\nunit-a /> ");
            for (String command; null != (command = in.readLine()); ) {
                // a unit takes a moment to answer
                Thread.sleep(50);
                write(out, command + "\r\nanswer to " + command + "\r\nunit-a /flash> ");
            }
        } catch (IOException | InterruptedException ex) {
            // the test closed the connection
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes());
        out.flush();
    }

    @Test
    void logsInAndExecutes() throws Exception {
        _client = new TelnetClient(HOST);
        assertTrue(_client.connect(HOST));
        assertTrue(_client.login("jnior", "secret"));

        assertEquals("\r\nanswer to date", _client.exec("date", 5000));
        // read after a command: the prompt that ends the login sets it just after login() may return
        assertEquals("unit-a", _client.getHostname());
    }

    @Test
    void wrongPasswordThrows() throws Exception {
        _client = new TelnetClient(HOST);
        assertTrue(_client.connect(HOST));
        assertThrows(LoginFailedException.class, () -> _client.login("jnior", "wrong"));
    }

    @Test
    void theRightPasswordLogsInAfterARefusalThatBringsTheNextPrompt() throws Exception {
        _client = new TelnetClient(HOST);
        assertTrue(_client.connect(HOST));
        assertThrows(LoginFailedException.class, () -> _client.login("jnior", "wrong"));
        assertTrue(_client.login("jnior", "secret"));
        assertEquals("\r\nanswer to date", _client.exec("date", 5000));
    }
}
