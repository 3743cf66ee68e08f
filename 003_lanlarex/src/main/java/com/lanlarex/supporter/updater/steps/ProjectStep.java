/*
 * Abstract base for update steps. A step is built either from a name or from an XML element whose
 * xsi:type, Name attribute and CheckedOnLoad child it reads, and getXmlElement rebuilds a
 * LoadProperty element from the current state. Subclasses read their own children through
 * getChildNodeString or getChildNodeStrings, append elements in getXmlElement, and implement
 * execute. They use the logger, telnet client, FTP client and device info, which setters inject
 * before the step runs. Changes to Name and CheckedOnLoad fire property change events to
 * registered listeners.
 */
package com.lanlarex.supporter.updater.steps;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.net.TelnetClient;
import com.lanlarex.supporter.updater.UpdateProjectFile;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class ProjectStep {

    private Element _xmlElement;
    protected String _type;
    private String _name;
    /**
     * Holds only the parsed value. _isCheckedOnLoad is the field that is read, edited and
     * serialized.
     */
    private Boolean _checkedOnLoad;
    protected UpdateProjectFile _updateProjectFile;
    /**
     * The global logger stays in use until setLogger replaces it.
     */
    protected Logger _logger = Logger.getGlobal();
    protected JniorInfo _jniorInfo;
    protected TelnetClient _telnetClient;
    protected FTPClient _ftpClient;

    private boolean _isCheckedOnLoad = false;

    protected PropertyChangeSupport _changes = new PropertyChangeSupport(this);

    /**
     * Leaves _xmlElement null, so child lookups on such a step log an error and return "".
     */
    public ProjectStep(String name) {
        _name = name;
    }

    public ProjectStep(Element xmlElement) {
        _xmlElement = xmlElement;
        // DOM getAttribute returns "" for an absent attribute, so type and name are never null
        // here.
        _type = xmlElement.getAttribute("xsi:type");
        System.out.println("Type: " + _type);

        _name = xmlElement.getAttribute("Name");
        System.out.println("Name: " + _name);

        // Boolean.valueOf is true only for "true", ignoring case. A missing element gives "" and
        // so false.
        _checkedOnLoad = Boolean.valueOf(getChildNodeString("CheckedOnLoad"));
        System.out.println("CheckedOnLoad: " + _checkedOnLoad);

        _isCheckedOnLoad = _checkedOnLoad;

    }

    public UpdateProjectFile getUpdateProjectFile() {
        return this._updateProjectFile;
    }

    /**
     * Returns the element the step was parsed from, or null for a step created by name.
     */
    public Element getXmlElement() {
        return _xmlElement;
    }

    /**
     * Creates a fresh element on each call. Subclasses call this first, then append their own
     * children.
     */
    public Element getXmlElement(Document document) {
        Element xmlElement = document.createElement("LoadProperty");
        xmlElement.setAttribute("Name", getName());
        xmlElement.setAttribute("xsi:type", getType());
        Element ce = document.createElement("CheckedOnLoad");
        ce.appendChild(document.createTextNode(String.valueOf(_isCheckedOnLoad)));
        xmlElement.appendChild(ce);
        return xmlElement;
    }

    /**
     * Returns this so the setters can be chained.
     */
    public ProjectStep setUpdateProject(UpdateProjectFile updateProjectFile) {
        this._updateProjectFile = updateProjectFile;
        return this;
    }

    public ProjectStep setLogger(Logger logger) {
        _logger = logger;
        return this;
    }

    /**
     * Adds a PropertyChangeListener directly to the contained properties.
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        _changes.addPropertyChangeListener(propertyChangeListener);
    }

    public String getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        String oldValue = this._name;
        this._name = name;
        // PropertyChangeSupport fires no event when the old and new values are equal and non-null.
        _changes.firePropertyChange("Name", oldValue, this._name);
    }

    public boolean isCheckedOnLoad() {
        return _isCheckedOnLoad;
    }

    public void setCheckedOnLoad(boolean checkedOnLoad) {
        boolean oldValue = this._isCheckedOnLoad;
        this._isCheckedOnLoad = checkedOnLoad;
        this._changes.firePropertyChange("CheckedOnLoad", oldValue, this._isCheckedOnLoad);
    }

    /**
     * Uses the first descendant with this tag in document order and returns the text of its first
     * child. A missing element, an element with no child, or a missing XML element makes the
     * method log an error and return "".
     */
    protected final String getChildNodeString(String elementName) {
        try {
            Element xmlChildElement = (Element) _xmlElement.getElementsByTagName(elementName).item(0);
            return xmlChildElement.getFirstChild().getNodeValue();
        } catch (Exception ex) {
            _logger.severe(String.format("%s not found in xmlElement", elementName));
            return "";
        }
    }

    /**
     * Collects the text of every nested "string" element under the first match, and prints that
     * element's children first. If the named element is missing, the result is null rather than an
     * empty array. If a "string" element has no text, the loop stops and the partly filled array
     * is returned.
     */
    protected final String[] getChildNodeStrings(String elementName) {
        String[] strings = null;
        try {
            Element xmlChildElement = (Element) _xmlElement.getElementsByTagName(elementName).item(0);
            ProjectStepFactory.listAllElements(xmlChildElement);
            NodeList childNodes = xmlChildElement.getElementsByTagName("string");
            int childNodeCount = childNodes.getLength();
            strings = new String[childNodeCount];    
            for (int i = 0; i < childNodeCount; i++) {
                xmlChildElement = (Element) childNodes.item(i);
                String value = xmlChildElement.getFirstChild().getNodeValue();
                strings[i] = value;
            }
        } catch (Exception ex) {
            _logger.severe(String.format("%s not found in xmlElement", elementName));
        }
        return strings;
    }


    @Override
    public String toString() {
        return _name;
    }

    /**
     * Returns whether the step succeeded.
     */
    public abstract boolean execute() throws Exception;

    public void setJniorInfo(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
    }

    public void setTelnetClient(TelnetClient telnetClient) {
        _telnetClient = telnetClient;
    }

    public void setFtpClient(FTPClient ftpClient) {
        _ftpClient = ftpClient;
    }

}
