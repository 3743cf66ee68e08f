/*
 * Enumerates the host's IPv4 interface addresses and pairs each one with its network starting
 * address and its broadcast address. The static factory walks every interface and address, skips
 * non-IPv4 ones and builds one object per address, while the public constructor keeps the first
 * IPv4 address that works. Both paths use computeStartingAddress, which masks the address by its
 * prefix length.
 */
package com.lanlarex.beacon;

import com.lanlarex.janoslib.utils.ArrayUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BeaconNetworkInterface {

    private NetworkInterface _networkInterface;

    private InterfaceAddress _interfaceAddress;
    private InetAddress _startingAddress;

    /**
     * Adds one entry per IPv4 address, each built from that address on its interface; interfaces with only
     * IPv6 addresses add nothing.
     */
    public static ArrayList<BeaconNetworkInterface> getBeaconInterfaces() throws SocketException {
        ArrayList<BeaconNetworkInterface> beaconInterfaces = new ArrayList<>();

        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                //Ignore ipv6 addresses
                InetAddress inetAddress = interfaceAddress.getAddress();
                if (!(inetAddress instanceof Inet4Address)) {
                    continue;
                }

                // The constructor already picks the interface's first IPv4 address, and the two
                // assignments below replace that choice with the current address.
                BeaconNetworkInterface beaconInterface = new BeaconNetworkInterface(networkInterface);
                try {
                    beaconInterface._interfaceAddress = interfaceAddress;
                    beaconInterface._startingAddress = computeStartingAddress(interfaceAddress);
                } catch (UnknownHostException ex) {
                    Logger.getLogger(BeaconNetworkInterface.class.getName()).log(Level.SEVERE, null, ex);
                    // An address whose starting address cannot be built is logged and left out of
                    // the list.
                    continue;
                }
                beaconInterfaces.add(beaconInterface);
            }
        }

        return beaconInterfaces;
    }

    /**
     * Shifting right and then left by the host-bit count fills those bits with zeros: with a /24
     * prefix both shifts are 8, so the low eight bits of the address are cleared.
     */
    private static InetAddress computeStartingAddress(InterfaceAddress interfaceAddress) throws UnknownHostException {
        int prefixLength = interfaceAddress.getNetworkPrefixLength();
        int addressAsInt = ArrayUtils.getInt(interfaceAddress.getAddress().getAddress());
        //clear the host bits to get the network's starting address
        addressAsInt = (addressAsInt >> (32 - prefixLength)) << (32 - prefixLength);
        return InetAddress.getByAddress(ArrayUtils.getBytes(addressAsInt));
    }

    /**
     * Keeps the first IPv4 address whose starting address can be computed; if the interface has no
     * IPv4 address, both fields stay null.
     */
    public BeaconNetworkInterface(NetworkInterface networkInterface) {
        _networkInterface = networkInterface;

        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
            //Ignore ipv6 addresses
            InetAddress inetAddress = interfaceAddress.getAddress();
            if (!(inetAddress instanceof Inet4Address)) {
                continue;
            }

            try {
                _interfaceAddress = interfaceAddress;
                _startingAddress = computeStartingAddress(interfaceAddress);
                break;
            } catch (UnknownHostException ex) {
                Logger.getLogger(BeaconNetworkInterface.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public InetAddress getStartingAddress() {
        return _startingAddress;
    }

    public InetAddress getBroadcastAddress() {
        return _interfaceAddress.getBroadcast();
    }
}
