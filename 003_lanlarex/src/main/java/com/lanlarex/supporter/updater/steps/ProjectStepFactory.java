/*
 * Creates the ProjectStep subclass that matches an XML step element's xsi:type attribute. Any type
 * not listed becomes an UnknownStep rather than an error here. The two list helpers only print an
 * element's attributes or child nodes to standard output for tracing.
 * ProjectStep.getChildNodeStrings also calls listAllElements.
 */
package com.lanlarex.supporter.updater.steps;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectStepFactory {

    public static ProjectStep getProjectStep(Element xmlElement) throws UnknownStepException {
        listAllAttributes(xmlElement);

        String type = xmlElement.getAttribute("xsi:type");
        System.out.println("Type: " + type);

        ProjectStep projectStep = null;
        // getAttribute yields "" rather than null for a missing type, so the switch cannot throw,
        // and an empty type falls to the default.
        switch (type) {
            // This type name maps to the Series 3 step.
            case "UpdateJniorOSProperty":
                projectStep = new UpdateSeries3OSStep(xmlElement);
                break;
            case "UpdateSeries4OSProperty":
                projectStep = new UpdateSeries4OSStep(xmlElement);
                break;
            case "LoadFtpProperty":
                projectStep = new FtpStep(xmlElement);
                break;
            // All four type names share LoadApplicationStep. The base constructor stores the
            // original xsi:type, so each step serializes back under its own type name.
            case "UpdateTaskManagerProperty":
            case "UpdateSerialControlProperty":
            case "UpdateSerialEthernetProperty":
            case "LoadApplicationProperty":
                projectStep = new LoadApplicationStep(xmlElement);
                break;
            case "CleanupProperty":
                projectStep = new CleanupStep(xmlElement);
                break;
            case "MkDirFtpProperty":
                projectStep = new MkDirStep(xmlElement);
                break;
            case "DeleteFileProperty":
                projectStep = new DeleteFileStep(xmlElement);
                break;
            case "RebootProperty":
                projectStep = new RebootStep(xmlElement);
                break;
            case "TelnetProperty":
                projectStep = new TelnetStep(xmlElement);
                break;
            case "LoadRegistryProperty":
                projectStep = new RegistryStep(xmlElement);
                break;
            default:
                projectStep = new UnknownStep(xmlElement);
                break;
        }
        return projectStep;
    }

    /**
     * Prints every attribute name and value of the element and returns nothing.
     */
    public static void listAllAttributes(Element element) {

        System.out.println("List attributes for node: " + element.getNodeName());

        // get a map containing the attributes of this node 
        NamedNodeMap attributes = element.getAttributes();

        // get the number of nodes in this map 
        int numAttrs = attributes.getLength();

        for (int i = 0; i < numAttrs; i++) {
            Attr attr = (Attr) attributes.item(i);

            String attrName = attr.getNodeName();
            String attrValue = attr.getNodeValue();

            System.out.println("Found attribute: " + attrName + " with value: " + attrValue);
        }

    }

    /**
     * getChildNodes includes text and whitespace nodes, so those are printed too, not only
     * elements.
     */
    public static void listAllElements(Element element) {

        System.out.println("List elements for node: " + element.getNodeName());

        // get a list containing the child nodes of this node 
        NodeList elements = element.getChildNodes();

        // get the number of nodes in this list 
        int numElements = elements.getLength();

        for (int i = 0; i < numElements; i++) {
            Node node = elements.item(i);
            System.out.println("Found node: " + node);
        }

    }

}
