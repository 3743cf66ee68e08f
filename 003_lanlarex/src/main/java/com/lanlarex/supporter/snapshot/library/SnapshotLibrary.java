/*
 * Indexes the .zip files found under one library directory by serial number, hostname and day, all
 * taken from the file names. The constructor starts a thread that checks the directory's
 * last-modified time every five seconds. When that time changes, loadLibraryFolder clears the
 * collections, gathers .zip files recursively, sorts them and passes each to addSnapshotFile, then
 * notifies listeners. addSnapshotFile tries four name patterns in turn and files the snapshot
 * under the keys its pattern yields. Getters return sorted keys, or the files for one key sorted
 * by FileDateComparator.
 */
package com.lanlarex.supporter.snapshot.library;

import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.snapshot.NotSnapshotFileException;
import com.lanlarex.supporter.snapshot.SnapshotFile;
import com.lanlarex.supporter.snapshot.comparators.CaseIncensitiveStringComparator;
import com.lanlarex.supporter.snapshot.comparators.DateStringComparator;
import com.lanlarex.supporter.snapshot.comparators.FileDateComparator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnapshotLibrary {
	private final static Logger LOGGER = RollingLog.getLogger("SnapshotLibrary");

	private final static String IP_PATTERN_STRING = "(?<ipaddress>\\d+\\.\\d+\\.\\d+\\.\\d+)";
	/**
	 * Every parsed date is re-formatted with this to build the date key, so 20200728_1419 becomes
	 * the same key as any other snapshot from 28 Jul 2020. It also parses the dates of patterns 2
	 * and 4, whose four-digit year SimpleDateFormat reads literally rather than as two digits.
	 */
	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("ddMMMyy");
	private final static SimpleDateFormat PATTERN_1_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmm");
	private final static SimpleDateFormat PATTERN_3_DATE_FORMAT = new SimpleDateFormat("ddMMMyyyy_HHmmss");

	// 192.168.0.14_20200728_1419.zip

	private static final Pattern SNAPSHOT_PATTERN_1 = Pattern
			.compile(IP_PATTERN_STRING + "_" + "(?<date>\\d{8}_\\d{4})" + ".zip");

	// 923456789_ABCD-0-JL01-1234-FOOBAR@27JUL2020_141900.zip

	private static final Pattern SNAPSHOT_PATTERN_3 = Pattern
			.compile("(?<serial>\\d{9})" + "_" + "(?<hostname>[\\w\\d-_#]*)[@_]" + "(?<date>\\d{2}\\w{3}\\d{4}_\\d{6})"
					+ ".zip");

	// ABCD-0-JL11-1234-FOOBAR@27JUL2020.zip

	private static final Pattern SNAPSHOT_PATTERN_2 = Pattern
			.compile("(?<hostname>[\\w\\d-]*)@" + "(?<date>\\d{2}\\w{3}\\d{4})" + ".zip");

	/**
	 * The "jr" prefix, nine-digit serial and "@" date. It must be tried before pattern 2: that
	 * pattern's hostname may be any word run, so it would also accept "jr923456789" as a hostname.
	 */
	private static final Pattern SNAPSHOT_PATTERN_4 = Pattern
			.compile("jr" + "(?<serial>\\d{9})@" + "(?<date>\\d{2}\\w{3}\\d{4})" + ".zip");

	/**
	 * Each map goes from a key to the files filed under it; one file can sit in several maps.
	 */
	private final Hashtable<String, ArrayList<File>> _snapshotsBySerial = new Hashtable<String, ArrayList<File>>();
	private final Hashtable<String, ArrayList<File>> _snapshotsByHostname = new Hashtable<String, ArrayList<File>>();
	private final Hashtable<String, ArrayList<File>> _snapshotsByDate = new Hashtable<String, ArrayList<File>>();
	/**
	 * Holds every file that got past the SnapshotFile check, including files whose names matched
	 * no pattern or whose date failed to parse.
	 */
	private final ArrayList<File> _allSnapshots = new ArrayList<File>();

	private final File _snapshotsDirectory;
	private final SnapshotLibraryNotifier _snapshotLibraryNotifier = new SnapshotLibraryNotifier();

	/**
	 * Starting at 0 makes the first poll load the folder. If the directory does not exist,
	 * lastModified also returns 0, so nothing loads until it appears.
	 */
	private long _lastModifiedTime = 0;
	/**
	 * Counts both rejected files and files that failed to parse; it is not reset when the folder
	 * reloads.
	 */
	private int _errors = 0;
	private int _notSnapshotFileCount = 0;

	/**
	 * The polling thread starts at once, and it is not a daemon thread and loops forever. The
	 * library stays empty until the first poll, about five seconds later.
	 */
	public SnapshotLibrary(String libraryPath) {
		_snapshotsDirectory = new File(libraryPath);

		// polls the library folder and reloads it whenever it changes
		Thread thd = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(5000);

						// Only the top directory's own time is compared.
						if (_lastModifiedTime != _snapshotsDirectory.lastModified()) {
							_lastModifiedTime = _snapshotsDirectory.lastModified();
							loadLibraryFolder(libraryPath);
							// The event's source is the library itself.
							_snapshotLibraryNotifier.notifySnapshotLibraryLoaded(new SnapshotLibraryEvent(SnapshotLibrary.this));
							System.out.println("_errors = " + _errors);
						}

					}
					catch (Exception ex) {
						// Any failure is logged and polling continues on the next cycle.
						SnapshotLibrary.LOGGER.severe(ex.getMessage());
					}
				}

			}

		}, SnapshotLibrary.this.getClass().getName());

		thd.start();

	}

	/**
	 * Each collection is cleared under its own lock, one after another, so a reader during a
	 * reload can see some collections already empty.
	 */
	public void loadLibraryFolder(String libraryPath) {
		LOGGER.info("Loading Snapshot Library: " + libraryPath);

		long start = System.currentTimeMillis();

		synchronized (_snapshotsBySerial) {
			_snapshotsBySerial.clear();
		}

		synchronized (_snapshotsByHostname) {
			_snapshotsByHostname.clear();
		}

		synchronized (_snapshotsByDate) {
			_snapshotsByDate.clear();
		}

		synchronized (_allSnapshots) {
			_allSnapshots.clear();
		}

		ArrayList<File> filesList = new ArrayList<File>();
		// The depth counter is decremented but never tested, so recursion follows every
		// subdirectory.
		loadLibraryFolder(libraryPath, 0, filesList);

		// Sorting first means each per-key list receives its files in FileDateComparator order.
		filesList.sort( new FileDateComparator() );
		
		for (File file : filesList ) {
			addSnapshotFile(file);
		}
		
		long elapsedTime = System.currentTimeMillis() - start;
		LOGGER.info(String.format("Snapshot Library loaded successfully in %.3f seconds", elapsedTime / 1000.00));

	}

	private void loadLibraryFolder(String libraryPath, int levels, ArrayList<File> filesList) {
		
		try {
			File[] files = new File(libraryPath).listFiles();

			// listFiles returns null when the path is not a directory or cannot be read; that case
			// is treated as empty.
			if (files == null) {
				return;
			}

			for (File file : files) {
				if (file.isDirectory()) {
					loadLibraryFolder(file.getPath(), (levels - 1), filesList);
				}
				else {
					// The suffix test is case-sensitive, so ".ZIP" files are skipped.
					if (file.getPath().endsWith(".zip")) {
						filesList.add(file);
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public String[] getSerialNumbers() {
		Enumeration<String> enumeration = _snapshotsBySerial.keys();
		ArrayList<String> list = new ArrayList<String>();
		while (enumeration.hasMoreElements()) {
			list.add(enumeration.nextElement());
		}
		String[] serialNumberStrings = new String[_snapshotsBySerial.size()];
		// Natural string order; for serials of equal length this is also numeric order.
		Comparator<String> c = Comparator.comparing(String::toString);
		list.sort(c);
		return list.toArray(serialNumberStrings);
	}

	/**
	 * Asking for an unknown serial creates an empty entry through getSnapshotsFor, and that serial
	 * then appears in getSerialNumbers. A null key throws.
	 */
	public File[] getFilesForSerialNumber(String serialNumberString) {
		synchronized (_snapshotsBySerial) {
			ArrayList<File> filesList = getSnapshotsFor(_snapshotsBySerial, serialNumberString);
			if (null != filesList) {
				filesList.sort(new FileDateComparator());
				File[] files = new File[filesList.size()];
				return filesList.toArray(files);
			}
			return new File[0];
		}
	}

	public String[] getHostnames() {
		Enumeration<String> enumeration = _snapshotsByHostname.keys();
		ArrayList<String> list = new ArrayList<String>();
		while (enumeration.hasMoreElements()) {
			list.add(enumeration.nextElement());
		}
		String[] hostnameStrings = new String[_snapshotsByHostname.size()];
		list.sort(new CaseIncensitiveStringComparator());
		return list.toArray(hostnameStrings);
	}

	/**
	 * An unknown hostname gets an empty entry in the same way; null is returned only if sorting or
	 * copying throws.
	 */
	public File[] getFilesForHostname(String hostnameString) {
		synchronized (_snapshotsByHostname) {
			ArrayList<File> filesList = getSnapshotsFor(_snapshotsByHostname, hostnameString);

			if (null == filesList) {
				LOGGER.severe("filelist for " + hostnameString + " is null");
			}

			try {
				filesList.sort(new FileDateComparator());
				File[] files = new File[filesList.size()];
				return filesList.toArray(files);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	public String[] getDates() {
		Enumeration<String> enumeration = _snapshotsByDate.keys();
		ArrayList<String> list = new ArrayList<String>();
		while (enumeration.hasMoreElements()) {
			list.add(enumeration.nextElement());
		}
		String[] dateStrings = new String[_snapshotsByDate.size()];
		DateStringComparator comparator = new DateStringComparator();
		list.sort(comparator);
		// Reverses DateStringComparator's order.
		Collections.reverse(list);
		return list.toArray(dateStrings);
	}

	public File[] getFilesForDate(String dateString) {
		synchronized (_snapshotsByDate) {
			ArrayList<File> filesList = getSnapshotsFor(_snapshotsByDate, dateString);

			if (null == filesList) {
				LOGGER.severe("filelist for " + dateString + " is null");
			}

			FileDateComparator comparator = new FileDateComparator();
			filesList.sort(comparator);
			File[] filesArray = new File[filesList.size()];
			return filesList.toArray(filesArray);
		}
	}

	/**
	 * Sorts the shared list in place while holding its lock, then returns a copy as an array.
	 */
	public File[] getAllSnapshotFiles() {
		synchronized (_allSnapshots) {
			FileDateComparator comparator = new FileDateComparator();
			_allSnapshots.sort(comparator);
			File[] filesArray = new File[_allSnapshots.size()];
			return _allSnapshots.toArray(filesArray);
		}
	}

	public void addSnapshotFile(File file) {
		Matcher matcher;
		// Holding this lock makes adds one at a time per library, including the use of the shared
		// static date formats.
		synchronized(this) {
			try {
				// The SnapshotFile constructor may reject the file, which lands in the
				// NotSnapshotFileException branch below.
				SnapshotFile snapshotFile = new SnapshotFile(file);
				String fileName = snapshotFile.getName();
	
				if ((matcher = SNAPSHOT_PATTERN_1.matcher(fileName)).find()) {
					String ipAddressString = matcher.group("ipaddress");
					String dateString = matcher.group("date");
					Date date = PATTERN_1_DATE_FORMAT.parse(dateString);
					updateSnapshotsForDate(file, DATE_FORMAT.format(date));
				}
				else if ((matcher = SNAPSHOT_PATTERN_3.matcher(fileName)).find()) {
					String serialNumberString = matcher.group("serial");
					updateSnapshotsForSerial(file, serialNumberString);
	
					String hostnameString = matcher.group("hostname");
					updateSnapshotsForHostname(file, hostnameString);
	
					String dateString = matcher.group("date");
					Date date = PATTERN_3_DATE_FORMAT.parse(dateString);
					updateSnapshotsForDate(file, DATE_FORMAT.format(date));
				}
	
				else if ((matcher = SNAPSHOT_PATTERN_4.matcher(fileName)).find()) {
					String serialNumberString = matcher.group("serial");
					updateSnapshotsForSerial(file, serialNumberString);
	
					String dateString = matcher.group("date");
					Date date = DATE_FORMAT.parse(dateString);
					updateSnapshotsForDate(file, DATE_FORMAT.format(date));
				}
	
				else if ((matcher = SNAPSHOT_PATTERN_2.matcher(fileName)).find()) {
					String hostnameString = matcher.group("hostname");
					updateSnapshotsForHostname(file, hostnameString);
	
					String dateString = matcher.group("date");
					Date date = DATE_FORMAT.parse(dateString);
					updateSnapshotsForDate(file, DATE_FORMAT.format(date));
				}
	
				// This runs even when no pattern matched, so such files appear only in
				// getAllSnapshotFiles.
				synchronized (_allSnapshots) {
					_allSnapshots.add(file);
				}
	
				// Listeners get one event per file, before the library-loaded event from the
				// polling thread.
				_snapshotLibraryNotifier.notifySnapshotFileLoaded(new SnapshotLibraryEvent(this, snapshotFile));
				LOGGER.info("snapshot library loaded " + file.getPath());
			}
			catch (NotSnapshotFileException ex) {
				_notSnapshotFileCount++;
				_errors++;
				System.out.println("_errors = " + _errors);
			}
			catch (Exception ex) {
				synchronized (_allSnapshots) {
					_allSnapshots.add(file);
				}
				LOGGER.severe("error laoding snapshot file: " + ex.toString());
				_errors++;
				System.out.println("_errors = " + _errors);
			}
		}

	}

	/**
	 * Returns the list for key, creating and storing an empty one first if the key is absent. The
	 * callers already hold the same map lock, and Java monitors are re-entrant, so locking again
	 * here does not block.
	 */
	private ArrayList<File> getSnapshotsFor(Hashtable<String, ArrayList<File>> map, String key) {
		synchronized (map) {
			if (null == key) {
				throw new RuntimeException("Unable to get snapshot.  NULL key");
			}
			if (!map.containsKey(key)) {
				map.put(key, new ArrayList<File>());
				LOGGER.info("created " + map + "  arraylist for " + key);
				LOGGER.info(map + " has " + map.size() + " elements");
			}
			return map.get(key);
		}
	}

	private void updateSnapshotsForSerial(File file, String serialString) {
		synchronized (_snapshotsBySerial) {
			ArrayList<File> snapshotFilesForSerial = getSnapshotsFor(_snapshotsBySerial, serialString);
			snapshotFilesForSerial.add(file);
		}
	}

	private void updateSnapshotsForHostname(File file, String hostnameString) {
		synchronized (_snapshotsByHostname) {
			ArrayList<File> snapshotFilesForHostname = getSnapshotsFor(_snapshotsByHostname, hostnameString);
			snapshotFilesForHostname.add(file);
		}
	}

	private void updateSnapshotsForDate(File file, String dateString) {
		synchronized (_snapshotsByDate) {
			// The date string comes from DATE_FORMAT.format, so this guards only direct misuse.
			if (null == dateString) {
				throw new RuntimeException("Unable to find date string");
			}
			ArrayList<File> snapshotFilesForDate = getSnapshotsFor(_snapshotsByDate, dateString);
			snapshotFilesForDate.add(file);
		}
	}

	/**
	 * Listeners receive the per-file events from addSnapshotFile and the library-loaded event
	 * after each reload.
	 */
	public void addEventListener(SnapshotLibraryListener snapshotLibraryListener) {
		_snapshotLibraryNotifier.addEventListener(snapshotLibraryListener);
	}

	public void removeEventListener(SnapshotLibraryListener snapshotLibraryListener) {
		_snapshotLibraryNotifier.removeEventListener(snapshotLibraryListener);
	}

}// public class SnapshotLibrary
