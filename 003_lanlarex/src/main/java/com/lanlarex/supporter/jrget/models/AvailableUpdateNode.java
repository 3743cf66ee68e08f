/*
 * A tree-table row for one application from the releases JSON. Its label is the JSON's "title",
 * and every column cell is blank. OfficialUpdatesNode adds the release nodes under it.
 */
package com.lanlarex.supporter.jrget.models;

import com.lanlarex.supporter.ui.jtreetable.AbstractTreeTableNode;

import org.json.JSONObject;

public class AvailableUpdateNode extends AbstractTreeTableNode
{
	//<editor-fold defaultstate="collapsed" desc="Fields">
	private final JSONObject _availableApplciationJson;
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Constructor(s)">
	public AvailableUpdateNode(final JSONObject availableApplciationJson)
	{
		_availableApplciationJson = availableApplciationJson;
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Method(s)">
	@Override
	public boolean isLeaf()
	{
		return true;
	}

	@Override
	public Object getValueAt(final Object node, final int column)
	{
		return "";
	}

	@Override
	public String toString()
	{
		// getString throws JSONException if "title" is missing.
		return _availableApplciationJson.getString("title");
	}
	//</editor-fold>
}
