/*
 * Decodes an announcement frame into the inherited _jniorInfo. Fixed fields are read in order: an
 * auto-announce flag, network strings, the OS version, the protocol port and the boot time.
 * Trailing fields (attention, current time, setup and build tag) are each read only if bytes
 * remain, so shorter frames stop early. No exception leaves parse; failures are logged along with
 * a hex dump of the frame.
 */
package com.lanlarex.janoslib.net.beacon.messages;

import com.lanlarex.janoslib.net.beacon.Beacon;
import com.lanlarex.janoslib.net.beacon.JniorVersion;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IAmJniorBeaconMessage extends BeaconMessage
{
	public IAmJniorBeaconMessage(int serialNumber)
	{
		super(serialNumber, BeaconMessage.I_AM_JNIOR);
	}

	@Override
	public void parse(byte[] messageBytes)
	{
        // the date string is declared here so we can use it for error reporting
		String dateString = null;

        try
		{
			// process the announcement
			ByteArrayInputStream bais = new ByteArrayInputStream(messageBytes);
			DataInputStream dis = new DataInputStream(bais);

			_jniorInfo.AutoAnnounce = dis.readBoolean();

			// prep information
			_jniorInfo.IpAddress = Beacon.readString(dis);
			_jniorInfo.SubnetMask = Beacon.readString(dis);
			_jniorInfo.Hostname = Beacon.readString(dis);
			_jniorInfo.PhysicalAddress = Beacon.readString(dis);
			_jniorInfo.OsVersion = JniorVersion.parse(Beacon.readString(dis));
			// This is the default; a complete build tag read later replaces it.
			_jniorInfo.FullOsVersion = _jniorInfo.OsVersion;
			_jniorInfo.ProtocolPort = dis.readUnsignedShort();
			dateString = Beacon.readString(dis);
			try
			{
				// The format is created on every call, and its Locale.ENGLISH pins the day and
				// month names it accepts.
				SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.ENGLISH);
				_jniorInfo.BootTime = SIMPLE_DATE_FORMAT.parse(dateString);
			}
			catch (Exception ex)
			{
				// A bad boot time is only logged. BootTime is left unset, and parsing carries on
				// with the next fields.
				Exception parseException = new Exception("Could not parse " + dateString, ex);
				parseException.printStackTrace();
				String stacktrace = ExceptionUtils.getStackTrace(parseException);
				Beacon.LOGGER.severe(stacktrace);
				Beacon.LOGGER.severe("processAnnouncement:\n" + HexUtils.hexDump(messageBytes, 0, messageBytes.length));
			}

			// skip attention flag
			if (0 == dis.available())
			{
				return;
			}
			dis.readBoolean();

			// get attention cause
			if (0 == dis.available())
			{
				return;
			}
			// The byte is sign-extended, so 0xFF becomes -1 rather than 255.
			_jniorInfo.AttentionInfo = (short)dis.readByte();

			// get current time
			if (0 == dis.available())
			{
				return;
			}
			long utcDate = dis.readLong(); // same as "new Date().getTime();"
			_jniorInfo.CurrentTime = new Date(utcDate);

			// skip the setup value
			if (0 == dis.available())
			{
				return;
			}
			dis.readShort();

			if (0 == dis.available())
			{
				return;
			}

			byte[] buildTagBytes = new byte[6];
			int bytesRead = dis.read(buildTagBytes);

			// A short read leaves both FullOsVersion and BuildTag as they were.
			if (6 == bytesRead)
			{
				JniorVersion versionFromBuildTagString = JniorVersion.getVersionFromBuildTag(HexUtils
						.bytesToHex(buildTagBytes));
				System.out.println("versionFromBuildTagString = " + versionFromBuildTagString);
				_jniorInfo.FullOsVersion = versionFromBuildTagString;
				_jniorInfo.BuildTag = (HexUtils.bytesToHex(buildTagBytes));
			}
		}
		catch (Exception ex)
		{
			// The inherited serial number labels the log entry, which tells apart the messages
			// from different devices.
			Exception errorException = new Exception(_serialNumber + " error", ex);
			String stacktrace = ExceptionUtils.getStackTrace(errorException);
			Beacon.LOGGER.severe(stacktrace);
			Beacon.LOGGER.severe("processAnnouncement:\n" + HexUtils.hexDump(messageBytes, 0, messageBytes.length));
		}
	}
}
