/*
 * Deletes a list of remote files by sending one rm command per entry through the step's telnet
 * client. The list is read from, and written back to, a RemoteFiles element in the step's XML,
 * with one string child per path. Execution reports success unless a send throws.
 */
package com.lanlarex.supporter.updater.steps;

import com.lanlarex.janoslib.utils.ExceptionUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CleanupStep extends ProjectStep {

    /**
     * Paths passed to rm, in order. A step built by name starts with an empty array, so execute
     * sends nothing.
     */
    protected String[] _remoteFiles;

    public CleanupStep(String name) {
        super(name);
        _remoteFiles = new String[0];
        _type = "CleanupProperty";
    }

    public CleanupStep(Element xmlElement) {
        super(xmlElement);
        _remoteFiles = getChildNodeStrings("RemoteFiles");
        System.out.println("RemoteFiles: " + _remoteFiles.length);
    }

    @Override
    public Element getXmlElement(Document document) {
        Element xmlElement = super.getXmlElement(document);

        // The RemoteFiles element is written even when the array is empty. Each path becomes a
        // string child, the same shape the XML constructor reads back.
        Element remoteFilesElement = document.createElement("RemoteFiles");
        xmlElement.appendChild(remoteFilesElement);
        for (String remoteFile : _remoteFiles) {
            Element remoteFileElement = document.createElement("string");
            remoteFileElement.appendChild(document.createTextNode(remoteFile));
            remoteFilesElement.appendChild(remoteFileElement);
        }

        return xmlElement;
    }

    public String[] getRemoteFiles() {
        return _remoteFiles;
    }

    /**
     * Trims each entry in place, so the caller's own array is modified and then stored without a
     * copy. A null entry throws a NullPointerException before anything is stored.
     */
    public void setRemoteFiles(String[] remoteFiles) {
        for (int i = 0; i < remoteFiles.length; i++) {
            remoteFiles[i] = remoteFiles[i].trim();
        }
        this._remoteFiles = remoteFiles;
    }

    /**
     * The rm response is only printed. The result depends solely on whether exec throws, and the
     * first exception stops the remaining deletions.
     */
    @Override
    public boolean execute() throws InterruptedException {
        try {
            for (String remoteFile : _remoteFiles) {
                String command = "rm " + remoteFile;
                _logger.info("  sending " + command);
                String rmResponse = _telnetClient.exec(command);
                System.out.println("rm response: " + rmResponse);
            }
            return true;
        } catch (Exception ex) {
            _logger.severe("error executing " + this.getClass().getName() + ": " + ExceptionUtils.getStackTrace(ex));
            return false;
        }
    }
}
