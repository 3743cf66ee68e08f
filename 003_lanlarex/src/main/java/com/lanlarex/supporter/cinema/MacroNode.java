/*
 * A named macro holding an ordered list of timed action nodes. Equality and hashing use a random
 * identity fixed at creation, so renaming a macro does not affect lookups. sort orders the nodes
 * by their timing.
 */
package com.lanlarex.supporter.cinema;

import java.util.ArrayList;
import java.util.Random;

public class MacroNode {

    // Random per-instance identity used by hashCode and equals
    private final int _instanceHash = new Random().nextInt() & ~0;

    @Override
    public int hashCode() {
        return this._instanceHash;
    }

    /**
     * Equal only to itself or to another instance holding the same random identity; names and
     * contents are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MacroNode other = (MacroNode) obj;
        
        return (_instanceHash == other._instanceHash);
    }
    /**
     * Public and changed directly by the tree model when the user edits the macro name.
     */
    public String Name;
    private final ArrayList<MacroActionNode> _macroActionNodes = new ArrayList<>();

    public MacroNode(String name)
    {
        this.Name = name;
    }

    public void addMacroAction(MacroActionNode macroActionNode)
    {
        this._macroActionNodes.add(macroActionNode);
    }

    /**
     * Returns the live list, so callers such as the tree model add, remove and sort nodes through
     * it.
     */
    public ArrayList<MacroActionNode> getMacroActionNodes()
    {
        return this._macroActionNodes;
    }

    public void removeMacroAction(MacroActionNode macroActionNode)
    {
        this._macroActionNodes.remove(macroActionNode);
    }

    @Override
    public String toString()
    {
        return this.Name;
    }

    /**
     * Ascending by seconds. List.sort is stable, so nodes with equal timing keep their insertion
     * order.
     */
    public void sort()
    {
        this._macroActionNodes.sort((MacroActionNode man1, MacroActionNode man2) ->
        {
            if (man1.getTimingSeconds() < man2.getTimingSeconds())
                return -1;
            else if (man1.getTimingSeconds() > man2.getTimingSeconds())
                return 1;
            else
                return 0;
        });
    }
}
