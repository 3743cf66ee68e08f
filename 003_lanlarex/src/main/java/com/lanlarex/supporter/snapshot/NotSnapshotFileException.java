/*
 * An IOException for a file rejected as a snapshot. Each constructor builds its message from the
 * file's path, optionally with a reason or a cause, and keeps the file for getFile.
 */
package com.lanlarex.supporter.snapshot;

import java.io.File;
import java.io.IOException;

public class NotSnapshotFileException extends IOException
{
   private final File _file;

   public NotSnapshotFileException(File file)
   {
      super(String.format("%s is not a Snapshot File", file.getPath()));
      _file = file;
   }

   public NotSnapshotFileException(File file, String message)
   {
      super(String.format("%s is not a Snapshot File: %s", file.getPath(), message));
      _file = file;
   }

   public NotSnapshotFileException(File file, Exception ex)
   {
      super(String.format("%s is not a Snapshot File", file.getPath()), ex);
      _file = file;
   }

   public File getFile()
   {
      return _file;
   }
}
