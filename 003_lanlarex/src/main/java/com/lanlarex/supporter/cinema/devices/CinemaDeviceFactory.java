/*
 * Turns a device type string into a new instance of the matching CinemaDevice subclass. The string
 * is lowercased first, so matching ignores case. The first seven kinds match by prefix, so names
 * such as din1 or rout8 resolve, and the rest need an exact match. Ethernet and serial variants of
 * one model map to the same class. An unmatched string throws a RuntimeException, and a null
 * argument fails at toLowerCase with a NullPointerException.
 */
package com.lanlarex.supporter.cinema.devices;

import com.lanlarex.supporter.cinema.devices.projectors.BarcoProjectorDevice;
import com.lanlarex.supporter.cinema.devices.projectors.ChristieProjectorDevice;
import com.lanlarex.supporter.cinema.devices.projectors.NECProjectorDevice;
import com.lanlarex.supporter.cinema.devices.projectors.NECSeries2ProjectorDevice;
import com.lanlarex.supporter.cinema.devices.soundprocessors.Dolby3DDFC100Device;
import com.lanlarex.supporter.cinema.devices.soundprocessors.DolbyCP650Device;
import com.lanlarex.supporter.cinema.devices.soundprocessors.DolbyCP750Device;
import com.lanlarex.supporter.cinema.devices.soundprocessors.DolbyCP850Device;
import com.lanlarex.supporter.cinema.devices.soundprocessors.NECVT700Device;
import com.lanlarex.supporter.cinema.devices.soundprocessors.QSCDCP300Device;
import com.lanlarex.supporter.cinema.devices.soundprocessors.USLJSD100Device;

public class CinemaDeviceFactory
{
	public static CinemaDevice getCinemaDevice(String device)
	{
		String testDevice = device.toLowerCase();
		
		// Prefix tests come first; for example "DIN3" lowercases to "din3" and yields an
		// InternalInputDevice, while "barco 2" matches nothing and throws.
		if (testDevice.startsWith("din"))
			return new InternalInputDevice();
		else if (testDevice.startsWith("rout"))
			return new InternalOutputDevice();
		else if (testDevice.startsWith("fpled"))
			return new FrontPanelLEDDevice();
		else if (testDevice.startsWith("fpsound"))
			return new FrontPanelSoundDevice();
		else if (testDevice.startsWith("cinema_server_client"))
			return new CinemaServerClientDevice();
		else if (testDevice.startsWith("preshow_client"))
			return new PreshowClientDevice();
		else if (testDevice.startsWith("cinema_manager"))
			return new CinemaManagerDevice();
		else if (testDevice.equals("raw ethernet"))
			return new RawEthernetDevice();
		else if (testDevice.equals("raw udp"))
			return new RawUDPDevice();
		else if (testDevice.equals("raw serial"))
			return new RawSerialDevice();
		else if (testDevice.equals("http request"))
			return new HttpRequestDevice();
		else if (testDevice.equals("wake on lan"))
			return new WakeOnLanDevice();
		else if (testDevice.equals("barco"))
			return new BarcoProjectorDevice();
		else if (testDevice.equals("christie"))
			return new ChristieProjectorDevice();
		else if (testDevice.equals("nec"))
			return new NECProjectorDevice();
		else if (testDevice.equals("nec series 2"))
			return new NECSeries2ProjectorDevice();
		else if (testDevice.equals("usl jsd100 ethernet"))
			return new USLJSD100Device();
		else if (testDevice.equals("dolby cp650 ethernet"))
			return new DolbyCP650Device();
		else if (testDevice.equals("dolby cp650 serial"))
			return new DolbyCP650Device();
		else if (testDevice.equals("dolby cp750 ethernet"))
			return new DolbyCP750Device();
		else if (testDevice.equals("dolby cp750 serial"))
			return new DolbyCP750Device();
		else if (testDevice.equals("dolby cp850 ethernet"))
			return new DolbyCP850Device();
		else if (testDevice.equals("dolby cp850"))
			return new DolbyCP850Device();
		else if (testDevice.equals("qsc dcp300 ethernet"))
			return new QSCDCP300Device();
		else if (testDevice.equals("dolby 3d dfc100 ethernet"))
			return new Dolby3DDFC100Device();
		else if (testDevice.equals("dolby 3d dfc100 serial"))
			return new Dolby3DDFC100Device();
		else if (testDevice.equals("nec vt700 serial"))
			return new NECVT700Device();
		else
			throw new RuntimeException(String.format("Unknown device: %s", testDevice));
	}
}
