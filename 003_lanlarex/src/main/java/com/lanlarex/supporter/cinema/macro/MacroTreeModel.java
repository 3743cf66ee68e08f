package com.lanlarex.supporter.cinema.macro;

import com.lanlarex.supporter.ui.jtreetable.AbstractTreeTableModel;
import com.lanlarex.supporter.ui.jtreetable.TreeTableModel;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree table model of a macro file: the root, named after the file, has one MacroTreeNode per
 * macro, and each macro has one MacroActionTreeNode per assigned action. The columns are the
 * node's name, the action's timing and the action.
 */
public class MacroTreeModel extends AbstractTreeTableModel
{
    private static final String[] COLUMN_NAMES = {"Name", "Timing", "Action"};
    /**
     * TreeTableModel.class marks column 0 as the tree column.
     */
    private static final Class<?>[] COLUMN_CLASSES = {TreeTableModel.class, String.class, String.class};

    private final MacroFile _macroFile;

    public MacroTreeModel(MacroFile macroFile)
    {
        super(new DefaultMutableTreeNode(macroFile.getTitle()));
        _macroFile = macroFile;

        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
        for (Macro macro : macroFile.getMacros())
        {
            MacroTreeNode macroTreeNode = new MacroTreeNode(macro);
            for (MacroAction macroAction : macro.getActions())
            {
                macroTreeNode.add(new MacroActionTreeNode(macroAction));
            }
            rootNode.add(macroTreeNode);
        }
    }

    /**
     * Adds the macro to the file and appends its node as the root's last child.
     */
    public void addMacro(Macro macro)
    {
        _macroFile.addMacro(macro);

        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
        rootNode.add(new MacroTreeNode(macro));
        nodesWereInserted(rootNode, new int[]{rootNode.getChildCount() - 1});
    }

    /**
     * Takes the macro out of the file and its node out of the tree.
     */
    public void removeMacro(MacroTreeNode macroTreeNode)
    {
        _macroFile.getMacros().remove(macroTreeNode.getMacro());

        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
        int index = rootNode.getIndex(macroTreeNode);
        rootNode.remove(index);
        nodesWereRemoved(rootNode, new int[]{index}, new Object[]{macroTreeNode});
    }

    /**
     * Takes the action out of every macro it is assigned to, and its nodes out of the tree.
     */
    public void removeAction(Action action)
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
        for (int i = 0; i < rootNode.getChildCount(); i++)
        {
            MacroTreeNode macroTreeNode = (MacroTreeNode) rootNode.getChildAt(i);
            for (int j = macroTreeNode.getChildCount() - 1; 0 <= j; j--)
            {
                MacroActionTreeNode macroActionTreeNode = (MacroActionTreeNode) macroTreeNode.getChildAt(j);
                MacroAction macroAction = (MacroAction) macroActionTreeNode.getUserObject();
                if (action == macroAction.getAssignedAction())
                {
                    macroTreeNode.getMacro().getActions().remove(macroAction);
                    macroTreeNode.remove(j);
                    nodesWereRemoved(macroTreeNode, new int[]{j}, new Object[]{macroActionTreeNode});
                }
            }
        }
    }

    /**
     * Call after removing children from node; childIndices are the indexes they had.
     */
    private void nodesWereRemoved(TreeNode node, int[] childIndices, Object[] removedChildren)
    {
        TreeModelEvent event = new TreeModelEvent(this, ((DefaultMutableTreeNode) node).getPath(), childIndices, removedChildren);
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class))
        {
            listener.treeNodesRemoved(event);
        }
    }

    /**
     * Call after adding children to node; childIndices are the new children's indexes.
     */
    public void nodesWereInserted(TreeNode node, int[] childIndices)
    {
        Object[] children = new Object[childIndices.length];
        for (int i = 0; i < childIndices.length; i++)
        {
            children[i] = node.getChildAt(childIndices[i]);
        }
        fireTreeNodesInserted(this, ((DefaultMutableTreeNode) node).getPath(), childIndices, children);
    }

    @Override
    public Object getChild(Object parent, int index)
    {
        return ((TreeNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent)
    {
        return ((TreeNode) parent).getChildCount();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return COLUMN_CLASSES[column];
    }

    /**
     * Only action nodes have a timing and an action; other nodes show their name alone.
     */
    @Override
    public Object getValueAt(Object node, int column)
    {
        if (0 == column)
        {
            return node.toString();
        }
        if (node instanceof MacroActionTreeNode)
        {
            MacroActionTreeNode macroActionTreeNode = (MacroActionTreeNode) node;
            if (1 == column)
            {
                return macroActionTreeNode.getTimingString();
            }
            if (2 == column)
            {
                return macroActionTreeNode.getAction();
            }
        }
        return "";
    }

    @Override
    public boolean isCellEditable(Object node, int column)
    {
        return false;
    }

    @Override
    public void setValueAt(Object aValue, Object node, int column)
    {
    }
}
