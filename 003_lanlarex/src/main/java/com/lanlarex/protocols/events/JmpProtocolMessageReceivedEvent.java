package com.lanlarex.protocols.events;

import com.lanlarex.protocols.jmpprotocol.JmpProtocolClient;

import org.json.JSONObject;

/**
 * Holds one received JMP message as JSON, stored as given.
 */
public class JmpProtocolMessageReceivedEvent
		extends ConnectionEvent
{
	private final JSONObject _jsonMessage;

	public JmpProtocolMessageReceivedEvent(JmpProtocolClient source, JSONObject jsonMessage)
	{
		super(source);
		_jsonMessage = jsonMessage;
	}

	public JSONObject getJsonMessage()
	{
		return _jsonMessage;
	}
}
