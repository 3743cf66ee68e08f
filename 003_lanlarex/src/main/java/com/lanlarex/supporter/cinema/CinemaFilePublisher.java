package com.lanlarex.supporter.cinema;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * Uploads a local cinema file to a folder on one JNIOR. An existing file that the filter matches
 * is compared, backed up and replaced. If cinema.log exists, the method then watches it until
 * Cinema reports the file loaded.
 */
public class CinemaFilePublisher extends RemoteCinemaFile
{
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS");

	private final File _localFile;
	private final String _remoteFolderPath;
	private final String _remoteFilePath;
	/**
	 * Must be set before run, since the first fileExists call uses it.
	 */
	private FilenameFilter _filenameFilter;
	private FTPFile[] _fileEntries;

	public CinemaFilePublisher(final JniorInfo jniorInfo, final String localFilePath, final String remoteFolderPath)
	{
		super(jniorInfo);
		_localFile = new File(localFilePath);
		_remoteFolderPath = remoteFolderPath;
		// Plain concatenation, so remoteFolderPath must end with "/".
		_remoteFilePath = remoteFolderPath + _localFile.getName();
	}

	public void setFilenameFilter(FilenameFilter filenameFilter)
	{
		_filenameFilter = filenameFilter;
	}

	@Override
	public void run()
	{
		try
		{
			if (null == super.getJniorInfo())
			{
				return;
			}

			if (!createFtpClient())
			{
				return;
			}

			// add an upload progress listener
			CopyStreamAdapter streamListener = new CopyStreamAdapter()
			{
				@Override
				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize)
				{
					// The percentage is based on the local file's length, because that file is the
					// upload source.
					int percent = (int) ((totalBytesTransferred * 100) / _localFile.length());
					update(String.format("uploading %s", _remoteFilePath), percent);
				}
			};
			_ftpClient.setCopyStreamListener(streamListener);

			String newFileMd5 = FileUtils.getFileMd5(_localFile.getPath());
			boolean fileNeeded = true;
			super.update("Checking for Device or Macro Files");

			//delete the old file if it exists
			List<String> cinemaSpecificFiles = new ArrayList<>();
			_fileEntries = _ftpClient.listFiles(_remoteFolderPath);

			String cinemaFilePath = fileExists(_filenameFilter);
			if (null != cinemaFilePath)
			{
				//check if the remote file is different than the local file
				String cinemaFileName = cinemaFilePath.substring(cinemaFilePath.lastIndexOf("/") + 1);

				File tempFile = new File(PathUtils.combine(Constants.TEMP_DIRECTORY, cinemaFileName));
				try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile))
				{
					_ftpClient.retrieveFile(cinemaFilePath, fileOutputStream);
				}
				String tempFileMd5 = FileUtils.getFileMd5(tempFile.getPath());

				// The upload goes ahead when the content differs or the remote name differs,
				// ignoring case. Identical content under another name is still replaced, so the
				// remote name ends up matching the local one.
				fileNeeded = !tempFileMd5.equalsIgnoreCase(newFileMd5) || !cinemaFileName.equalsIgnoreCase(_localFile.getName());
				if (!fileNeeded)
				{
					super.update(cinemaFileName + " is not neeeded");
					Thread.sleep(2000);
					super.getResult().complete();
					return;
				}

				//back up the old file
				final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
				// The yyMMddHHmm prefix keeps backups of the same file apart, unless they fall
				// within the same minute.
				String bakFilePath = String.format("/flash/cinema_backup/%s_%s", sdf.format(System.currentTimeMillis()), cinemaFileName);
				boolean storeBakFileResult;
				try (FileInputStream tempFileInputStream = new FileInputStream(tempFile))
				{
					storeBakFileResult = _ftpClient.storeFile(bakFilePath, tempFileInputStream);
				}
				System.out.println("storeBakFileResult = " + storeBakFileResult);

				// Without a backup the old file stays on the unit.
				if (!storeBakFileResult)
				{
					throw new RuntimeException("unable to back up " + cinemaFilePath + " to " + bakFilePath);
				}

				//delete the old file
				_ftpClient.deleteFile(cinemaFilePath);
			}

			//get the cinema log file timestamp
			String cinemaLogPath = fileExists((dir, name) -> name.equals("cinema.log"));

			Date lastTimestamp = null;

			if (null != cinemaLogPath)
			{
				String cinemaLogFileContent;
				try (InputStream in = _ftpClient.retrieveFileStream(cinemaLogPath))
				{
					cinemaLogFileContent = new String(in.readAllBytes());
				}
				System.out.println("cinemaLogFileContent = " + cinemaLogFileContent);

				// Ends the transfer opened by retrieveFileStream, which must happen before the
				// client sends another FTP command.
				_ftpClient.completePendingCommand();

				// Lines are split on CRLF. The last line whose text before the first comma parses
				// with SIMPLE_DATE_FORMAT sets the baseline for the wait below; without one, every
				// entry counts as new.
				String[] lines = cinemaLogFileContent.split("\\r\\n");
				for (int i = lines.length - 1; i >= 0 && null == lastTimestamp; i--)
				{
					lastTimestamp = lineTimestamp(lines[i]);
				}
				System.out.println("lastTimestamp = " + lastTimestamp);
			}

			//upload the file
			if (fileNeeded)
			{
				try (FileInputStream fin = new FileInputStream(_localFile.getPath()))
				{
					boolean uploadResult = _ftpClient.storeFile(_remoteFilePath, fin);
					System.out.println("uploadResult = " + uploadResult);

					if (!uploadResult)
					{
						throw new RuntimeException("unable to upload " + _remoteFilePath);
					}
				}
			}

			super.update(_remoteFilePath + " uploaded");

			//only wait for processing when there is a cinema log, otherwise cinema wasn't running
			if (null != cinemaLogPath)
			{
				// Allows 45 s for the first new log entry. Each new entry pushes the deadline to
				// 15 s after it, so a busy log keeps the wait going.
				long timeout = System.currentTimeMillis() + 45000;
				boolean fileProcessed = false;

				while (!fileProcessed)
				{
					if (System.currentTimeMillis() > timeout)
					{
						super.getResult().complete();
						super.update("The file has been uploaded.  It will be available the next time Cinema is started");
						fileProcessed = true;
						continue;
					}

					Thread.sleep(5000);

					//get the cinema log content
					String cinemaLogFileContent;
					try (InputStream in = _ftpClient.retrieveFileStream(cinemaLogPath))
					{
						cinemaLogFileContent = new String(in.readAllBytes());
					}
					System.out.println("cinemaLogFileContent = " + cinemaLogFileContent);

					_ftpClient.completePendingCommand();

					//loop through each line, checking if a new cinema log entry has been added
					String[] lines = cinemaLogFileContent.split("\\r\\n");
					for (String line : lines)
					{
						System.out.println("line = " + line);

						//get the timestamp
						Date timestamp = lineTimestamp(line);
						if (null == timestamp)
						{
							continue;
						}

						// Only entries strictly later than the last one seen count, or all of them
						// when no baseline was found. Advancing
						// lastTimestamp keeps each entry from being reported again on later polls.
						if (null == lastTimestamp || timestamp.after(lastTimestamp))
						{
							timeout = System.currentTimeMillis() + 15000;
							lastTimestamp = timestamp;

							super.update("Processing: " + line);

							//check if file processed
							if (line.toLowerCase().endsWith("file loaded"))
							{
								fileProcessed = true;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			super.update("ERROR: " + ex.getMessage());
			super.getResult().fail(ex.getMessage(), ex);
			NotificationCollection.addError(String.format("error uploading %s to %s", _localFile.getPath(), super.getJniorInfo().toString()), ex);
		}
		finally
		{
			// The FTP session is closed whatever the outcome, a failed login included.
			if (null != _ftpClient && _ftpClient.isConnected())
			{
				try
				{
					_ftpClient.disconnect();
				}
				catch (IOException ignored)
				{
				}
			}
		}
		super.getResult().complete();
	}

	/**
	 * Returns folder path plus name of the first listed entry the filter accepts, or null when
	 * none match. Needs _fileEntries loaded by run first.
	 */
	/**
	 * The timestamp before the first comma of a cinema log line, or null when the line has no
	 * comma or that text does not parse with SIMPLE_DATE_FORMAT.
	 */
	private static Date lineTimestamp(String line)
	{
		int commaIndex = line.indexOf(",");
		if (commaIndex < 0)
		{
			return null;
		}
		return SIMPLE_DATE_FORMAT.parse(line.substring(0, commaIndex), new ParsePosition(0));
	}

	private String fileExists(final FilenameFilter filenameFilter)
	{
		for (FTPFile fileEntry : _fileEntries)
		{
			if (filenameFilter.accept(new File(_remoteFolderPath), fileEntry.getName()))
			{
				return _remoteFolderPath + fileEntry.getName();
			}
		}

		return null;
	}
}
