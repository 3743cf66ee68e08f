/*
 * Downloads a file from the FTP root of a device into a folder named by the device's serial number
 * under the temp directory. setFilenameFilter must be called before run, since every listed name
 * is passed to that filter. run connects through createFtpClient, keeps the root entries the
 * filter accepts, and downloads only when exactly one matches. The finally block disconnects the
 * client if it is still connected. Afterwards getLocalFile gives the local file, or null if no
 * download was started.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;

public class RemoteCinemaFileOpener extends RemoteCinemaFile {
	/**
	 * Stays null unless downloadDeviceFile reaches its download step.
	 */
	private File _localTempFile = null;
	private final String _remoteFolderPath = "/";

	private FTPFile _selectedRemoteFile = null;
	private FilenameFilter _filenameFilter;
	
	
	public RemoteCinemaFileOpener(JniorInfo jniorInfo) {
		super(jniorInfo);
	}
	
	public void setFilenameFilter(FilenameFilter filenameFilter) {
		_filenameFilter = filenameFilter;
	}
	
	public File getLocalFile() {
		return _localTempFile;
	}
	
	
	
	/**
	 * Downloads the single matching device file from the root folder of the FTP server to a local temp file.
	 */
	@Override
	public void run() {    
		try {
			if ( null == super.getJniorInfo()) {
				return;
			}
			
			if ( ! createFtpClient()) {
				return;
			}

			
			CopyStreamAdapter streamListener = new CopyStreamAdapter() {
				@Override
				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
					// Progress is measured against the size the listing reported, e.g. 512 of 2048
					// bytes gives 25 percent.
					int percent = (int) (totalBytesTransferred * 100L / _selectedRemoteFile.getSize());		
					RemoteCinemaFileOpener.this.update(String.format("downloading %s", _selectedRemoteFile.getName()), percent);
				}
			};


			_ftpClient.setCopyStreamListener(streamListener);
			
			super.update("Checking for Device Files");
			ArrayList<FTPFile> deviceFiles = new ArrayList<>();
			FTPFile[] fileEntries = _ftpClient.listFiles(_remoteFolderPath);

			for (FTPFile fileEntry : fileEntries) {
				boolean isCinemaFile = _filenameFilter.accept(new File(_remoteFolderPath), fileEntry.getName());
				if (isCinemaFile) {
					deviceFiles.add(fileEntry);
				}
			}				
			
			// No match and several matches both skip the download and report that there are no
			// device files.
			if ( 1 == deviceFiles.size()) {
				_selectedRemoteFile = deviceFiles.get(0);
				String remoteDeviceFilePath = _selectedRemoteFile.getName();
				
				// If retrieveFile returns false, no message is posted, but the result is still
				// marked complete below.
				if (downloadDeviceFile(remoteDeviceFilePath)) {
					super.update("Successfully downloaded " + remoteDeviceFilePath);
					NotificationCollection.addNotification(String.format("%s has been downloaded", remoteDeviceFilePath));
				}
			}
			else {
				super.update("There are not any remote Device Files");
			}

			super.getResult().complete();
		}
		catch (Exception ex) {
			super.getResult().fail("", ex);
			super.update("ERROR: " + ex.getMessage());
			NotificationCollection.addError("Error downloading remote device file from " + super.getJniorInfo().toString(), ex);
		}		 
		finally {
			// The FTP session is closed whatever the outcome, a failed login included.
			if ( null != _ftpClient && _ftpClient.isConnected()) {
				try {
					_ftpClient.disconnect();
				}
				catch (IOException ex) {
					// the socket is gone either way
				}
			}
		}
	}


	private boolean downloadDeviceFile(String remoteDeviceFilePath) throws FileNotFoundException, IOException {
		File tempDirectory = new File(Constants.TEMP_DIRECTORY);
		if ( ! tempDirectory.exists()) {
			// mkdir creates a single level, which is why the temp directory is created before the
			// per-serial folder inside it.
			tempDirectory.mkdir();
		}
		
		File jniorTempDirectory = new File(Constants.TEMP_DIRECTORY + File.separator + super.getJniorInfo().getSerialNumber());
		if ( ! jniorTempDirectory.exists()) {
			jniorTempDirectory.mkdir();
		}
		
		File localFile = new File(jniorTempDirectory.getPath() + File.separator + remoteDeviceFilePath);
		// Canonical paths resolve ".." segments, so a remote name such as "../x.csv" lands outside
		// the serial folder and is rejected before any file is written.
		if ( ! isInsideDirectory(jniorTempDirectory, localFile)) {
			throw new IOException("Invalid device file name: " + remoteDeviceFilePath);
		}
		
		// The field is set before retrieval, so getLocalFile returns this path even when the
		// download fails.
		_localTempFile = localFile;
		try (FileOutputStream out = new FileOutputStream(_localTempFile.getPath())) {
			return _ftpClient.retrieveFile(remoteDeviceFilePath, out);
		}
	}


	/**
	 * The trailing separator keeps a sibling such as "/tmp/1234/f" from passing as inside
	 * "/tmp/123".
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String basePath = directory.getCanonicalPath();
		if ( ! basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
