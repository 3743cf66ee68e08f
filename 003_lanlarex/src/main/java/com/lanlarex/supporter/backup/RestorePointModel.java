/*
 * Tree-table model for browsing a restore point. It reads a JSON manifest file and takes each
 * entry under its "files" object whose value is itself an object. For each one it records the
 * entry's key as "path" and adds a node under directory nodes built from the slash-separated key.
 * Directory nodes are created on demand and cached by path, and the root, named after the manifest
 * file, is stored under the empty path. The model is read-only and exposes four columns, name,
 * size, modified date and local path, each taken from the node.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.ui.jtreetable.AbstractTreeTableModel;
import com.lanlarex.supporter.ui.jtreetable.TreeTableModel;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RestorePointModel extends AbstractTreeTableModel implements TreeTableModel {
    /**
     * Must keep the same order and length as _classTypes, since both are indexed by the same
     * column number.
     */
    protected static String[] _columnNames = {"Name", "Size", "Modified", " Local Path"};
    
    // Types of the columns
    protected static Class[]  _classTypes = {TreeTableModel.class, String.class, String.class, String.class};    
    
    private JSONObject _json;
    private JSONObject _filesJson;
    /**
     * Maps a directory path such as "/a/b" to its node; the empty string maps to the root.
     */
    private final Hashtable<String, RestorefileNode> _fileNodes = new Hashtable<>();
    
    public RestorePointModel(String manifestFilePath) {
        super(new RestorefileNode(new File(manifestFilePath).getName()));
        
        // Registering the root under "" ends the recursion in getParentFileNode for keys that
        // start with a slash, such as "/a.txt", whose parent directory is the empty string.
        _fileNodes.put("", (RestorefileNode) getRoot());
        
        try {
            String fileContents = FileUtils.readAllText(manifestFilePath);
            _json = new JSONObject(fileContents);
            _filesJson = _json.getJSONObject("files");
            Iterator<String> keys = _filesJson.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                // Entries whose value is not a JSON object are skipped.
                if (_filesJson.get(key) instanceof JSONObject) {
                    JSONObject fileJson = _filesJson.getJSONObject(key);
                    // Writes the key into the entry's own JSON so the node built from it carries
                    // its path.
                    fileJson.put("path", key);
                    RestorefileNode parentNode = getParentFileNode(key);
                    parentNode.add(new RestorefileNode(fileJson));
                }
            }
        } catch (IOException | JSONException ex) {
            // A missing file or bad JSON is logged, leaving only the root or the nodes added
            // before the failure.
            Logger.getLogger(RestorePointModel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
        
    
    /**
    * Don't allow user changes.
    */
    @Override
    public boolean isCellEditable(Object node, int column) {
         // Every cell is read-only, which matches setValueAt throwing.
         return false;
    }
    
    /**
     * Sets the value of the node's column'th column. 
     * not supported.
     */
     @Override
    public void setValueAt(Object aValue, Object node, int column) {
        throw new UnsupportedOperationException("Not supported."); 
    }
    
    // returns the node of the parent directory, creating missing directory nodes on the way
    private RestorefileNode getParentFileNode(String path) {
        // Example: "/a/b/c.txt" gives parent "/a/b"; if that is missing, the method recurses to
        // "/a" and then to "", the root, creating "a" under the root and "b" under "a". A path
        // with no slash makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String parentDir = path.substring(0,path.lastIndexOf("/"));
        if (!_fileNodes.containsKey(parentDir)) {
            RestorefileNode parentNode = getParentFileNode(parentDir);
            // The directory node is named by the last path segment only, for example "b" for
            // "/a/b".
            RestorefileNode fileNode = new RestorefileNode(parentDir.substring(parentDir.lastIndexOf("/")+1));
            _fileNodes.put(parentDir, fileNode);
            parentNode.add(fileNode);
        }
        return _fileNodes.get(parentDir);
    }
    
    protected Object[] getChildren(Object node) {
        System.out.println(String.format("get children for %s", node.toString()));
        RestorefileNode fileNode = (RestorefileNode) node;
        return fileNode.getChildren();
    }    
    
     /*
     * Model interface
     */
    @Override
    public int getChildCount(Object node) {
        Object[] children = getChildren(node);
        System.out.println("children.length = " + children.length);
        return (children == null) ? 0 : children.length;
    }

   /**
     * Returns the child of <I>node</I> at index <I>i</I>. The
     * <I>node</I> <B>must</B> be one of the objects previously
     * returned from this TreeModels <I>getRoot()</I> and
     * <I>getChildren()</I> method.
     */
    @Override
    public Object getChild(Object node, int i) {
       // There is no bounds check, so an index outside the children array throws
       // ArrayIndexOutOfBoundsException.
       return getChildren( node )[ i ];
     }
    
    /**
     * Returns true if <I>node</I> has no children.
     */
    @Override
    public boolean isLeaf(Object node) {
        // A node counts as a leaf by its child count alone, so any node with no children shows as
        // a leaf.
        return 0 == getChildCount(node);
    }    
    
     /*
     * Model interface
     */
    @Override
    public int getColumnCount() {
        return _columnNames.length;
    }
    
    @Override
    public String getColumnName(int column) {
        // Column indexes outside 0 to 3 throw ArrayIndexOutOfBoundsException.
        return _columnNames[column];
    }
    
    @Override
    public Class getColumnClass(int column) { 
        return _classTypes[column]; 
    }
    
    @Override
    public Object getValueAt(Object node, int column) {
        // Nodes that are not RestorefileNode instances and columns above 3 yield null, as does a
        // SecurityException from the node's getters.
        if ( node instanceof RestorefileNode ) {
            RestorefileNode fileNode = (RestorefileNode) node;
            try {
                switch( column ) {
                    case 0 :
                        return fileNode.toString();
                    case 1 :
                        return fileNode.getLength();
                    case 2 :
                        return fileNode.getModifiedDate();
                    case 3: 
                        return fileNode.getLocalPath();
                }
             } catch( SecurityException se ) { }
        }
     return null;
   }    
}
