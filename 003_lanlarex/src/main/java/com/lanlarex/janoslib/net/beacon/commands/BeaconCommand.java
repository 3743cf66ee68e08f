/*
 * Serializes a beacon command into a cached, length-prefixed big-endian frame. getBytes builds the
 * frame once under _lock: a two-byte length placeholder, the serial number, the length-prefixed
 * command name, then whatever appendCommandBytes in a subclass writes. Afterwards the placeholder
 * is patched with the size of everything after it. Subclasses use writeString and appendSecurity
 * from inside appendCommandBytes to add their own fields.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import com.lanlarex.janoslib.net.beacon.Beacon;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class BeaconCommand
{
	/**
	 * Used as the serial when the one-argument constructor is called.
	 */
	private static final int BROADCAST_SERIAL = -1;

	public static final String QUERY = "QUERY";
	public static final String QUERY_ALL = "QUERY_ALL";
	public static final String GET_INFO = "GET_INFO";
	public static final String SET_INFO = "SET_INFO";
	public static final String SET_HOSTNAME = "SET_HOSTNAME";
	public static final String SET_DHCP = "SET_DHCP";
	public static final String REBOOT = "REBOOT";
	public static final String ACK_ATTENTION = "ACK_ATTENTION";
	public static final String GET_MEMORY = "GET_MEMORY";
	public static final String IDENTIFY = "IDENTIFY";

	/**
	 * Guards the lazy build of _bytes; it is protected, so subclasses can share the same lock.
	 */
	protected final Object _lock = new Object();
	private final String _command;
	private final int _serialNumber;
	/**
	 * Stays null until the first getBytes call and is returned unchanged after that, so the
	 * subclass fields must be final by then.
	 */
	private byte[] _bytes = null;

	protected BeaconCommand(String command)
	{
		this(command, BROADCAST_SERIAL);
	}

	protected BeaconCommand(String command, int serialNumber)
	{
		_command = command;
		_serialNumber = serialNumber;
	}

	public byte[] getBytes()
	{
		synchronized (_lock)
		{
			return doCache();
		}
	}

	public int getSerialNumber()
	{
		return _serialNumber;
	}

	private byte[] doCache()
	{
		if (null == _bytes)
		{
			try
			{
				// build the message
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				// The frame length is not known until the subclass has written, so two zero bytes
				// hold its place for now.
				dos.writeShort(0); // this is the length that we will come back and change later

				// build the beacon data
				dos.writeInt(_serialNumber);

				// The prefix counts characters while the body is written as bytes, so the two only
				// agree for single-byte characters.
				dos.writeShort((short)_command.length());
				dos.write(_command.getBytes(), 0, _command.length());

				// call subclasses
				appendCommandBytes(dos);

				byte[] bytes = baos.toByteArray();
				// The length excludes the two prefix bytes themselves. For "QUERY" with nothing
				// appended it is 4 + 2 + 5 = 11, which gives prefix bytes 0x00 0x0B.
				int length = bytes.length - 2;
				bytes[0] = (byte)((length >> 8) & 0xff);
				bytes[1] = (byte)(length & 0xff);

				_bytes = bytes;
			}
			catch (Exception ex)
			{
				// A checked failure, including a missing nonce from appendSecurity, reaches
				// getBytes callers as an unchecked exception, and _bytes stays null.
				throw new RuntimeException("Error building beacon command", ex);
			}
		}

		return _bytes;
	}

	protected abstract void appendCommandBytes(DataOutputStream dos)
			throws IOException;

	protected void writeString(DataOutputStream dos, String string)
			throws IOException
	{
		// getBytes() with no argument uses the platform default charset, and the short prefix
		// holds that byte count.
		byte[] bytes = string.getBytes();
		dos.writeShort((short)bytes.length);
		dos.write(bytes, 0, bytes.length);
	}

	protected void appendSecurity(DataOutputStream dos, String nonce, String username, String password)
			throws IOException
	{
		if (null != nonce)
		{
			try
			{
				// The string written is "username:" followed by the hex MD5 of
				// "username:nonce:password", so the password itself is never sent.
				MessageDigest md = MessageDigest.getInstance("MD5");

				byte[] hashBytes = (username + ":" + nonce + ":" + password).getBytes();
				md.update(hashBytes);
				byte[] digest = md.digest();
				String digestString = HexUtils.bytesToHex(digest);
				digestString = username + ":" + digestString;

				writeString(dos, digestString);
				nonce = null;
			}
			catch (NoSuchAlgorithmException ex)
			{
				String stacktrace = ExceptionUtils.getStackTrace(ex);
				Beacon.LOGGER.severe(stacktrace);
			}
		}
		else
		{
			throw new IOException("Command is missing the security nonce");
		}
	}
}
