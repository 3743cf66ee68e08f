/*
 * Tree-table model with a root object whose children are the macros and whose grandchildren are
 * each macro's timed action nodes. getChild and getChildCount use identity with root and the node
 * type to walk these levels. Every structural change fires a tree-structure event with null path
 * and children, so views rebuild the whole tree. Timing edits arrive as Date values and are
 * converted to seconds. Changing a timing through updateTimingForAction re-sorts the owning macro.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.supporter.ui.jtreetable.AbstractTreeTableModel;
import com.lanlarex.supporter.ui.jtreetable.TreeTableModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.tree.TreeNode;

public class MacroTreeTableModel extends AbstractTreeTableModel
{
    protected static String[] ColumnNames = {
        "Name", "Timing", "Action Description"
    };
    protected static Class[] ClassTypes = {
        TreeTableModel.class, String.class, String.class
    };

    /**
     * The root's children, in display order.
     */
    private final ArrayList<MacroNode> _macroNodes = new ArrayList<>();

    public MacroTreeTableModel(Object root)
    {
        super(root);
    }

    /**
     * Fires no event; structureChanged is available to refresh views afterwards.
     */
    public void clear()
    {
        this._macroNodes.clear();
    }

    public void addMacroNode(MacroNode macroNode)
    {
        this._macroNodes.add(macroNode);
        super.fireTreeStructureChanged(this, null, null, null);
    }

    public TreeNode[] getPathToRoot(TreeNode aNode) {
        return getPathToRoot(aNode, 0);
    }

    /**
     * Recurses up through parents, counting depth, and fills the array from the root end as the
     * recursion unwinds. For root→A→B, asking for B creates an array of length 3 at root and sets
     * index 0 to root, 1 to A and 2 to B. Returns null only when a null node is given at depth 0.
     */
    protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
        TreeNode[] retNodes;

        if (aNode == null) {
            if(depth == 0) return null;
            else retNodes = new TreeNode[depth];
        }
        else {
            depth++;
            if(aNode == root) retNodes = new TreeNode[depth];
            else retNodes = getPathToRoot(aNode.getParent(), depth);
            // Depth counts this node and everything below it, so length minus depth is this node's
            // slot from the root end.
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;
    }

    public void removeMacroNode(MacroNode macroNode)
    {
        this._macroNodes.remove(macroNode);
        fireTreeStructureChanged(this, null, null, null);
    }

    public void moveMacroNode(MacroNode macroNode, int direction) {
        int macroNodeIndex = this._macroNodes.indexOf(macroNode);
        _macroNodes.remove(macroNode);
        _macroNodes.add(macroNodeIndex + direction, macroNode);
        fireTreeStructureChanged(this, null, null, null);
    }

    public void structureChanged()
    {
        fireTreeStructureChanged(this, null, null, null);
    }

    public ArrayList<MacroNode> getMacroNodes()
    {
        return this._macroNodes;
    }

    @Override
    public int getColumnCount()
    {
        return ColumnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return ColumnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return ClassTypes[columnIndex];
    }

    /**
     * Macros show only their name, in column 0. Action nodes show name, formatted timing and
     * description. Any other node type, including the root, raises a RuntimeException.
     */
    @Override
    public Object getValueAt(Object node, int columnIndex)
    {
        if (node instanceof MacroNode)
        {
            MacroNode macroNode = (MacroNode)node;
            if (0 == columnIndex)
            {
                return macroNode.Name;
            }
            else
            {
                return "";
            }
        }
        else if (node instanceof MacroActionNode)
        {
            MacroActionNode macroActionNode = (MacroActionNode)node;
            if (0 == columnIndex)
            {
                return macroActionNode.getName();
            }
            else if (1 == columnIndex)
            {
                return macroActionNode.getTiming();
            }
            else if (2 == columnIndex)
            {
                return macroActionNode.getDescription();
            }
            else
            {
                return "";
            }
        }
        else
        {
            throw new RuntimeException("Error in MacroTreeModel::getValueAt(");
        }
    }

    /**
     * Only a macro's name and an action node's timing can be edited; all other cells are
     * read-only.
     */
    @Override
    public boolean isCellEditable(Object node, int columnIndex)
    {
        if (node instanceof MacroNode)
        {
            return (0 == columnIndex);
        }
        else if (node instanceof MacroActionNode)
        {
            return (1 == columnIndex);
        }
        
        return false;
    }
    
    /**
     * Expects a String for a macro name and a Date for a timing. Neither edit re-sorts the macro
     * or fires an event here.
     */
    @Override
    public void setValueAt(Object value, Object node, int columnIndex)
    {
        if (node instanceof MacroNode)
        {
            if (0 == columnIndex)
            {
                ((MacroNode)node).Name = (String)value;
            }            
        }
        else if (node instanceof MacroActionNode)
        {
            if (1 == columnIndex)
            {
                Date date = (Date)value;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Only the minute and second fields are used and any hour part is dropped, so
                // 00:02:05 becomes 125 seconds.
                int minutes = calendar.get(Calendar.MINUTE);
                int seconds = calendar.get(Calendar.SECOND);
                
                ((MacroActionNode)node).setTiming(minutes*60 + seconds);
            }            
        }
    }

    /**
     * Returns null for leaves and unknown parents; out-of-range indexes throw from the list.
     */
    @Override
    public Object getChild(Object parent, int index) {
        if (parent == this.root)
            return this._macroNodes.get(index);
        
        else if (parent instanceof MacroNode)
        {
            MacroNode macroNode = (MacroNode)parent;

            return macroNode.getMacroActionNodes().get(index);
        }
        
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent == this.root)
            return this._macroNodes.size();
        else if (parent instanceof MacroNode)
            return ((MacroNode)parent).getMacroActionNodes().size();
        else
            return 0;
    }

    public int getRowForMacroNode(MacroNode macroNode)
    {
        return this._macroNodes.indexOf(macroNode);
    }

    void sort(MacroNode macroNode) {
        // Sort the macro then update the whole ui
        macroNode.sort();
        fireTreeStructureChanged(this, null, null, null);
    }

    /**
     * Compares by reference, so only nodes wrapping this exact action are removed from every
     * macro. An event is fired only if something was removed.
     */
    void removeActionFromMacros(MacroAction selectedMacroAction) {
        boolean removed = false;

        for (MacroNode macroNode : this._macroNodes)
        {
            for (int i = 0; i < macroNode.getMacroActionNodes().size(); i++)
            {
                MacroActionNode macroActionNode = macroNode.getMacroActionNodes().get(i);
                if (macroActionNode.getMacroAction() == selectedMacroAction)
                {
                    macroNode.removeMacroAction(macroActionNode);
                    removed = true;
                    // Steps back so that the node shifted into the freed slot is checked next and
                    // not skipped.
                    i--;
                }
            }
        }
        
        if (removed)
        {
            fireTreeStructureChanged(this, null, null, null);
        }
    }

    /**
     * Sets the new timing first, then re-sorts every macro containing the node. List.contains uses
     * MacroActionNode.equals, which is not overridden here, so this is a match by reference. One
     * event fires per macro that contains the node.
     */
    public void updateTimingForAction(MacroActionNode macroActionNode, int newSeconds) {
        macroActionNode.setTiming(newSeconds);
        for (MacroNode macroNode : this._macroNodes)
        {
            if (macroNode.getMacroActionNodes().contains(macroActionNode))
            {
                // Same ascending, stable ordering as MacroNode.sort.
                macroNode.getMacroActionNodes().sort((MacroActionNode o1, MacroActionNode o2) -> {
                    if (o1.getTimingSeconds() < o2.getTimingSeconds())
                        return -1;
                    else if (o1.getTimingSeconds() > o2.getTimingSeconds())
                        return 1;
                    else
                        return 0;
                });

                super.fireTreeStructureChanged(this, null, null, null);
            }
        }
    }
}
