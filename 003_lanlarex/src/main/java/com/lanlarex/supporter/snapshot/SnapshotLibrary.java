/*
 * Scans one folder for .zip snapshot files and indexes each file under three keys parsed from its
 * name: serial number, hostname and date text. The constructor builds the indexes once, and
 * addSnapshotFile adds later files under the object's monitor. The key getters return sorted key
 * lists. Each getFilesFor method returns one key's files, sorted by FileDateComparator. A name
 * that fails to parse leaves the file in none of the indexes.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.RollingLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

public class SnapshotLibrary {
  private static final Logger LOGGER = RollingLog.getLogger(SnapshotLibrary.class.getName());

  private final String _libraryPath;
  /**
   * Each index maps a key parsed from a file name to the files that share it; every indexed file
   * is present in all three.
   */
  private final Hashtable<String, ArrayList<File>> _snapshotsBySerial;
  private final Hashtable<String, ArrayList<File>> _snapshotsByHostname;
  private final Hashtable<String, ArrayList<File>> _snapshotsByDate;

  public SnapshotLibrary(String libraryPath) {
    this._snapshotsBySerial = new Hashtable<>();
    this._snapshotsByHostname = new Hashtable<>();
    this._snapshotsByDate = new Hashtable<>();
    this._libraryPath = libraryPath;

    initialize();
  }

  private void initialize() {
    File fileLibraryRoot = new File(this._libraryPath);
    // listFiles returns null when the path is not a readable directory, which leaves all indexes
    // empty.
    File[] files = fileLibraryRoot.listFiles();
    
    if(null == files) {
      return;
    }
    
    // Only direct entries of the folder are visited, and addSnapshotFile skips any name that does
    // not end in .zip.
    for(File file : files) {
      addSnapshotFile(file);
    }
  }

  // return a unique list of serial numbers
  public String[] getSerialNumbers() {
    Enumeration<String> enumeration = this._snapshotsBySerial.keys();
    ArrayList<String> list = new ArrayList<>();
    while (enumeration.hasMoreElements()) {
      list.add(enumeration.nextElement());
    }

    String[] serialNumberStrings = new String[this._snapshotsBySerial.size()];
    // Natural string order, not numeric: "100" sorts before "99".
    Comparator<String> comparator = Comparator.comparing(String::toString);
    list.sort(comparator);

    // The array is sized to the key count, so toArray fills and returns that array instead of
    // allocating a new one.
    return list.toArray(serialNumberStrings);
  }

  // return a list of files for the specified serial number
  public File[] getFilesForSerialNumber(String serialNumberString) {
    // Callers pass a key taken from getSerialNumbers. The sort reorders the stored list in place.
    ArrayList<File> filesList = this._snapshotsBySerial.get(serialNumberString);
    filesList.sort(new FileDateComparator());

    File[] files = new File[filesList.size()];
    return filesList.toArray(files);
  }

  // return a unique list of hostnames
  public String[] getHostnames() {
    Enumeration<String> enumeration = this._snapshotsByHostname.keys();
    ArrayList<String> list = new ArrayList<>();
    while (enumeration.hasMoreElements()) {
      list.add(enumeration.nextElement());
    }

    String[] hostnameStrings = new String[this._snapshotsByHostname.size()];
    list.sort(new CaseIncensitiveStringComparator());

    return list.toArray(hostnameStrings);
  }

  // return a list of files for a specific hostname
  public File[] getFilesForHostname(String hostnameString) {
    ArrayList<File> filesList = this._snapshotsByHostname.get(hostnameString);
    filesList.sort(new FileDateComparator());

    File[] files = new File[filesList.size()];
    return filesList.toArray(files);
  }

  // return unique list of snapshot dates, most recent to least recent
  public String[] getDates() {
    Enumeration<String> enumeration = this._snapshotsByDate.keys();
    ArrayList<String> list = new ArrayList<>();
    while (enumeration.hasMoreElements()) {
      list.add(enumeration.nextElement());
    }

    String[] dateStrings = new String[this._snapshotsByDate.size()];
    // Sorting ascending with DateStringComparator and then reversing gives the order stated above.
    list.sort(new DateStringComparator());
    Collections.reverse(list);

    return list.toArray(dateStrings);
  }

  // return a list of snapshots for the specified date string
  public File[] getFilesForDate(String dateString) {
    ArrayList<File> filesList = this._snapshotsByDate.get(dateString);
    filesList.sort(new FileDateComparator());

    File[] files = new File[filesList.size()];
    return filesList.toArray(files);
  }

  // add a snapshot file to the known list of snapshots
  public void addSnapshotFile(File file) {
    synchronized (this) {
      try {
        // The three updates run in order, so if a later one throws, the earlier ones have already
        // added the file.
        if (file.getName().endsWith(".zip")) {
          updateSnapshotsForSerial(file);
          updateSnapshotsForHostname(file);
          updateSnapshotsForDate(file);
        }
      } catch (Exception ex) {
        // Undoes partial adds so a failed name ends up in no index. For example, "100_abc.zip"
        // gets a serial entry and then fails on the missing "@".
        removeFromIndex(this._snapshotsBySerial, file);
        removeFromIndex(this._snapshotsByHostname, file);
        removeFromIndex(this._snapshotsByDate, file);
        LOGGER.severe("error porcessing by serial for " + file.getName());
        LOGGER.severe(ExceptionUtils.getStackTrace(ex));
      }
    }
  }

  /**
   * Removes the file from whichever key holds it and drops that key once its list is empty.
   * lastIndexOf finds the copy that was just appended at the end.
   */
  private static void removeFromIndex(Hashtable<String, ArrayList<File>> index, File file) {
    Enumeration<String> keys = index.keys();
    while (keys.hasMoreElements()) {
      String key = keys.nextElement();
      ArrayList<File> list = index.get(key);
      int pos = list.lastIndexOf(file);
      if (pos >= 0) {
        list.remove(pos);
        if (list.isEmpty()) {
          index.remove(key);
        }
      }
    }
  }

  private void updateSnapshotsForSerial(File file) {
    String name = file.getName();
    // The serial is the text before the first "_"; a name with no "_" throws here.
    String serialString = name.substring(0, name.indexOf("_"));

    if (false == this._snapshotsBySerial.containsKey(serialString)) {
      this._snapshotsBySerial.put(serialString, new ArrayList<File>());
    }
    ArrayList<File> snapshotFilesForSerial = this._snapshotsBySerial.get(serialString);
    snapshotFilesForSerial.add(file);
  }

  private void updateSnapshotsForHostname(File file) {
    String name = file.getName();
    String hostnameString = name.substring(name.indexOf("_") + 1, name.indexOf("@"));

    if (false == this._snapshotsByHostname.containsKey(hostnameString)) {
      this._snapshotsByHostname.put(hostnameString, new ArrayList<File>());
    }
    ArrayList<File> snapshotFilesForHostname = this._snapshotsByHostname.get(hostnameString);
    snapshotFilesForHostname.add(file);
  }

  private void updateSnapshotsForDate(File file) {
    String name = file.getName();
    int atPos = name.indexOf("@");
    int underscorePos = name.lastIndexOf("_");
    
    if(underscorePos <= atPos) {
      underscorePos=name.lastIndexOf(".");
    }
    
    String dateString = name.substring(atPos + 1, underscorePos);

    if (false == this._snapshotsByDate.containsKey(dateString)) {
      this._snapshotsByDate.put(dateString, new ArrayList<File>());
    }
    ArrayList<File> snapshotFilesForDate = this._snapshotsByDate.get(dateString);
    snapshotFilesForDate.add(file);
  }
}
