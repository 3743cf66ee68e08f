/*
 * Renders a cell holding attention flags as a panel of small SVG icons, one for each flag that has
 * an icon, with a tooltip joining the icons' descriptions with commas. The panel takes its
 * background from a BeaconTableRenderer rendering of the same cell, so it matches the row colour.
 * The icons are static and shared, so their description and colour filter are rewritten on every
 * call.
 */
package com.lanlarex.supporter.beacon.renderers;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.supporter.beacon.BeaconTableRenderer;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.table.TableCellRenderer;

public class MessageColumnRenderer implements TableCellRenderer
{
	/**
	 * Scale factor passed to derive() for every icon.
	 */
	private final static float SCALE = 0.027f;
	private final static FlatSVGIcon.ColorFilter GRAY_COLOR_FILTER = new FlatSVGIcon.ColorFilter();
	private final static FlatSVGIcon.ColorFilter WHITE_COLOR_FILTER = new FlatSVGIcon.ColorFilter();
	
	private final static FlatSVGIcon TRIANGLE_EXCLAMATION_SVG = new FlatSVGIcon("resources/triangle-exclamation.svg").derive(SCALE);
	private final static FlatSVGIcon CIRCLE_EXCLAMATION_SVG = new FlatSVGIcon("resources/circle-exclamation.svg").derive(SCALE);
	
	private final static FlatSVGIcon MEMORY_SVG = new FlatSVGIcon("resources/memory.svg").derive(SCALE);
	
	private final static FlatSVGIcon SD_CARD_SVG = new FlatSVGIcon("resources/sd-card.svg").derive(SCALE);
	private final static FlatSVGIcon BUG_SVG = new FlatSVGIcon("resources/bug.svg").derive(SCALE);
	private final static FlatSVGIcon BOMB_SVG = new FlatSVGIcon("resources/bomb.svg").derive(SCALE);
	private final static FlatSVGIcon SKULL_SVG = new FlatSVGIcon("resources/skull-solid.svg").derive(SCALE);
	
	static
	{
		// The filters recolour the icons' black to gray or to white.
		GRAY_COLOR_FILTER.add(Color.black, Color.gray);
		WHITE_COLOR_FILTER.add(Color.black, Color.white);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		Component c = new BeaconTableRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// Sets the delay on the shared ToolTipManager, which applies to every tooltip in the
		// application, not just this column.
		ToolTipManager.sharedInstance().setInitialDelay(60);
		StringBuilder tooltipBuilder = new StringBuilder();
		
		JPanel panel = new JPanel();
		panel.setBackground(c.getBackground());
		
		ArrayList<FlatSVGIcon> iconsList = new ArrayList<FlatSVGIcon>();
		
		// The value must be a Short; any other type throws ClassCastException here, and null
		// throws NullPointerException.
		short attentionFlags = (short) value;
		
		if(0 != attentionFlags)
		{
	    	// Icons are added in a fixed order: assertion, errors file, memory, flash, dump,
	    	// application startup error.
	    	if(0 != (attentionFlags & JniorInfo.BEACON_ASSERT))
	    	{
	    		TRIANGLE_EXCLAMATION_SVG.setDescription("Assertion Occurred");
	    		iconsList.add(TRIANGLE_EXCLAMATION_SVG);
	    	}
	    	
	    	if(0 != (attentionFlags & JniorInfo.BEACON_ERRORS))
	    	{
	    		CIRCLE_EXCLAMATION_SVG.setDescription("Errors File Exists");
	    		iconsList.add(CIRCLE_EXCLAMATION_SVG);
	    	}
	    	
	    	if(0 != (attentionFlags & JniorInfo.BEACON_MEMERR))
	    	{
	    		MEMORY_SVG.setDescription("Memory Error");
	    		iconsList.add(MEMORY_SVG);
	    	}
	    	
	    	if(0 != (attentionFlags & JniorInfo.BEACON_REFORMAT))
	    	{
	    		// With both memory flags set, the memory icon is already in the list, so only its
	    		// description changes and no second icon is added.
	    		if(0 != (attentionFlags & JniorInfo.BEACON_MEMERR))
	    		{
	    			MEMORY_SVG.setDescription("Memory Error, Memory Reformatted");
	    		}
	    		else
	    		{
	    			MEMORY_SVG.setDescription("Memory Reformatted");
	    			iconsList.add(MEMORY_SVG);
	    		}
	    	}
	    	
	    	if(0 != (attentionFlags & JniorInfo.BEACON_FLASH))
	    	{
	    		SD_CARD_SVG.setDescription("Flash Not Mounted");
	    		iconsList.add(SD_CARD_SVG);
	    	}
	    	
	    	if(0 != (attentionFlags & JniorInfo.BEACON_DUMP)) 
	    	{
	    		BOMB_SVG.setDescription("Dump File Exists");
	    		iconsList.add(BOMB_SVG);
	    	}
	    	
	    	if(0 != (attentionFlags & JniorInfo.BEACON_APPERR)) 
	    	{
	    		BUG_SVG.setDescription("Application Startup Error");
	    		iconsList.add(BUG_SVG);
	    	}
		}
		    		
    	for(FlatSVGIcon icon : iconsList)
    	{
    		// flag 0x100 selects white icons instead of gray ones
    		if(0 == (attentionFlags & 0x100))
    		{
    			icon.setColorFilter(GRAY_COLOR_FILTER);
    		}
    		else
    		{
    			icon.setColorFilter(WHITE_COLOR_FILTER);
    		}
    		
    		JLabel label = new JLabel(icon, SwingConstants.CENTER);
    		panel.add(label);
    		
    		// Example: the assertion and dump flags together give "Assertion Occurred, Dump File
    		// Exists".
    		if(0 < tooltipBuilder.length())
    		{
        		tooltipBuilder.append(", ");
    		}
    		
    		tooltipBuilder.append(icon.getDescription());
    	}
 	    
    	// With no flags set, the panel is empty and the tooltip is an empty string.
    	panel.setToolTipText(tooltipBuilder.toString());
	    
	    return(panel);
	}
}
