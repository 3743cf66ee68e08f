/*
 * A named macro holding an ordered list of MacroAction entries, which loading fills through
 * assignAction.
 */
package com.lanlarex.supporter.cinema.macro;

import java.util.ArrayList;

public class Macro
{

    private final String _name;
    private final ArrayList<MacroAction> _macroActions = new ArrayList<MacroAction>();

    public Macro(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Appends the entry and returns its zero-based position, so the first call returns 0 and the
     * third returns 2.
     */
    int assignAction(MacroAction macroAction)
    {
        _macroActions.add(macroAction);
        return _macroActions.size() - 1;
    }

    @Override
    public String toString()
    {
        String result = "Macro: " + _name;
        for(MacroAction macroAction:_macroActions)
        {
            result += "\r\n  " + macroAction.getName();
        }
        return result;
    }

    public ArrayList<MacroAction> getActions()
    {
        return _macroActions;
    }

}
