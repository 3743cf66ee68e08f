package com.lanlarex.janoslib.net.beacon;

import com.lanlarex.supporter.RollingLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

/**
 * used for sending beacon command
 */
public class BeaconNetworkInterface
{
	// --------------------------------------------------------------------------
	// statics
	// --------------------------------------------------------------------------
	/**
	 * our log for Beacon stuff
	 */
	public static final Logger LOGGER = RollingLog.getLogger("BeaconNetworkInterface");

	// --------------------------------------------------------------------------
	// class variables
	// --------------------------------------------------------------------------
	/**
	 * the java interface
	 */
	private final NetworkInterface _networkInterface;
	/**
	 * the ip4 addresses configured on this interface
	 */
	private final ArrayList<InterfaceAddress> _interfaceAddresses = new ArrayList<>();

	/**
	 * get a list of our interfaces so we can decide which one to send broadcast to
	 *
	 * @return the non-loopback interfaces that have an ip4 address
	 * @throws SocketException if the interfaces can't be enumerated
	 */
	public static ArrayList<BeaconNetworkInterface> getBeaconInterfaces() throws SocketException
	{
		// the array to return
		final ArrayList<BeaconNetworkInterface> beaconInterfaces = new ArrayList<>();

		// enumerate local network interfaces
		LOGGER.info("enumerate network interfaces...");
		for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
		{
			LOGGER.info(networkInterface.toString());

			// check if this interface has an ip4 address other than loopback
			for (final InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
			{
				InetAddress inetAddress = interfaceAddress.getAddress();
				LOGGER.info("  " + inetAddress);
				LOGGER.info("  " + inetAddress.getClass().getName());
				if (inetAddress instanceof Inet4Address && !networkInterface.isLoopback())
				{
					LOGGER.info("  " + inetAddress.toString());
					InetAddress broadcastAddress = interfaceAddress.getBroadcast();
					if (null != broadcastAddress)
					{
						LOGGER.info("  " + broadcastAddress.toString());
					}

					BeaconNetworkInterface beaconInterface = new BeaconNetworkInterface(networkInterface);
					beaconInterfaces.add(beaconInterface);

					// dont add the same interface multiple times
					break;
				}
			}
		}

		return beaconInterfaces;
	}

	/**
	 * note: this will only save off ip4 addresses
	 *
	 * @param networkInterface java interface
	 */
	public BeaconNetworkInterface(NetworkInterface networkInterface)
	{
		_networkInterface = networkInterface;

		// store each ip4 address from this interface
		for (final InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
		{
			final InetAddress inetAddress = interfaceAddress.getAddress();

			// we are specifically looking for an ip4 address
			if (inetAddress instanceof Inet4Address)
			{
				_interfaceAddresses.add(interfaceAddress);
			}
		}
	}

	public NetworkInterface getNetworkInterface()
	{
		return _networkInterface;
	}

	public ArrayList<InterfaceAddress> getInterfaceAddresses()
	{
		return _interfaceAddresses;
	}
}
