package com.lanlarex.janoslib.net;

/**
 * The server side a message came in on, handed to the listener with each message.
 */
public interface IClient
{
}
