// A stand-in for the device: plays two networked I/O controllers (one of series 4, one of series
// 3) for runs and tests of the program. Not the device itself. `stubs/jnior/start` runs it inside
// a network namespace.
package jniorstub;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * Usage: java -jar jnior-stub.jar [folder] [series-4 address] [series-3 address]
 * (defaults /tmp/jnior-stub 10.77.0.2 10.77.0.3). Each unit's files are laid fresh under
 * folder/address; the beacon, Telnet, FTP and web servers then answer on each address.
 */
public class JniorStub
{
    public static void main(String[] args) throws Exception
    {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        String folder = 0 < args.length ? args[0] : "/tmp/jnior-stub";
        String address4 = 1 < args.length ? args[1] : "10.77.0.2";
        String address3 = 2 < args.length ? args[2] : "10.77.0.3";

        List<Unit> units = Arrays.asList(
            new Unit(618120045, InetAddress.getByName(address4), new File(folder, address4), "stage-410", "v2.4.1", false, "EST"),
            new Unit(412170087, InetAddress.getByName(address3), new File(folder, address3), "booth-314", "v1.6.5", true, "UTC"));

        BeaconService beacon = new BeaconService(units);
        FtpService ftp = new FtpService();
        TelnetService telnet = new TelnetService();
        WebService web = new WebService();
        for (Unit unit : units)
        {
            unit.setServices(beacon, ftp);
            unit.seedFiles();
            unit.boot();
            telnet.start(unit);
            ftp.start(unit);
            web.start(unit);
        }
        beacon.start();
        for (Unit unit : units)
        {
            // announced at boot
            beacon.announce(unit, null);
            System.out.println(String.format("unit %d (series %d, %s) at %s, files in %s", unit.getSerialNumber(), unit.getSeries(),
                                             unit.getHostname(), unit.getAddress().getHostAddress(), unit.getRoot()));
        }
        System.out.println("ready");
        Thread.currentThread().join();
    }
}
