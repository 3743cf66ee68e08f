/*
 * Shows a two-level tree of macros and their timed actions as a three-column tree table. The model
 * owns the top-level MacroNode list, and each MacroNode supplies its own action list, so getChild
 * and getChildCount branch on whether the parent is the root, a macro or something else. Mutators
 * change a list or a node, then fire a structure-changed event with no path.
 */
package com.lanlarex.supporter.cinema.models;

import com.lanlarex.supporter.ui.jtreetable.AbstractTreeTableModel;
import com.lanlarex.supporter.ui.jtreetable.TreeTableModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.tree.TreeNode;

public class MacroTreeTableModel extends AbstractTreeTableModel
{
   /**
    * ColumnNames and ClassTypes are parallel arrays indexed by column, so they must match in
    * length and order.
    */
   protected static String[] ColumnNames =
   {"Name", "Timing", "Action Description"};

   protected static Class ClassTypes[] =
   {TreeTableModel.class, String.class, String.class};
   /**
    * Top-level macros, held in the same order that getChild returns them under the root.
    */
   private final ArrayList<MacroNode> _macroNodes;

   public MacroTreeTableModel(Object root)
   {
      super(root);
      _macroNodes = new ArrayList<>();
   }

   public void clear()
   {
      _macroNodes.clear();
   }

   public void addMacroNode(MacroNode macroNode)
   {
      _macroNodes.add(macroNode);
      super.fireTreeStructureChanged(this, null, null, null);
   }

   public TreeNode[] getPathToRoot(TreeNode aNode)
   {
      return this.getPathToRoot(aNode, 0);
   }
   
   /**
    * Each call adds one to depth per level. The array is allocated at the root, or at a null
    * parent, with that depth as its length, and each frame writes its node at length minus its
    * depth while unwinding. For root, macro and action, called with the action, depth reaches 3,
    * so the root lands at 0, the macro at 1 and the action at 2. A chain ending in null without
    * reaching the root gives its nodes from the topmost down. A null argument returns null.
    */
   protected TreeNode[] getPathToRoot(TreeNode aNode, int depth)
   {
      TreeNode[] retNodes;
      /* Check for null, in case someone passed in a null node, or
           they passed in an element that isn't rooted at root. */
      if(aNode == null)
      {
         if (depth == 0)
            return null;
         else
            retNodes = new TreeNode[depth];
      } else{
         depth++;
         if(aNode == root)
            retNodes = new TreeNode[depth];
         else
            retNodes = getPathToRoot(aNode.getParent(), depth);
         retNodes[retNodes.length - depth] = aNode;
      }
      return retNodes;
   }   
   
   public void removeMacroNode(MacroNode macroNode)
   {
      _macroNodes.remove(macroNode);
      fireTreeStructureChanged(this, null, null, null);
   }

   /**
    * Reinserts the macro at its old index plus direction, so -1 moves it up a row and 1 moves it
    * down. With four macros, index 1 and direction 1 puts it at index 2. The target index must lie
    * within the shortened list, or add throws.
    */
   public void moveMacroNode(MacroNode macroNode, int direction)
   {
      int macroNodeIndex = _macroNodes.indexOf(macroNode);
      _macroNodes.remove(macroNode);
      _macroNodes.add(macroNodeIndex + direction, macroNode);
      fireTreeStructureChanged(this, null, null, null);
   }

   public void structureChanged()
   {
      fireTreeStructureChanged(this, null, null, null);
   }

   /**
    * Returns the live list, and changes made through it fire no event until structureChanged is
    * called.
    */
   public ArrayList<MacroNode> getMacroNodes()
   {
      return _macroNodes;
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

   @Override
   public Object getValueAt(Object node, int columnIndex
   )
   {
      if (node instanceof MacroNode)
      {
         MacroNode macroNode = (MacroNode) node;
         if (0 == columnIndex)
         {
            return macroNode.getName();
         } else
         {
            return "";
         }
      } else if (node instanceof MacroActionNode)
      {
         MacroActionNode macroActionNode = (MacroActionNode) node;
         if (0 == columnIndex)
         {
            return macroActionNode.getName();
         } else if (1 == columnIndex)
         {
            return macroActionNode.getTiming();
         } else if (2 == columnIndex)
         {
            return macroActionNode.getDescription();
         } else
         {
            return "";
         }
      } else
      {
         throw new RuntimeException("Error in MacroTreeModel::getValueAt(");
      }
   }

   @Override
   public boolean isCellEditable(Object node, int columnIndex
   )
   {
      if (node instanceof MacroNode)
      {
         return 0 == columnIndex;
      } else if (node instanceof MacroActionNode)
      {
         return 1 == columnIndex;
      } else
      {
         return false;
      }
   }

   @Override
   public void setValueAt(Object value, Object node, int columnIndex
   )
   {
      if (node instanceof MacroNode)
      {
         if (0 == columnIndex)
         {
            ((MacroNode) node).setName((String) value);
         }
      } else if (node instanceof MacroActionNode)
      {
         if (1 == columnIndex)
         {
            // The timing editor supplies a Date, and only its minutes and seconds are kept. For
            // example, 00:02:30 gives 2*60+30 = 150 seconds, and any hour field is dropped.
            Date date = (Date) value;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int minutes = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);
            ((MacroActionNode) node).setTiming((minutes * 60) + seconds);
         }
      }
   }

   /**
    * Depth is fixed at two: the root has the macros as children, and each macro has its action
    * nodes. Anything else has no children.
    */
   @Override
   public Object getChild(Object parent, int index
   )
   {
      if (parent == root)
      {
         return _macroNodes.get(index);
      } else if (parent instanceof MacroNode)
      {
         MacroNode macroNode = (MacroNode) parent;
         return macroNode.getMacroActionNodes().get(index);
      } else
      {
         return null;
      }
   }

   @Override
   public int getChildCount(Object parent)
   {
      if (parent == root)
      {
         return _macroNodes.size();
      } else if (parent instanceof MacroNode)
      {
         return ((MacroNode) parent).getMacroActionNodes().size();
      } else
      {
         return 0;
      }
   }

   public int getRowForMacroNode(MacroNode macroNode)
   {
      return _macroNodes.indexOf(macroNode);
   }

   public void sort(MacroNode macroNode)
   {
      macroNode.sort();
      fireTreeStructureChanged(this, null, null, null);
   }

   /**
    * Action nodes are matched by identity. After a removal, i is decremented so the same index is
    * examined again. A single event fires at the end, and only if something was removed.
    */
   public void removeActionFromMacros(MacroAction selectedMacroAction)
   {
      boolean removed = false;
      for (MacroNode macroNode : _macroNodes)
      {
         for (int i = 0; i < macroNode.getMacroActionNodes().size(); i++)
         {
            MacroActionNode macroActionNode = macroNode.getMacroActionNodes().get(i);
            if (macroActionNode.getMacroAction() == selectedMacroAction)
            {
               macroNode.removeMacroAction(macroActionNode);
               removed = true;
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
    * Re-sorts each macro holding this node by ascending getTimingSeconds. List.sort is stable, so
    * actions with equal times keep their order. One event fires for each such macro.
    */
   public void updateTimingForAction(MacroActionNode macroActionNode, int newSeconds)
   {
      macroActionNode.setTiming(newSeconds);

      for (MacroNode macroNode : _macroNodes)
      {
         if (macroNode.getMacroActionNodes().contains(macroActionNode))
         {
            macroNode.getMacroActionNodes().sort((o1, o2) ->
            {
               if (o1.getTimingSeconds() < o2.getTimingSeconds())
               {
                  return -1;
               } else if (o1.getTimingSeconds() > o2.getTimingSeconds())
               {
                  return 1;
               } else
               {
                  return 0;
               }
            });
            super.fireTreeStructureChanged(this, null, null, null);
         }
      }
   }
}
