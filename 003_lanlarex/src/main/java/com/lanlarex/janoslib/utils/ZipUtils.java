/*
 * Edits and builds zip archives on disk. Each method that changes an archive (deleteEntry,
 * addFile, renameEntry, renameDirectoryEntries) reads every entry of the archive through
 * getEntryBytes and writes it, with its change, into a sibling file named with a ".tmp" suffix. If
 * the copy succeeds, it deletes the original and renames the temp file into its place. The zip
 * overloads build a new archive from files and directories, walking directories recursively. The
 * lookup methods open the archive, scan entries in archive order and return the first name the
 * regex finds. No state is shared between calls; each call opens and closes its own ZipFile.
 */
package com.lanlarex.janoslib.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	/**
	 * Chunk size used by zipDirectory and zipFile to stream file contents; getEntryBytes uses its
	 * own 1024-byte buffer.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Only static members, so instances are never needed.
	 */
	private ZipUtils() {
	}

	public static boolean isEmpty(String zipFilePath) {
		return ZipUtils.isEmpty(new File(zipFilePath));
	}

	/**
	 * A missing or zero-length file counts as empty; a non-empty file is not checked to be a valid
	 * archive.
	 */
	public static boolean isEmpty(File zipFile) {
		return !zipFile.exists() || 0 == zipFile.length();
	}

	/**
	 * Delete a Zip file entry
	 * 
	 * @param zipFilePath
	 * @param entryPath
	 * @throws IOException
	 */
	public static void deleteEntry(String zipFilePath, String entryPath)
			throws IOException {
		ZipFile zipFile = null;
		InputStream zipInputStream = null;
		ZipOutputStream zipOutputStream = null;
		boolean success = true;
		try {
			// The source archive is opened before the temp file is created, so a missing archive
			// throws here and leaves no ".tmp" file behind.
			zipFile = new ZipFile(zipFilePath);
			zipOutputStream = new ZipOutputStream(new FileOutputStream(
					zipFilePath + ".tmp"));
			for (final Enumeration<ZipEntry> zipEnumeration = (Enumeration<ZipEntry>) zipFile
					.entries(); zipEnumeration.hasMoreElements();) {
				final ZipEntry zipEntry = zipEnumeration.nextElement();

				// The match is exact and case-sensitive; the matching entry is simply not copied.
				// If no name matches, the archive is rewritten with the same entries. Only the
				// name is carried over, so ZipOutputStream stamps the copy with the time of
				// writing.
				if (!entryPath.equals(zipEntry.getName())) {
					try {
						zipInputStream = zipFile.getInputStream(zipEntry);
						final byte[] contents = ZipUtils
								.getEntryBytes(zipInputStream);

						zipOutputStream.putNextEntry(new ZipEntry(zipEntry
								.getName()));
						zipOutputStream.write(contents);
						zipOutputStream.closeEntry();
					} catch (final Exception ex) {
						ex.printStackTrace();
						throw new RuntimeException("error copying "
								+ zipEntry.getName() + " entry", ex);
					}
				}
			}
		} catch (final Exception ex) {
			// With success false, the finally block leaves the original archive untouched and the
			// temp file stays on disk.
			success = false;
			ex.printStackTrace();
			throw ex;
		} finally {
			// Both streams are closed before the swap, so the temp archive is complete and the
			// original is no longer held open when it is deleted.
			try {
				if (null != zipOutputStream) {
					zipOutputStream.flush();
					zipOutputStream.close();
				}
				if (null != zipFile) {
					zipFile.close();
				}

				// The swap deletes the original first and then renames the temp file to the
				// original path.
				if (success) {
					final File destFile = new File(zipFilePath);
					destFile.delete();
					new File(zipFilePath + ".tmp").renameTo(destFile);
				}
			} catch (final IOException ex) {
				Logger.getGlobal().severe(ExceptionUtils.getStackTrace(ex));
				throw ex;
			}
		}
	}

	/**
	 * Add a file to the Zip archive
	 * 
	 * @param zipFilePath
	 * @param filePath
	 * @param parentDirectory
	 * @throws IOException
	 */
	public static void addFile(String zipFilePath, String filePath,
			String parentDirectory) throws IOException {
		// A non-empty directory gets a trailing slash, so "docs" and "docs/" both give
		// "docs/x.txt" for a file named x.txt. A null or empty directory adds no prefix.
		if (null != parentDirectory && !"".equals(parentDirectory)) {
			if (!parentDirectory.endsWith("/")) {
				parentDirectory += "/";
			}
		}
		final File file = new File(filePath);

		// Only the file's own name is used, not its directories, so "/tmp/x.txt" with parent
		// "docs" becomes "docs/x.txt".
		final String entryPath = (null != parentDirectory ? parentDirectory : "") + file.getName();

		ZipFile zipFile = null;
		InputStream zipInputStream = null;
		ZipOutputStream zipOutputStream = null;
		boolean success = true;
		try {
			zipOutputStream = new ZipOutputStream(new FileOutputStream(
					zipFilePath + ".tmp"));

			// A missing or zero-length archive is not opened as a ZipFile; the temp archive then
			// holds only the new file.
			if (new File(zipFilePath).exists()
					&& 0 != new File(zipFilePath).length()) {
				zipFile = new ZipFile(zipFilePath);

				// handle appending files to existing archive
				for (final Enumeration<ZipEntry> zipEnumeration = (Enumeration<ZipEntry>) zipFile
						.entries(); zipEnumeration.hasMoreElements();) {
					final ZipEntry zipEntry = zipEnumeration.nextElement();

					// An existing entry with the same name is dropped, so the new file replaces it
					// instead of making ZipOutputStream reject a duplicate entry.
					if (!entryPath.equals(zipEntry.getName())) {
						try {
							zipInputStream = zipFile.getInputStream(zipEntry);
							final byte[] contents = ZipUtils
									.getEntryBytes(zipInputStream);

							final ZipEntry zipEntryClone = new ZipEntry(
									zipEntry.getName());
							// Copied entries keep their original modification time.
							zipEntryClone.setTime(zipEntry.getTime());
							zipOutputStream.putNextEntry(zipEntryClone);
							zipOutputStream.write(contents);
							zipOutputStream.closeEntry();
						} catch (final Exception ex) {
							ex.printStackTrace();
							throw new RuntimeException("error copying "
									+ zipEntry.getName() + " entry", ex);
						}
					}
				}
			}

			// The new entry is written after all copied entries and takes the file's modification
			// time. Its entry is finished when the stream is closed in the finally block.
			final ZipEntry zipEntry = new ZipEntry(entryPath);
			final long fileTime = file.lastModified();
			zipEntry.setTime(fileTime);
			zipOutputStream.putNextEntry(zipEntry);
			zipOutputStream.write(FileUtils.readAllBytes(filePath));
		} catch (final Exception ex) {
			success = false;
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (null != zipOutputStream) {
					zipOutputStream.flush();
					zipOutputStream.close();
				}
				if (null != zipFile) {
					zipFile.close();
				}

				if (success) {
					final File destFile = new File(zipFilePath);
					destFile.delete();
					new File(zipFilePath + ".tmp").renameTo(destFile);
				}
			} catch (final IOException ex) {
				Logger.getGlobal().severe(ExceptionUtils.getStackTrace(ex));
				throw ex;
			}
		}
	}

	/**
	 * Rename a an entry
	 * 
	 * @param zipFilePath
	 * @param oldEntryPath
	 * @param newEntryPath
	 * 
	 * @throws IOException
	 */
	public static void renameEntry(final String zipFilePath,
			final String oldEntryPath, final String newEntryPath)
			throws IOException {
		// Abort if the zip is missing or empty
		if (ZipUtils.isEmpty(zipFilePath)) {
			// A missing or empty archive is left as it is, with no error.
			return;
		}

		ZipFile zipFile = null;
		InputStream zipInputStream = null;
		ZipOutputStream zipOutputStream = null;
		boolean success = true;
		try {
			// The archive is opened before the temp file is created, matching deleteEntry.
			zipFile = new ZipFile(zipFilePath);
			zipOutputStream = new ZipOutputStream(new FileOutputStream(
					zipFilePath + ".tmp"));
			for (final Enumeration<ZipEntry> zipEnumeration = (Enumeration<ZipEntry>) zipFile
					.entries(); zipEnumeration.hasMoreElements();) {
				ZipEntry zipEntry = zipEnumeration.nextElement();
				String entryName = zipEntry.getName();

				// Replace old entry name
				if (entryName.equals(oldEntryPath)) {
					entryName = newEntryPath;
				}

				try {
					zipInputStream = zipFile.getInputStream(zipEntry);
					final byte[] contents = ZipUtils
							.getEntryBytes(zipInputStream);

					final ZipEntry zipEntryClone = new ZipEntry(entryName);
					// When the entry has no creation time, its last-modified time is used instead,
					// so the copy gets a creation time. Only the in-memory entry object changes,
					// not the source archive.
					if (null == zipEntry.getCreationTime()) {
						zipEntry.setCreationTime(zipEntry.getLastModifiedTime());
					}
					zipEntryClone.setCreationTime(zipEntry.getCreationTime());
					zipEntryClone.setLastModifiedTime(zipEntry
							.getLastModifiedTime());
					zipOutputStream.putNextEntry(zipEntryClone);
					zipOutputStream.write(contents);
					zipOutputStream.closeEntry();
				} catch (final Exception ex) {
					ex.printStackTrace();
					throw new RuntimeException("error copying "
							+ zipEntry.getName() + " entry", ex);
				}
			}
		} catch (final Exception ex) {
			success = false;
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (null != zipOutputStream) {
					zipOutputStream.flush();
					zipOutputStream.close();
				}
				if (null != zipFile) {
					zipFile.close();
				}

				if (success) {
					final File destFile = new File(zipFilePath);
					destFile.delete();
					new File(zipFilePath + ".tmp").renameTo(destFile);
				}
			} catch (final IOException ex) {
				Logger.getGlobal().severe(ExceptionUtils.getStackTrace(ex));
				throw ex;
			}
		}
	}

	/**
	 * Rename all entries which live within a directory
	 * 
	 * @param zipFilePath
	 * @param oldDirectoryEntryName
	 * @param newDirectoryEntryName
	 * 
	 * @throws IOException
	 */
	public static void renameDirectoryEntries(final String zipFilePath,
			final String oldDirectoryEntryName,
			final String newDirectoryEntryName) throws IOException {
		// Abort if the zip is missing or empty
		if (ZipUtils.isEmpty(zipFilePath)) {
			// As in renameEntry, a missing or empty archive returns without change.
			return;
		}

		ZipFile zipFile = null;
		InputStream zipInputStream = null;
		ZipOutputStream zipOutputStream = null;
		boolean success = true;
		try {
			zipFile = new ZipFile(zipFilePath);
			zipOutputStream = new ZipOutputStream(new FileOutputStream(
					zipFilePath + ".tmp"));
			for (final Enumeration<ZipEntry> zipEnumeration = (Enumeration<ZipEntry>) zipFile
					.entries(); zipEnumeration.hasMoreElements();) {
				final ZipEntry zipEntry = zipEnumeration.nextElement();
				String entryName = zipEntry.getName();

				// Replace old entry name
				if (entryName.startsWith(oldDirectoryEntryName + "/")) {
					entryName = newDirectoryEntryName
							+ entryName.substring(oldDirectoryEntryName
									.length());
				}

				try {
					zipInputStream = zipFile.getInputStream(zipEntry);
					final byte[] contents = ZipUtils
							.getEntryBytes(zipInputStream);

					final ZipEntry zipEntryClone = new ZipEntry(entryName);
					// Same creation-time fallback as in renameEntry, so each copy has both
					// timestamps.
					if (null == zipEntry.getCreationTime()) {
						zipEntry.setCreationTime(zipEntry.getLastModifiedTime());
					}
					zipEntryClone.setCreationTime(zipEntry.getCreationTime());
					zipEntryClone.setLastModifiedTime(zipEntry
							.getLastModifiedTime());
					zipOutputStream.putNextEntry(zipEntryClone);
					zipOutputStream.write(contents);
					zipOutputStream.closeEntry();
				} catch (final Exception ex) {
					ex.printStackTrace();
					throw new RuntimeException("error copying "
							+ zipEntry.getName() + " entry", ex);
				}
			}
		} catch (final Exception ex) {
			success = false;
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (null != zipOutputStream) {
					zipOutputStream.flush();
					zipOutputStream.close();
				}
				if (null != zipFile) {
					zipFile.close();
				}

				if (success) {
					final File destFile = new File(zipFilePath);
					destFile.delete();
					new File(zipFilePath + ".tmp").renameTo(destFile);
				}
			} catch (final IOException ex) {
				Logger.getGlobal().severe(ExceptionUtils.getStackTrace(ex));
				throw ex;
			}
		}
	}

	/**
	 * Compress a set of files into a zip file.
	 * 
	 * @param listFiles
	 * @param destZipFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void zip(List<File> listFiles, String destZipFile)
			throws FileNotFoundException, IOException {
		// The destination is created or truncated at once, before any input is read.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
				destZipFile));
		try {
		for (File file : listFiles) {
			// Directories are stored under their own name as a prefix; plain files go to the
			// archive root under their name. No separate directory entries are written, so an
			// empty directory leaves nothing in the archive.
			if (file.isDirectory()) {
				ZipUtils.zipDirectory(file, file.getName(), zos);
			} else {
				ZipUtils.zipFile(file, zos);
			}

		}
		zos.flush();
		} finally {
			zos.close();
		}
	}

	/**
	 * Compress a set of files into a Zip file
	 * 
	 * @param files
	 * @param destZipFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void zip(String[] files, String destZipFile)
			throws FileNotFoundException, IOException {
		// Converts each path to a File, keeping order, and delegates to the List overload.
		List<File> listFiles = new ArrayList<File>();

		for (int i = 0; i < files.length; i++) {
			listFiles.add(new File(files[i]));
		}

		ZipUtils.zip(listFiles, destZipFile);
	}

	/**
	 * Zip a folder contents
	 * 
	 * @param folder
	 * @param parentFolder
	 * @param zos
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static void zipDirectory(File folder, String parentFolder,
			ZipOutputStream zos) throws FileNotFoundException, IOException {

		// Each level adds its name to the prefix, so folder "src" holding "main/A.java" yields the
		// entry "src/main/A.java".
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				zipDirectory(file, parentFolder + "/" + file.getName(), zos);
			} else {
				ZipEntry zipEntry = new ZipEntry(parentFolder + "/"
						+ file.getName());
				long fileTime = file.lastModified();
				// The entry keeps the file's modification time.
				zipEntry.setTime(fileTime);
				zos.putNextEntry(zipEntry);
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(file));
				// Copies the file in BUFFER_SIZE chunks, writing only the bytes each read
				// returned.
				byte[] bytesIn = new byte[BUFFER_SIZE];
				int read = 0;
				while ((read = bis.read(bytesIn)) != -1) {
					zos.write(bytesIn, 0, read);
				}
				bis.close();
				zos.closeEntry();
			}
		}
	}

	/**
	 * Zip a file
	 * 
	 * @param file
	 * @param zos
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static void zipFile(File file, ZipOutputStream zos)
			throws FileNotFoundException, IOException {
		// The entry name carries no directory, so two files with the same name in different
		// folders give the same entry name.
		ZipEntry zipEntry = new ZipEntry(file.getName());
		long fileTime = file.lastModified();
		zipEntry.setTime(fileTime);
		zos.putNextEntry(zipEntry);
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
				file));
		try {
			byte[] bytesIn = new byte[BUFFER_SIZE];
			int read = 0;
			while ((read = bis.read(bytesIn)) != -1) {
				zos.write(bytesIn, 0, read);
			}
		} finally {
			bis.close();
		}
		zos.closeEntry();
	}

	/**
	 * Search the Zip archive for any match to the given ZipEntry name
	 * 
	 * @param zipFilePath
	 * @param entryName
	 * @return
	 * @throws IOException
	 */
	public static boolean findEntry(final String zipFilePath,
			final String entryName) throws IOException {
		// The name is placed in the regex as given, anchored only at the start and
		// case-insensitive, so it is a prefix test: "Doc" finds "docs/a.txt", and regex characters
		// in the name keep their regex meaning.
		return null != getEntry(zipFilePath,
				Pattern.compile("^" + entryName, Pattern.CASE_INSENSITIVE));
	}

	public static boolean findEntry(final String zipFilePath,
			final Pattern pattern) throws IOException {
		// The caller's pattern is used unchanged; without anchors it can match anywhere in an
		// entry name.
		return null != getEntry(zipFilePath, pattern);
	}

	public static ZipEntry getEntry(final String zipFilePath,
			final String entryName) throws IOException {
		// Same prefix, case-insensitive pattern as findEntry, returning the first matching entry
		// instead of a boolean.
		return getEntry(zipFilePath,
				Pattern.compile("^" + entryName, Pattern.CASE_INSENSITIVE));
	}

	/**
	 * Search the Zip for a matching ZipEntry
	 * 
	 * @param zipFilePath
	 * @param pattern
	 * @return
	 * @throws ZipException
	 * @throws IOException
	 * @throws NullPointerException
	 */
	public static ZipEntry getEntry(final String zipFilePath,
			final Pattern pattern) throws IOException {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFilePath);
			for (final Enumeration<ZipEntry> zipEnumeration = (Enumeration<ZipEntry>) zipFile
					.entries(); zipEnumeration.hasMoreElements();) {
				final ZipEntry zipEntry = zipEnumeration.nextElement();
				final Matcher matcher = pattern.matcher(zipEntry.getName());

				// find() succeeds on a match anywhere the pattern allows; the first entry in
				// archive order wins.
				if (matcher.find()) {
					return zipEntry;
				}
			}
			// Returns null when no entry matches, rather than throwing.
			return null;
		} catch (final IOException ex) {
			throw ex;
		} finally {
			try {
				if (null != zipFile) {
					zipFile.close();
				}
			} catch (final IOException ex) {
				// A failure to close is only logged, so a found entry is still returned.
				Logger.getGlobal().severe(ExceptionUtils.getStackTrace(ex));
			}
		}
	}

	/**
	 * Extract contents from given entry name
	 * 
	 * @param zipFilePath
	 * @param entryName
	 * @return
	 * @throws ZipException
	 * @throws IOException
	 */
	public static byte[] extractEntry(final String zipFilePath,
			final String entryName) throws IOException {
		ZipFile zipFile = null;
		InputStream zipInputStream = null;
		try {
			// This ZipFile supplies the entry's data. The lookup below opens the archive a second
			// time, and its result is used here to read the data.
			zipFile = new ZipFile(zipFilePath);
			// The quoted name is anchored at both ends, so only the whole name matches, ignoring
			// case: "README.md" finds "readme.md" but not "docs/README.md".
			final ZipEntry zipEntry = getEntry(zipFilePath, Pattern.compile(
					"^" + Pattern.quote(entryName) + "$", Pattern.CASE_INSENSITIVE));

			if (null == zipEntry) {
				// A missing entry returns null rather than throwing.
				return null;
			}
			System.out.println("zipEntry.getName() = " + zipEntry.getName());

			// The stream opened here is closed in the finally block, along with the archive.
			zipInputStream = zipFile.getInputStream(zipEntry);
			return ZipUtils.getEntryBytes(zipInputStream);
		} catch (final IOException ex) {
			throw ex;
		} finally {
			try {
				if (null != zipInputStream) {
					zipInputStream.close();
				}
				if (null != zipFile) {
					zipFile.close();
				}
			} catch (final IOException ex) {
				Logger.getGlobal().severe(ExceptionUtils.getStackTrace(ex));
			}
		}
	}

	/**
	 * Extract bytes from input stream
	 * 
	 * @param zipInputStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] getEntryBytes(final InputStream zipInputStream)
			throws IOException {
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			int len;
			// Reads until read returns -1, so an empty entry gives an empty array. The whole entry
			// is held in memory, and the stream is not closed here.
			while ((len = zipInputStream.read(buffer)) > 0) {
				byteArrayOutputStream.write(buffer, 0, len);
			}

			return byteArrayOutputStream.toByteArray();
		} catch (final IOException ex) {
			throw ex;
		}
	}
}
