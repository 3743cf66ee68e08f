/*
 * A project step that reads a version location and an expected version from its XML element and
 * writes both back as child elements when serialized. On execute it runs the inherited FTP step
 * unless the device already reports the expected version. The device's version comes from sending
 * "registry <key>" over the telnet client and taking the text after the first "= " in the reply.
 * When a version is configured, the telnet client must be set before execute.
 */
package com.lanlarex.supporter.updater.steps;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoadApplicationStep extends FtpStep {

    protected final String _versionLocation;
    protected final String _version;

    public LoadApplicationStep(Element xmlElement) {
        super(xmlElement);
        _versionLocation = getChildNodeString("VersionLocation");
        System.out.println("VersionLocation: " + _versionLocation);
        _version = getChildNodeString("Version");
        System.out.println("Version: " + _version);
    }

    @Override
    public Element getXmlElement(Document document) {
        Element xmlElement = super.getXmlElement(document);

        Element element = document.createElement("VersionLocation");
        element.appendChild(document.createTextNode(_versionLocation));
        xmlElement.appendChild(element);

        element = document.createElement("Version");
        element.appendChild(document.createTextNode(_version));
        xmlElement.appendChild(element);

        return xmlElement;
    }
    
    @Override
    public boolean execute() throws Exception {
        boolean success = true;
        boolean performUpdate = true;
        // An empty expected version skips the remote check, so the update always runs.
        if (!"".equals(_version)) {
            String remoteVersion = getRemoteVersion();
            // For example, an expected "2.1" and a reply "Key = 2.1" give a remote "2.1", so the
            // update is skipped. Any other text triggers it.
            performUpdate = !remoteVersion.equals(_version);
        }
        if (performUpdate) {
            success = super.execute();
        } else {
            _logger.info("  update not needed");
        }
        return success;
    }

    
    private String getRemoteVersion() throws Exception {
        String version = "";
        // A missing or empty location yields "", which never matches a non-empty expected version,
        // so the update runs.
        if ((null != _versionLocation) && (!"".equals(_versionLocation))) {
            version = getRegistryKeyValue(_versionLocation);
            _logger.info(String.format("  remote version is %s", version));
        }
        return version;
    }

    private String getRegistryKeyValue(String registryKey) throws Exception {
        String command = String.format("registry %s", registryKey);
        String currentValue = "";
        String regResponse = _telnetClient.exec(command);
        int equalsPos = regResponse.indexOf("= ");
        if (-1 != equalsPos) {
            // Adding 2 skips the "= " itself, so "Key = 1.0" gives "1.0". A reply without "= "
            // gives "".
            currentValue = regResponse.substring(equalsPos + 2);
        }
        return currentValue;
    }

}
