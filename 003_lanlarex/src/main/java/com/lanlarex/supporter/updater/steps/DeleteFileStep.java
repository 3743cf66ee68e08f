/*
 * Removes one remote file, whose path is the folder and file name joined with PathUtils, by
 * sending a single rm over telnet. Both parts are loaded from, and saved to, RemoteFolder and
 * RemoteFile XML children.
 */
package com.lanlarex.supporter.updater.steps;

import com.lanlarex.janoslib.utils.PathUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeleteFileStep extends ProjectStep {
    private String _remoteFolder;
    private String _remoteFile;

    public DeleteFileStep(Element xmlElement) {
        super(xmlElement);
        _remoteFolder = getChildNodeString("RemoteFolder");
        System.out.println("RemoteFolder: " + _remoteFolder);
        
        _remoteFile = getChildNodeString("RemoteFile");
        System.out.println("RemoteFile: " + _remoteFile);
    }
    
    public String getRemoteFolder() {
        return _remoteFolder;
    }
    
    public void setRemoteFolder(String remoteFolder) {
        _remoteFolder = remoteFolder;
    }

    public String getRemoteFile() {
        return _remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this._remoteFile = remoteFile;
    }
    
    @Override
    public Element getXmlElement(Document document) {
        Element xmlElement = super.getXmlElement(document);

        Element element = document.createElement("RemoteFolder");
        // String.valueOf turns an unset field into the text null rather than failing, so an empty
        // step still serializes.
        element.appendChild(document.createTextNode(String.valueOf(_remoteFolder)));
        xmlElement.appendChild(element);
        
        element = document.createElement("RemoteFile");
        element.appendChild(document.createTextNode(String.valueOf(_remoteFile)));
        xmlElement.appendChild(element);

        return xmlElement;
    }

    /**
     * The exec call passes 3000 along with the command, and its response is ignored. An exception
     * propagates to the caller instead of becoming false, while any normal return yields true.
     */
    @Override
    public boolean execute() throws Exception {
        String remotePath = PathUtils.combine(_remoteFolder, _remoteFile);
        String rmCommand = "rm " + remotePath;
        _logger.info(rmCommand);
        _telnetClient.exec(rmCommand, 3000);
        return true;
    }
}
