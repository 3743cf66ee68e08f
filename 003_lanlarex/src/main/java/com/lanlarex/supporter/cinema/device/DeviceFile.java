/*
 * Reads a cinema devices CSV file as soon as it is constructed and splits each line after the
 * Device Name header into comma-separated fields. The contents, line count, each device line and
 * its field count are printed to standard output; only the file reference is stored.
 */
package com.lanlarex.supporter.cinema.device;

import com.lanlarex.janoslib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceFile
{
    private final File _cinemaDeviceFile;

    public DeviceFile(File file)
    {
        _cinemaDeviceFile = file;

        load();
    }

    private void load()
    {
        try
        {
            String fileContents = FileUtils.readAllText(_cinemaDeviceFile.getPath());

            System.out.println("fileContents = " + fileContents);

            // device entries follow the "Device Name" header row
            boolean deviceNameFound = false;
            // The optional carriage return handles both CRLF and LF files; split drops trailing
            // empty lines.
            String[] lines = fileContents.split("\r?\n");
            System.out.println("lines.length = " + lines.length);
            for(String line : lines)
            {
                if(deviceNameFound)
                {
                    processDeviceInfo(line);
                }
                else
                {
                    // The header row and every line before it are skipped; once set, the flag
                    // stays true, and a file with no such row yields no device lines.
                    deviceNameFound = line.startsWith("Device Name");
                }
            }
        }
        catch(IOException ex)
        {
            Logger.getLogger(DeviceFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void processDeviceInfo(String line)
    {
        System.out.println("line = " + line);
        // A comma with one optional space separates fields, so Projector, Booth 1,on gives 3
        // fields.
        String[] deviceInfo = line.split(", ?");
        System.out.println("deviceInfo.length = " + deviceInfo.length);
    }
}
