/*
 * Uploads one file from the update project archive to a remote path over FTP, and skips the upload
 * when the remote copy already has the expected MD5. Fields round-trip through XML children. The
 * remote path is derived from folder and file and is rebuilt by each setter, which fires a
 * RemotePath event. At load, checkForUpdate compares the hash of the local source file with the
 * stored one so an editor can offer to refresh it. execute first checks the remote copy, creates
 * missing remote folders, then extracts the archive entry to a temp file and uploads it, and on
 * series 4 verifies the new hash.
 */
package com.lanlarex.supporter.updater.steps;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.HexUtils;
import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.janoslib.utils.ZipUtils;
import com.lanlarex.supporter.SupporterMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.apache.commons.net.ftp.FTP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FtpStep extends ProjectStep {

    /**
     * Path of the source file on this machine. It is used for the update check and for refreshing
     * the reference, not for the upload, which reads from the archive.
     */
    protected String _absoluteFile;
    /**
     * Name looked up in the update project archive. Its extension is reused for the upload temp
     * file.
     */
    protected String _localFile;
    protected String _remoteFolder;
    protected String _remoteFile;
    /**
     * Derived value that is not stored in XML. It is rebuilt after loading and by both folder and
     * file setters.
     */
    protected String _remotePath;
    /**
     * Expected hex MD5 of the uploaded content, compared case-insensitively and empty for a new
     * step. On series 3, an empty value skips the remote check.
     */
    protected String _md5;
    /**
     * Set only by checkForUpdate. It is left unchanged when the source is missing or cannot be
     * hashed.
     */
    protected boolean _updateAvailable;

    public FtpStep(String name) {
        super(name);
        _absoluteFile = "";
        _localFile = "";
        _remoteFolder = "";
        _remoteFile = "";
        _remotePath = "";
        _md5 = "";
        _updateAvailable = false;
        _type = "LoadFtpProperty";
    }

    public FtpStep(Element xmlElement) {
        super(xmlElement);
        _absoluteFile = getChildNodeString("AbsoluteFile");
        System.out.println("_absoluteFile = " + _absoluteFile);

        _localFile = getChildNodeString("LocalFile");
        System.out.println("LocalFile: " + _localFile);

        _remoteFolder = getChildNodeString("RemoteFolder");
        System.out.println("RemoteFolder: " + _remoteFolder);

        _remoteFile = getChildNodeString("RemoteFile");
        System.out.println("RemoteFile: " + _remoteFile);

        // Computed directly after both parts are read, because the setters that normally maintain
        // it are not used here.
        _remotePath = PathUtils.combine(_remoteFolder, _remoteFile);

        _md5 = getChildNodeString("Md5");
        System.out.println("Md5: " + _md5);

        // Runs during construction so isUpdateAvailable is ready before an editor panel asks. The
        // method is final, so subclasses cannot alter what the constructor calls.
        checkForUpdate();
    }

    public final void checkForUpdate() {
        // Both early returns leave _updateAvailable at its previous value.
        if (null == _absoluteFile) {
            return;
        }

        if (!new File(_absoluteFile).exists()) {
            return;
        }

        try {
            byte[] fileContentBytes = FileUtils.readAllBytes(_absoluteFile);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(fileContentBytes);
            byte[] digest = md.digest();
            // The hex is upper-cased, but the comparison ignores case, so a stored lower-case hash
            // still matches.
            String md5String = HexUtils.bytesToHex(digest).toUpperCase();

            _updateAvailable = !(md5String.equalsIgnoreCase(_md5));

        } catch (NoSuchAlgorithmException ex) {
            // Hashing failures are logged and leave the flag unchanged.
            Logger.getLogger(ProjectStepPanel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ProjectStepPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public Element getXmlElement(Document document) {
        Element xmlElement = super.getXmlElement(document);

        Element element = document.createElement("AbsoluteFile");
        element.appendChild(document.createTextNode(_absoluteFile));
        xmlElement.appendChild(element);

        element = document.createElement("LocalFile");
        element.appendChild(document.createTextNode(_localFile));
        xmlElement.appendChild(element);

        element = document.createElement("RemoteFolder");
        element.appendChild(document.createTextNode(_remoteFolder));
        xmlElement.appendChild(element);

        element = document.createElement("RemoteFile");
        element.appendChild(document.createTextNode(_remoteFile));
        xmlElement.appendChild(element);

        element = document.createElement("Md5");
        element.appendChild(document.createTextNode(_md5));
        xmlElement.appendChild(element);

        return xmlElement;
    }

    public String getAbsoluteFilePath() {
        return _absoluteFile;
    }

    public void setAbsoluteFilePath(String path) {
        String oldPath = _absoluteFile;
        this._absoluteFile = path;
        // The AbsoluteFilePath event lets listeners copy the new file into the archive. The update
        // check is not rerun here.
        _changes.firePropertyChange("AbsoluteFilePath", oldPath, path);
    }

    public String getLocalFile() {
        return _localFile;
    }

    public void setLocalFile(String localFile) {
        // Unlike the folder and file setters, this fires no event.
        _localFile = localFile;
    }

    public String getRemoteFolder() {
        return _remoteFolder;
    }

    /**
     * The folder is stored first so the combine sees the new value. RemotePath fires with the old
     * and new joined path.
     */
    public void setRemoteFolder(String remoteFolder) {
        _remoteFolder = remoteFolder;
        String oldPath = _remotePath;
        _remotePath = PathUtils.combine(_remoteFolder, _remoteFile);
        _changes.firePropertyChange("RemotePath", oldPath, _remotePath);
    }

    public String getRemoteFile() {
        return _remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        _remoteFile = remoteFile;
        String oldPath = _remotePath;
        _remotePath = PathUtils.combine(_remoteFolder, _remoteFile);
        _changes.firePropertyChange("RemotePath", oldPath, _remotePath);
    }

    public String getRemotePath() {
        return _remotePath;
    }

    public String getMd5() {
        return _md5;
    }

    /**
     * Package-private, so only code in this package can set the hash. It fires Md5 with the
     * previous and new value.
     */
    void setMd5(String md5String) {
        String oldValue = _md5;
        _md5 = md5String;
        _changes.firePropertyChange("Md5", oldValue, _md5);
    }

    public boolean isUpdateAvailable() {
        return _updateAvailable;
    }

    /**
     * Any exception, including a failed folder creation or a hash mismatch after upload, is caught
     * at the bottom, logged with its stack trace, and reported as false.
     */
    @Override
    public boolean execute() throws Exception {

        try {
            // determine if the uploaded file exists and is the same as the target file
            if (4 == _jniorInfo.getSeries()) {
                // Series 4 runs manifest on the remote path and takes the first run of 32 hex
                // digits in the reply as the remote hash. A match with _md5 returns true without
                // uploading, while no hash in the reply falls through to the upload.
                _logger.info(String.format("  checking to see if an update for %s is needed...", _remotePath));
                String manifestResponse = _telnetClient.exec("manifest " + _remotePath);
                Pattern md5Pattern = Pattern.compile("[\\da-f]{32}", Pattern.CASE_INSENSITIVE);
                Matcher matcher = md5Pattern.matcher(manifestResponse);
                if (matcher.find()) {
                    String uploadedMd5 = matcher.group();
                    _logger.info(String.format("  md5 for %s: %s", _remotePath, uploadedMd5));

                    if (_md5.equalsIgnoreCase(uploadedMd5)) {
                        _logger.info(String.format("  updating %s is not needed", _remotePath));
                        return true;
                    }
                }
            } else if (3 == _jniorInfo.getSeries()) {
                if (!"".equals(_md5)) {
                    _logger.info(String.format("  check to see if %s exists", _remotePath));
                    // A reply containing no such, in any case, means the file is absent. In that
                    // case the download comparison is skipped and the upload proceeds.
                    String lsResponse = _telnetClient.exec(String.format("ls %s", _remotePath));
                    boolean fileNotFound = lsResponse.toLowerCase().contains("no such");
                    if (!fileNotFound) {
                        _logger.info(String.format("  download %s to determine if the upload is needed", _remotePath));
                        // The temp file is named after the remote file, and the finally below
                        // deletes it whether or not the download succeeds.
                        File tempFile = File.createTempFile(_remoteFile, "", new File(SupporterMain.TEMP_DIRECTORY));
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                            boolean result;
                            try {
                                // binary file type, so the download has the bytes the MD5 was taken of
                                _ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                                result = _ftpClient.retrieveFile(_remotePath, fileOutputStream);
                            } finally {
                                fileOutputStream.close();
                            }
                            // A failed download or a differing hash falls through to the upload.
                            if (result) {
                                byte[] tempFileBytes = FileUtils.readAllBytes(tempFile.getPath());
                                MessageDigest md = MessageDigest.getInstance("MD5");
                                md.update(tempFileBytes);
                                byte[] digest = md.digest();
                                String newMd5String = HexUtils.bytesToHex(digest).toUpperCase();
                                _logger.info(String.format("  remote file md5: %s", newMd5String));
                                if (newMd5String.equalsIgnoreCase(_md5)) {
                                    _logger.info(String.format("  updating %s is not needed", _remotePath));
                                    return true;
                                }
                            }
                        } finally {
                            tempFile.delete();
                        }
                    }
                }
            }

            // A missing archive entry returns false before anything is changed remotely.
            ZipEntry zipEntry = _updateProjectFile.getEntryForFile(_localFile);
            if (null == zipEntry) {
                return false;
            }

            String parentDirectoryListing = _telnetClient.exec("ls " + _remoteFolder);
            // When the folder is missing, the path is rebuilt one segment at a time, and each
            // missing level is created and listed again to confirm it. For example, /a/b splits
            // into an empty segment, a and b, so /a is checked or created, then /a/b. Empty
            // segments from leading or doubled slashes are skipped, and the built path always
            // starts with a slash.
            if (parentDirectoryListing.toLowerCase().contains("no such")) {
                String path = "";
                String parts[] = _remoteFolder.split("/");
                for (String part : parts) {
                    if (!"".equals(part)) {
                        path += "/" + part;
                        String directoryListing = _telnetClient.exec("ls " + path);
                        if (directoryListing.toLowerCase().contains("no such")) {
                            _logger.info("Creating " + path);
                            _telnetClient.exec("mkdir " + path);

                            directoryListing = _telnetClient.exec("ls " + path);
                            if (directoryListing.toLowerCase().contains("no such")) {
                                throw new Exception("Failed to create " + path);
                            }                            
                        }
                    }
                    
                }
            }

            // The extension keeps its dot, so fw.jar gives .jar. A name without a dot falls back
            // to the suffix temp, with no dot.
            String extension = "temp";
            int periodPos = _localFile.lastIndexOf(".");
            if(-1 != periodPos) {
                extension = _localFile.substring(periodPos);
            }
            File tempFile = File.createTempFile("updateproject_ftp_", extension, SupporterMain.getTempDirectory());
            // The whole entry is read into memory and written to the temp file so the FTP client
            // can stream it from disk.
            byte[] fileContentBytes = ZipUtils.extractEntry(_updateProjectFile.getFilePath(), zipEntry.getName());
            FileUtils.writeAllBytes(tempFile.getPath(), fileContentBytes);
            
            _logger.info(String.format("  upload %s to %s", _localFile, _remotePath));
            boolean result;
            try {
                FileInputStream fileInputStream = new FileInputStream(tempFile);
                try {
                    // Binary mode sends the bytes unchanged, so the remote hash can match _md5.
                    _ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    result = _ftpClient.storeFile(_remotePath, fileInputStream);
                } finally {
                    fileInputStream.close();
                }
            } finally {
                tempFile.delete();
            }
            // A false store result is not logged here but is returned at the end.
            if (result) {
                _logger.info(String.format("  uploaded %s to %s", _localFile, _remotePath));
            }

            tempFile.delete();

            // After uploading, series 4 reads the hash back. A mismatch throws, which the catch
            // turns into false, and a reply with no hash leaves the upload unverified.
            if (4 == _jniorInfo.getSeries()) {
                _logger.info("    validating upload");
                String manifestResponse = _telnetClient.exec("manifest " + _remotePath);
                Pattern md5Pattern = Pattern.compile("[\\da-f]{32}", Pattern.CASE_INSENSITIVE);
                Matcher matcher = md5Pattern.matcher(manifestResponse);
                if (matcher.find()) {
                    String uploadedMd5 = matcher.group();
                    _logger.info(String.format("    md5 for %s: %s", _remotePath, uploadedMd5));

                    if (!_md5.equalsIgnoreCase(uploadedMd5)) {
                        throw new RuntimeException("Upload failed");
                    } else {
                        _logger.info("    md5 verified");
                    }
                }
            }
            return result;
        } catch (Exception ex) {
            _logger.severe("unable to transfer " + _localFile + ": " + ExceptionUtils.getStackTrace(ex));
            return false;
        }
    }
}
