package com.lanlarex.supporter.updater.steps;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RebootEraseAllStep extends ProjectStep
{
	public RebootEraseAllStep(String name)
	{
		super(name);
		_type = "RebootProperty";
	}

	public RebootEraseAllStep(Element xmlElement)
	{
		super(xmlElement);
	}

	@Override
	public Element getXmlElement(Document document)
	{
		return super.getXmlElement(document);
	}

	@Override
	public boolean execute() throws Exception
	{
		String rebootCommand = "reboot -eraseall";

		// The reboot -eraseall command is not supported on the Series 3 platform,
		// so only a warning is logged there.
		if (3 == _jniorInfo.getSeries())
			_logger.warning("The reboot -eraseall step does not work on the Series 3");

		_logger.info("  sending " + rebootCommand.replaceAll("\n", "\\n") + " command");
		_jniorUpdateControlConnection.send(rebootCommand + "\r\n");
		// Pause for one second after the command before sending the "y" reply that confirms the
		// erase.
		Thread.sleep(1000);
		_jniorUpdateControlConnection.send("y\n");

		_logger.info("  wait for the telnet connection to disconnect");
		// 300000 ms is a five-minute limit for the device to drop the session after the reboot
		// starts.
		long connectionDisconnectTimeout = System.currentTimeMillis() + 300000L;
		while (_jniorUpdateControlConnection.isCommandConnectionConnected())
		{
			Thread.sleep(1000);
			if (connectionDisconnectTimeout < System.currentTimeMillis())
			{
				_logger.warning("  telnet client disconnection timeout");
				break;
			}
		}
		// Close the local side even after a timeout, so every reconnect attempt starts from a
		// closed connection.
		_jniorUpdateControlConnection.disconnect();

		// if connected successfully, we don't have to try again
		long rebootTimeout = System.currentTimeMillis() + 300000L;
		// If no connect succeeds within five minutes, the loop ends with the reboot flag still
		// set.
		while (System.currentTimeMillis() < rebootTimeout)
		{
			// Small delay before next connection attempt.
			// The reboot takes longer on the Series 3 platform, so wait about 30 seconds there.
			if (3 == _jniorInfo.getSeries()) Thread.sleep(30 * 1000);
			else Thread.sleep(10 * 1000);

			try
			{
				_logger.info("  reconnecting to telnet client...");
				if (_jniorUpdateControlConnection.connect())
				{
					_logger.info("  reboot has completed");
					_updateProjectExecutor.clearRebootFlag();
					break;
				}
			}
			catch (Exception executionException)
			{
				// A failed attempt is logged and closed, and the loop keeps retrying until the
				// deadline.
				_logger.severe(String.format("  %s", executionException.getMessage()));
				_jniorUpdateControlConnection.disconnect();
			}
		}

		// Returns true whether or not the reconnect succeeded.
		return true;
	}
}
