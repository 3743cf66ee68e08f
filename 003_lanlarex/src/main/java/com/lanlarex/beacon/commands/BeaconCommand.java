/*
 * Builds the length-prefixed byte frame for a beacon command: a big-endian short holding the count
 * of bytes that follow, the serial number as an int, the command name with a short length, then
 * whatever payload a subclass writes in appendCommandBytes. getBytes builds the frame once under
 * _lock and caches it. appendSecurity adds a username-prefixed MD5 hex digest and consumes the
 * nonce.
 */
package com.lanlarex.beacon.commands;

import com.lanlarex.beacon.Beacon;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BeaconCommand
{
	protected final Object _lock = new Object();
	protected int SerialNumber = -1;
	protected String Command;
	/**
	 * Cached frame; it stays null until a build succeeds, so a failed build is tried again on the
	 * next call.
	 */
	private byte[] _bytes = null;

	public byte[] getBytes()
	{
		synchronized (_lock)
		{
			if (null == _bytes)
			{

				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);

					dos.writeShort((short) 0); // temporarily
					dos.writeInt(SerialNumber);
					dos.writeShort((short) Command.length());

					dos.write(Command.getBytes(), 0, Command.length());
					this.appendCommandBytes(dos);

					byte[] bytes = baos.toByteArray();

					// overwrite the temporary length
					int length = bytes.length - 2;
					// Example: GET_INFO with no payload gives 2+4+2+8 = 16 bytes, so length 14 is
					// stored as 0x00, 0x0E.
					bytes[0] = (byte) ((length >> 8) & 0xff);
					bytes[1] = (byte) (length & 0xff);

					_bytes = bytes;
				} catch (Exception ex)
				{
					String stacktrace = ExceptionUtils.getStackTrace(ex);

					Beacon.LOGGER.severe(stacktrace);
					// A null result tells the caller no frame could be built, for example when
					// appendSecurity finds no nonce.
					_bytes = null;
				}
			}

			return _bytes;
		}
	}

	protected void appendCommandBytes(DataOutputStream dos) throws IOException
	{
		// subclasses are expected to override
	}

	protected void writeString(DataOutputStream dos, String string) throws IOException
	{
		// String.getBytes() with no argument encodes in the platform default charset.
		byte[] stringBytes = string.getBytes();
		dos.writeShort((short) stringBytes.length);
		dos.write(stringBytes, 0, stringBytes.length);
	}

	protected void appendSecurity(DataOutputStream dos, JniorInfo jniorInfo) throws IOException
	{
		if (null != jniorInfo.Nonce)
		{
			// MD5 digest of username:nonce:password
			try
			{
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] hashBytes = (jniorInfo.UserName + ":" + jniorInfo.Nonce + ":" + jniorInfo.Password).getBytes();

				md.update(hashBytes);

				byte[] digest = md.digest();

				String digestString = HexUtils.bytesToHex(digest);

				// the digest is prefixed by the username
				digestString = jniorInfo.UserName + ":" + digestString;

				writeString(dos, digestString);

				// nonces should only be used once, so we must forget the last one
				jniorInfo.Nonce = null;

			} catch (NoSuchAlgorithmException ex)
			{
				String stacktrace = ExceptionUtils.getStackTrace(ex);

				Beacon.LOGGER.severe(stacktrace);
			}
		} else
		{
			// This reaches getBytes, which logs it and returns null instead of a frame.
			throw new IOException("Command is missing the security nonce");
		}
	}
}
