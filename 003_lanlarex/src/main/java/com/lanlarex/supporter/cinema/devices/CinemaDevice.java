/*
 * Base class that keeps a device's actions in three insertion-ordered maps: display name to
 * command value, display name to help text, and command value to whether the command needs extra
 * data. Subclasses fill the maps in their constructors through addAction. Callers then read them
 * to list actions, show help and check data needs.
 */
package com.lanlarex.supporter.cinema.devices;

import java.util.LinkedHashMap;

public class CinemaDevice
{
    protected String _name;
    private final LinkedHashMap<String, String> _actionNameValueMap = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, String> _actionNameHelpMap = new LinkedHashMap<String, String>();
    /**
     * Keyed by command value, not display name, so actions that share a value share one flag, and
     * the last addAction wins.
     */
    private final LinkedHashMap<String, Boolean> _actionValueRequiresDataMap = new LinkedHashMap<String, Boolean>();

    protected CinemaDevice(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public CinemaDevice setName(String name)
    {
        _name = name;
        return this;
    }

    protected void addAction(String name, String value, String description)
    {
        addAction(name, value, description, false);
    }

    protected void addAction(String name, String value, String description, boolean requiresData)
    {
        _actionNameValueMap.put(name, value);
        _actionNameHelpMap.put(name, description);
        _actionValueRequiresDataMap.put(value, requiresData);
    }

    public final LinkedHashMap<String, String> getActionNameValueMap()
    {
        // Returns the live map, so changes a caller makes alter this device's actions.
        return _actionNameValueMap;
    }

    public String getActionByValue(String value)
    {
        // Matching ignores case and the first name in insertion order wins; no match gives an
        // empty string rather than null.
        for (String key : _actionNameValueMap.keySet())
        {
            String actionValue = _actionNameValueMap.get(key);

            if (actionValue.equalsIgnoreCase(value))
                return key;
        }

        return "";
    }

    public final String getHelpForAction(String action)
    {
        return _actionNameHelpMap.get(action);
    }

    public boolean requiresData(String actionValue)
    {
        if (_actionValueRequiresDataMap.containsKey(actionValue))
            return _actionValueRequiresDataMap.get(actionValue);

        return false;
    }

    @Override
    public String toString()
    {
        return _name;
    }
}
