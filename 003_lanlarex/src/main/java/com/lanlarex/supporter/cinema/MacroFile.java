package com.lanlarex.supporter.cinema;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.janoslib.utils.ResourceUtils;
import com.lanlarex.janoslib.utils.StringUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.cinema.devices.CinemaDevice;
import com.lanlarex.supporter.cinema.devices.CinemaDeviceFactory;
import com.lanlarex.supporter.cinema.models.MacroAction;
import com.lanlarex.supporter.cinema.models.MacroActionNode;
import com.lanlarex.supporter.cinema.models.MacroNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the path of a macro CSV file, the macro actions read from its column headers and the macros
 * read from the rows after the macro name header. Column j of the file maps to action j-1.
 */
public class MacroFile {
	private String _macroFilePath;
	private ArrayList<MacroAction> _macroActionsList =  new ArrayList<MacroAction>();
	private ArrayList<MacroNode> _macroNodesList =  new ArrayList<MacroNode>();
	
	public MacroFile(String macroFilePath) {
		_macroFilePath = macroFilePath;
	}
	
	public File getMacroFile() {
		return new File(_macroFilePath);
	}
	
	public void setMacroFilePath(String newFilePath) {
		_macroFilePath = newFilePath;
	}
	
	/**
	 * Returns an array copy, so callers cannot add to or remove from the internal list.
	 */
	public MacroAction[] getMacroActions() {
		return _macroActionsList.toArray(new MacroAction[_macroActionsList.size()]);
	}
	
	public MacroNode[] getMacroNodes() {
		return _macroNodesList.toArray(new MacroNode[_macroNodesList.size()]);
	}
	
	/**
	 * Appends to any actions from an earlier load. Columns reuse existing actions instead of
	 * clearing them.
	 */
	public void load() {
		// With no path set, the bundled template is copied to the temp folder and read instead. If
		// that copy fails, the path stays null and the read below reports the error.
		if ( null == _macroFilePath) {
			try {
				File tempTemplateFile = new File(PathUtils.combine(Constants.TEMP_DIRECTORY, "template_macro.csv"));
				ResourceUtils.extractResource("/resources/template_macro.csv", tempTemplateFile);
				_macroFilePath = tempTemplateFile.getPath();
			} catch (IOException ex) {
				Logger.getLogger(MacroPane.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		
		try {
			String macroFileContents =  FileUtils.readAllText(_macroFilePath);
			boolean loadMacroActionDescriptions = false;
			boolean loadMacros = false;
			
			String[] lines = StringUtils.split(macroFileContents, "\n");
			for (int i=0; i<lines.length; i++) {	
				String line = lines[i];
				System.out.println("line = " + line);
				
				String[] fields = StringUtils.split(line, ",");
				if ( 0 == fields.length) { // empty line
					continue;
				}
				
				// The description header row starts the action descriptions, and a row with an
				// empty first field continues those of the row above.
				if ( "".equals(fields[0]) || "description".equalsIgnoreCase(fields[0])) {
					loadMacroActionDescriptions = true;
				}
				else if ( "macro name".equalsIgnoreCase(fields[0])) {
					loadMacroActionDescriptions = false;
					loadMacros = true;
					continue;
				}
				
				
				// Start processing the fields on the line.
				if ( ! loadMacros) {
					// ignore the first field since it is the field value descriptor. 
					//  In the case of loading macro action descriptions, there will be multiple
					//  descriptions stored in each successive fields.
					for ( int j=1; j<fields.length; j++) {
						String field = fields[j].trim();

						// Actions are created the first time a column is seen. For example, a row
						// with 3 fields creates actions 0 and 1.
						if ( j > _macroActionsList.size()) {
							_macroActionsList.add(new MacroAction(""));
						}
						MacroAction macroAction = _macroActionsList.get(j-1);

						if ("device".equalsIgnoreCase(fields[0])) {
							CinemaDevice cinemaDevice = CinemaDeviceFactory.getCinemaDevice(field);
							cinemaDevice.setName(field);
							macroAction.setDevice(cinemaDevice);
							// An existing device name is kept; it is only filled in when unset.
							if ( null == macroAction.getDeviceName()) {
								macroAction.setDeviceName(field);
							}
						}
						else if ("action".equalsIgnoreCase(fields[0])) {
							macroAction.setAction(field);
						}
						else if ("data".equalsIgnoreCase(fields[0])) {
							macroAction.setData(field);
						}

						if (loadMacroActionDescriptions) {
							// store progressive macro action descriptions in the macro action name
							if ( ! "description".equalsIgnoreCase(fields[0])) {
								// if the name is not the header, then it is a description *other* than the 1st one
								if ( null != macroAction && ! "".equals(field)) {
									// combine the name with a space + the new next description
									macroAction.setName(macroAction.getName() + " " + field);
								}
							}
							else {
								// Description text is only added while in description mode. That
								// mode is switched on by the description header row or a row with
								// an empty first field.
								macroAction.setName(macroAction.getName() + " " + field);
								
								// last field
								if ( (j+1) == fields.length) {
									// Description mode ends after the last field of this row. The
									// next row with an empty first field turns it back on.
									loadMacroActionDescriptions = false;	
								}
							}
						}
					}
				}
				
				if ( loadMacros) {		
					// The first field is the macro name. Each non-empty cell is an integer step
					// for the action in that column. A non-numeric cell, or a column with no
					// action, throws and ends the load.
					MacroNode macroNode = new MacroNode(fields[0].trim());
					for ( int j=1; j<fields.length; j++) {
						String field = fields[j].trim();
						
						if (0 != field.length()) {
							MacroAction macroAction = _macroActionsList.get(j-1);
							
							MacroActionNode macroActionNode = new MacroActionNode(macroAction, Integer.parseInt(field));
							macroNode.addMacroAction(macroActionNode);
						}
					}
					_macroNodesList.add(macroNode);
				}
			}
		}
		catch(Exception ex) {
			// Any failure stops reading the rest of the file. Actions parsed before it stay in the
			// list.
			NotificationCollection.addError("Error reading macro file: " + _macroFilePath, ex);
		}
	}
	public void save() {
		System.out.println("");
	}
}
