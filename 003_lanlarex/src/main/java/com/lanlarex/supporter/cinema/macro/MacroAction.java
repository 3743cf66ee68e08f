/*
 * Pairs an Action with the Macro it belongs to and a start offset in seconds. Name and action text
 * are read through to the shared Action, so they follow later changes to it.
 */
package com.lanlarex.supporter.cinema.macro;

public class MacroAction
{

    private final Macro _macro;
    private final Action _action;
    private int _seconds;

    /**
     * 
     * @param macro
     * @param action
     * @param seconds seconds into Macro when this macroAction occurs
     */
    public MacroAction(Macro macro, Action action, int seconds)
    {
        _macro = macro;
        _action = action;
        _seconds = seconds;
    }

    public String getName()
    {
        return _action.getName();
    }

    public String getTiming()
    {
        return "0:00";
    }

    public String getAction()
    {
        return _action.getAction();
    }

    public Action getAssignedAction()
    {
        return _action;
    }
}
