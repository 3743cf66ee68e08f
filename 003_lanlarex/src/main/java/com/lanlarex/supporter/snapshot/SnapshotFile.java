/*
 * Wraps a zip file accepted as a snapshot and reads entries from it on demand through ZipUtils.
 * The constructor is the gate: a name not ending in .zip in any case, an archive that fails to
 * read, or one without a _snapshot.log entry all throw NotSnapshotFileException. Any instance that
 * exists has therefore passed both checks.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.janoslib.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

public class SnapshotFile
{

   private final File _snapshotFile;
   private final boolean _isSnapshotFileFound;

   public SnapshotFile(File file) throws NotSnapshotFileException
   {
      _snapshotFile = file;
      String lowercaseFileName = file.getName().toLowerCase();
      if (!lowercaseFileName.endsWith(".zip"))
      {
         throw new NotSnapshotFileException(file, "not a .zip file");
      }
      ZipEntry snapshotFileEntry = null;
      boolean found;
      try
      {
         snapshotFileEntry = ZipUtils.getEntry(file.getPath(), "_snapshot.log");
         found = null != snapshotFileEntry;
      } catch (IOException ex)
      {
         throw new NotSnapshotFileException(file, ex);
      }
      _isSnapshotFileFound = found;
      if (!_isSnapshotFileFound)
      {
         throw new NotSnapshotFileException(file);
      }
   }

   /**
    * Always true for a constructed instance, since the constructor throws when the entry is
    * missing.
    */
   public boolean isSnapshotFile()
   {
      return _isSnapshotFileFound;
   }

   public File getFile()
   {
      return _snapshotFile;
   }

   public String getName()
   {
      return _snapshotFile.getName();
   }

   public byte[] getFileEntry(String entryFileName) throws IOException
   {
      return ZipUtils.extractEntry(_snapshotFile.getPath(), entryFileName);
   }

   public boolean dumpLogExists() throws IOException
   {
      return ZipUtils.findEntry(_snapshotFile.getPath(), "dump.log");
   }

   public boolean errorsLogExists() throws IOException
   {
      return ZipUtils.findEntry(_snapshotFile.getPath(), "errors.log");
   }

   /**
    * Decodes the bytes with the platform default charset and turns CRLF into LF. Returns null when
    * the entry is absent, and also when reading throws, after logging the IOException.
    */
   public String getSnapshotLogFileContent()
   {
      try
      {
         byte[] snapshotDotLogBytes = getFileEntry("_snapshot.log");
         if (null == snapshotDotLogBytes)
         {
            return null;
         }

         String snapshotDotLog = new String(snapshotDotLogBytes);
         snapshotDotLog = snapshotDotLog.replace("\r\n", "\n");
         return snapshotDotLog;

      } catch (IOException ex)
      {
         Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      }
      return null;
   }
}
