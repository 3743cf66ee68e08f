/*
 * Holds an update project: a zip archive whose loader entry, ending in .ldr, describes an ordered
 * list of steps, plus other entries looked up by file name. load() walks the archive, parsing each
 * loader entry into a title and ProjectStep objects built by ProjectStepFactory, and keeps every
 * other entry for getEntryForFile. The step list can also be edited through addStep. save() writes
 * the title and steps as loader XML and passes it to ZipUtils.addFile with the archive path.
 * IOExceptions and XML parse errors are logged rather than thrown, keeping whatever was parsed so
 * far.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.ZipUtils;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.updater.steps.ProjectStep;
import com.lanlarex.supporter.updater.steps.ProjectStepFactory;
import com.lanlarex.supporter.updater.steps.UnknownStepException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An update project zip file which contains a loader file with the steps to
 * publish a project to jnior targets.
 *
 */
public class UpdateProjectFile
{

  /**
   * Shared by the parser and given to every parsed step as its logger.
   */
  private static final Logger              LOGGER                        = RollingLog.getLogger("UpdateProject");
  /**
   * Null when built with the no-argument constructor; getFilePath then returns an empty string.
   */
  private File                             _projectFile                  ;
  private String                           _loaderFileContents;
  /**
   * Non-loader zip entries in archive order. Only entry metadata is kept, not their bytes, so
   * content must be read from the archive again.
   */
  private final ArrayList<ZipEntry>        _fileContentsArrayList        = new ArrayList<>();
  private String                           _title;
  /**
   * Ordered steps parsed from the loader or added by addStep. getSteps returns this same list, so
   * callers' changes affect what save writes.
   */
  private final ArrayList<ProjectStep>     _projectStepsArrayList = new ArrayList<>();

  public UpdateProjectFile()
  {
    // A project created without a file starts with the title New until setTitle replaces it.
    _title="New";
  }
  
  public UpdateProjectFile(File selectedFile)
  {
    _projectFile = selectedFile;
  }

  /**
   * IOExceptions from reading the archive are caught and logged inside readZipFile, so a bad
   * archive leaves partial or empty content rather than surfacing here.
   */
  public void load() throws IOException
  {
    readZipFile();
  }

  public File getFile()
  {
    return _projectFile;
  }

  public String getFilePath()
  {
    if ( null == _projectFile )return "";
    return _projectFile.getPath();
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  /**
   * Matches only the last path component, ignoring case, and returns the first match in archive
   * order or null; for example, the entry scripts/App.jar is found by app.jar.
   */
  public ZipEntry getEntryForFile(String localFile)
  {
    for (ZipEntry zipEntry : _fileContentsArrayList) {
      final File zipFileEntry = new File(zipEntry.getName());
      if (zipFileEntry.getName().equalsIgnoreCase(localFile)) {
        return zipEntry;
      }
    }
    return null;
  }

  private void readZipFile()
  {
    System.out.println("Iterating over zip file : " + _projectFile.getPath());
    ZipFile zipFile = null;
    try
    {
      zipFile = new ZipFile(_projectFile);

      final Enumeration<? extends ZipEntry> entries = zipFile.entries();

      while (entries.hasMoreElements()) {
        ZipEntry zipEntry = entries.nextElement();
        final String entryName = zipEntry.getName();

        System.out.printf("File: %s Size %d  Modified on %TD \n",
            entryName, zipEntry.getSize(), new Date(zipEntry.getTime()));
        // Any entry ending in .ldr is parsed as the loader. If an archive has several, each later
        // one sets the title again, and one with a Steps element replaces the steps parsed before
        // it.
        if (entryName.endsWith(".ldr"))
        {
          InputStream zipInputStream = zipFile.getInputStream(zipEntry);
          final byte[] entryContentBytes = ZipUtils.getEntryBytes(zipInputStream);
          // The bytes are decoded with the platform default charset and re-encoded the same way
          // for the XML parser.
          _loaderFileContents = new String(entryContentBytes);
          System.out.println("loaderFileContents: " + _loaderFileContents);
          InputStream loderFileStream = new ByteArrayInputStream(_loaderFileContents.getBytes());
          getXmlFromLoaderFile(loderFileStream);
        }
        else
        {
          _fileContentsArrayList.add(zipEntry);
        }
      }
      System.out.printf("Zip file %s has been loaded\n", _projectFile.getPath());
    }
    catch (IOException ex)
    {
      LOGGER.log(Level.SEVERE, null, ex);
    }
    finally
    {

      // Closing in finally releases the archive even when reading an entry fails partway.
      try
      {
        if (null != zipFile)
        {
          zipFile.close();
        }
      }
      catch (IOException ex)
      {
        LOGGER.log(Level.SEVERE, null, ex);
      }
    }

  }

  private  void getXmlFromLoaderFile(InputStream inputStream)
  {
    try
    {
      DocumentBuilderFactory dbFactory
          = DocumentBuilderFactory.newInstance();
      // refuse DOCTYPE declarations so no external entities are resolved
      dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder dBuilder
          = dbFactory.newDocumentBuilder();
      Document doc = dBuilder
          .parse(inputStream);

      // Merges adjacent text nodes, so getTextContent and the child walk see each run of text as
      // one node.
      doc.getDocumentElement().normalize();

      Element root = doc.getDocumentElement();
      System.out.println(root.getNodeName());

      // Title and Steps are required. If either is missing, the error is logged and parsing
      // of this loader stops.
      Node node = root.getElementsByTagName("Title").item(0);
      if (null == node)
      {
        LOGGER.severe("Loader file has no Title element");
        return;
      }
      // getElementsByTagName searches all descendants, so the first Title anywhere under the root
      // is used, not necessarily a direct child.
      _title = node.getTextContent();
      System.out.println("Title: " + _title);
      
      node = root.getElementsByTagName("Steps").item(0);
      if (null == node)
      {
        LOGGER.severe("Loader file has no Steps element");
        return;
      }
      final NodeList childNodes = node.getChildNodes();
      
      System.out.println(childNodes.getLength() + " Steps");
      // Cleared only once a Steps element is found, so a loader without Steps keeps any steps
      // already present.
      _projectStepsArrayList.clear();
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        node = childNodes.item(i);
        // Whitespace text and comment children of Steps are skipped; only element nodes become
        // steps.
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
          try
          {
            final Element elem = (Element) node;
            // A null from the factory or an UnknownStepException skips just that element while the
            // rest are still parsed, so the list can be shorter than the element count.
            final ProjectStep projectStep = ProjectStepFactory.getProjectStep(elem);
            if ( null != projectStep)
            {
              // Each step keeps a back reference to this project and logs through the shared
              // logger.
              projectStep.setUpdateProject(this);
              projectStep.setLogger(LOGGER);
              System.out.println(projectStep.getClass().getName() + ": " + projectStep);
              _projectStepsArrayList.add(projectStep);
            }
          }
          catch ( UnknownStepException ex )
          {
            LOGGER.severe(ExceptionUtils.getStackTrace(ex));
          }
        }
      }

    }
    catch (SAXException ex)
    {
      LOGGER.log(Level.SEVERE, null, ex);
    }
    catch (IOException ex)
    {
      LOGGER.log(Level.SEVERE, null, ex);
    }
    catch (ParserConfigurationException ex)
    {
      LOGGER.log(Level.SEVERE, null, ex);
    }
  }
  
  public ArrayList<ProjectStep> getSteps(){
    return _projectStepsArrayList;
  }

  public void addStep(ProjectStep projectStep)
  {
    _projectStepsArrayList.add(projectStep);
  }

    /**
     * Rebuilds the loader from the current title and steps; returns true only if the XML was
     * written and added to the archive without an exception.
     */
    boolean save(File selectedFile)
    {
        return buildLoaderXMLFile();
    }
  
    private boolean buildLoaderXMLFile()
    {
        try
        {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();
            // add elements to Document
            Element rootElement
                    = doc.createElement("LoadProperties");
            // The Title and Steps children built under this root are what getXmlFromLoaderFile
            // looks for, so a saved loader can be parsed back.
            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            rootElement.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            // append root element to document
            doc.appendChild(rootElement);

            // append first child element to root element
            Element titleElement = doc.createElement("Title");
            titleElement.appendChild(doc.createTextNode(this.getTitle()));
            rootElement.appendChild(titleElement);

            // append steps element
            final Element stepsElement = doc.createElement("Steps");
       
            rootElement.appendChild(stepsElement);
            // Steps are written in list order, and each serialises itself through getXmlElement.
            for ( ProjectStep projectStep : _projectStepsArrayList)
            {
                stepsElement.appendChild(projectStep.getXmlElement(doc));
            }
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This output property of the standard JDK transformer sets two spaces per nesting
            // level; INDENT alone does not set the amount.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(doc);
            StreamResult console = new StreamResult(System.out);
            // The indented XML is echoed to standard output before being written to the file.
            transformer.transform(source, console);
            
            // The title becomes the file name, joined directly onto TEMP_DIRECTORY; for example,
            // the title Demo gives TEMP_DIRECTORY followed by Demo.ldr.
            final File tempLdrFile = new File(SupporterMain.TEMP_DIRECTORY + this.getTitle() +".ldr");
            StreamResult file = new StreamResult(tempLdrFile);
            transformer.transform(source, file);
            
            ZipUtils.addFile(getFile().getPath(), tempLdrFile.getPath(), "");

            return true;
        }
        catch (Exception e)
        {
            // Failures are printed, and save returns false.
            e.printStackTrace();
            return false;
        }
    }

}
