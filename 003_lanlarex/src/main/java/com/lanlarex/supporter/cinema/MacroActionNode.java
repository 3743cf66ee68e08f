/*
 * Places one MacroAction inside a macro at a time offset in seconds, and passes name and
 * description through to that action for display.
 */
package com.lanlarex.supporter.cinema;

public class MacroActionNode {

    public final MacroAction _macroAction;
    private int _timing;

    public MacroActionNode(MacroAction macroAction, int timing)
    {
        this._macroAction = macroAction;
        this._timing = timing;
    }

    public int getTimingSeconds()
    {
        return this._timing;
    }

    /**
     * Formats the stored seconds as minutes:seconds, so 125 becomes "2:05" and 59 becomes "0:59".
     */
    public String getTiming()
    {
        int minutes = this._timing/60;
        int seconds = this._timing%60;

        return String.format("%d:%02d", minutes, seconds);
    }

    void setTiming(int seconds)
    {
        this._timing = seconds;
    }

    @Override
    public String toString()
    {
        return this._macroAction.getName();
    }

    public MacroAction getMacroAction() {
        return _macroAction;
    }

    public String getName()
    {
        return _macroAction.getName();
    }

    public String getDescription()
    {
        return _macroAction.getDescription();
    }
}
