/*
 * Blocks the calling thread until the client's callback delivers a response, then stores that
 * response's JSON on the message itself.
 */
package com.lanlarex.protocols.jmpprotocol.helpers;

import com.lanlarex.protocols.events.JmpProtocolMessageReceivedEvent;
import com.lanlarex.protocols.jmpprotocol.JmpProtocolClient;
import com.lanlarex.janoslib.net.websocket.messages.JniorMessage;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Helper to provide synchronous behavior for the asynchronous
 * send method of {@link JmpProtocolClient}.
 *
 */
public class AsyncSendHelper {

    public static void send(JmpProtocolClient jmpProtocolClient, JniorMessage jniorMessage) {
        // A one-element array, because the lambda can only capture an effectively final variable.
        final boolean[] responded = new boolean[1];

        try {
            jmpProtocolClient.send(jniorMessage, (JmpProtocolMessageReceivedEvent event) -> {
                JSONObject json = event.getJsonMessage();
                jniorMessage.setResponseJson(json);
                // The client object itself is the shared monitor. notifyAll wakes every thread
                // waiting on this client, and each one re-checks its own flag.
                synchronized (jmpProtocolClient) {
                    responded[0] = true;
                    jmpProtocolClient.notifyAll();
                }
            });
            synchronized (jmpProtocolClient) {
                // The loop covers spurious wakeups and a callback that fires before wait starts.
                // Wait has no timeout, so a missing response blocks forever.
                while (!responded[0]) {
                    jmpProtocolClient.wait();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
