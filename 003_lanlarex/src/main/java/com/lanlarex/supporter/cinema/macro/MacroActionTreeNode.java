/*
 * Wraps a MacroAction as the user object of a Swing tree node. toString returns the action's name,
 * which is the text a default tree renderer shows.
 */
package com.lanlarex.supporter.cinema.macro;

import javax.swing.tree.DefaultMutableTreeNode;

public class MacroActionTreeNode extends DefaultMutableTreeNode
{

    private final MacroAction _macroAction;
    public MacroActionTreeNode(MacroAction macroAction)
    {
        super(macroAction);
        _macroAction = macroAction;
    }

    @Override
    public String toString()
    {
        return _macroAction.getName();
    }

    public String getTimingString()
    {
        return "0:00";
    }

    public String getAction()
    {
        return _macroAction.getAction();
    }
}
