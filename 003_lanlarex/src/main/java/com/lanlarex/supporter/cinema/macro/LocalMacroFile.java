/*
 * Represents a macro file read from the local disk. The constructor parses the file through the
 * inherited load and then immediately writes it back with save; a save failure is logged rather
 * than rethrown.
 */
package com.lanlarex.supporter.cinema.macro;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalMacroFile extends MacroFile
{

    public LocalMacroFile(File macroFile)
    {
        load(macroFile);

        try
        {
            save();
        } catch (IOException ex)
        {
            Logger.getLogger(LocalMacroFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void save() throws IOException
    {
        // Output goes to a sibling path with .tmp appended, so shows.csv becomes shows.csv.tmp.
        // Only the header rows are written, each followed by a space and CRLF.
        File outFile = new File(_file.getPath() + ".tmp");
        BufferedWriter writer = null;
        try
        {
            writer = new BufferedWriter(new FileWriter(outFile));
            for (String headerRow : _headerRows)
            {
                writer.write(headerRow + " \r\n");
            }
        }
        catch (IOException ex)
        {
            throw new IOException("Error Saving the Macro File to " + outFile.getPath(), ex);
        }
        finally
        {
            // Because this catch throws from the finally block, a close failure replaces any
            // IOException already thrown from the write loop.
            try
            {
                if(null != writer)
                    writer.close();
            }
            catch (IOException ex)
            {
                throw new IOException("Error closing the Macro File: " + outFile.getPath(), ex);
            }
        }
    }
}
