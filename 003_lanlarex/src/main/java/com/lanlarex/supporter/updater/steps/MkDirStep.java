/*
 * A project step that creates one remote folder by sending "mkdir <folder>" over the step's telnet
 * client. The folder comes from and returns to a RemoteFolder child element, and its getter and
 * setter form the remoteFolder bean property that the editor panel binds to.
 */
package com.lanlarex.supporter.updater.steps;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MkDirStep extends ProjectStep {

    protected String _remoteFolder;

    public MkDirStep(String name) {
        super(name);
        // Sets the type the factory maps back to MkDirStep, so a step created by name serializes
        // as a recognizable type.
        _type = "MkDirFtpProperty";
    }

    public MkDirStep(Element xmlElement) {
        super(xmlElement);
        _remoteFolder = getChildNodeString("RemoteFolder");
        System.out.println("RemoteFolder: " + _remoteFolder);
    }

    @Override
    public Element getXmlElement(Document document) {
        Element xmlElement = super.getXmlElement(document);
        Element element = document.createElement("RemoteFolder");
        element.appendChild(document.createTextNode(_remoteFolder));
        xmlElement.appendChild(element);
        return xmlElement;
    }

    public String getRemoteFolder() {
        return _remoteFolder;
    }

    public void setRemoteFolder(String remoteFolder) {
        this._remoteFolder = remoteFolder;
    }

    @Override
    public boolean execute() throws Exception {
        String mkDirCommand = "mkdir " + _remoteFolder;
        _logger.info("  " + mkDirCommand);
        // The reply is not inspected, and the step reports success regardless.
        _telnetClient.exec(mkDirCommand, 3000);
        return true;
    }

}
