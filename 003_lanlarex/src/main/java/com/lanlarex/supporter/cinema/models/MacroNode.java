/*
 * Represents a named macro as an ordered list of MacroActionNode steps. Adding a step fires a
 * "MacroAction" property change, and sort orders steps by ascending timing. equals compares the
 * name and each step by position, while clone builds a deep copy.
 */
package com.lanlarex.supporter.cinema.models;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Random;

public class MacroNode
{
private final int _instanceHash = new Random().nextInt() & 0xffffffff;

@Override
public int hashCode()
{
	return _instanceHash;
}

private final PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

public void addPropertyChangeListener(PropertyChangeListener listener)
{
	_propertyChangeSupport.addPropertyChangeListener(listener);
}

@Override
public boolean equals(Object obj)
{
	if (this == obj)
	{
		return true;
	}
	if (obj == null)
	{
		return false;
	}
	if (getClass() != obj.getClass())
	{
		return false;
	}
	// Two macros match only when names are equal and each step equals the step at the same index,
	// so the same steps in a different order do not match.
	MacroNode macroNodeToCompareTo = (MacroNode)obj;
	// name
	if (!getName().equals(macroNodeToCompareTo.getName()))
	{
		return false;
	}
	if (getMacroActionNodes().size() != macroNodeToCompareTo.getMacroActionNodes().size())
	{
		return false;
	}
	for (int i = 0; i < getMacroActionNodes().size(); i++)
	{
		MacroActionNode macroActionNode = getMacroActionNodes().get(i);
		MacroActionNode macroActionNodeToCompareTo = macroNodeToCompareTo.getMacroActionNodes().get(i);
		if (!macroActionNode.equals(macroActionNodeToCompareTo))
		{
			return false;
		}
	}
	return true;
}

@Override
public MacroNode clone()
{
	MacroNode clone = new MacroNode(getName());
	for (MacroActionNode macroActionNode : getMacroActionNodes())
	{
		// Each step is cloned, so editing the copy's actions leaves this macro's untouched.
		clone.addMacroAction(macroActionNode.clone());
	}
	return clone;
}

private String								_name;
private final ArrayList<MacroActionNode>	_macroActionNodes	= new ArrayList<>();

public MacroNode(String name)
{
	_name = name;
}

public String getName()
{
	return _name;
}

void setName(String name)
{
	Object oldValue = this.getName();
	_name = name;
	_propertyChangeSupport.firePropertyChange("Name", oldValue, name);
}

/**
 * Add a macro action to this macro node.
 *
 * @param macroActionNode
 */
public void addMacroAction(MacroActionNode macroActionNode)
{
	// The old value is a shallow copy taken before the add; it then differs from the live list, so
	// PropertyChangeSupport does not suppress the event.
	Object oldValue = this._macroActionNodes.clone();
	this._macroActionNodes.add(macroActionNode);
	_propertyChangeSupport.firePropertyChange("MacroAction", oldValue, this._macroActionNodes);
}

public ArrayList<MacroActionNode> getMacroActionNodes()
{
	return _macroActionNodes;
}

/**
 * remove a macro action from the list of actions in this macro node.
 *
 * @param macroActionNode
 */
public void removeMacroAction(MacroActionNode macroActionNode)
{
	// Unlike addMacroAction, removal fires no property change.
	_macroActionNodes.remove(macroActionNode);
}

@Override
public String toString()
{
	return _name;
}

/**
 * sort the MacroActionNodes by timing.
 */
public void sort()
{
	// List.sort is stable, so steps with equal timing keep their order, e.g. timings 30, 10, 30
	// become 10, 30, 30 with both 30s as before.
	_macroActionNodes.sort((man1, man2) ->
	{
		if (man1.getTimingSeconds() < man2.getTimingSeconds())
		{
			return -1;
		}
		else if (man1.getTimingSeconds() > man2.getTimingSeconds())
		{
			return 1;
		}
		return 0;
	});
}
}
