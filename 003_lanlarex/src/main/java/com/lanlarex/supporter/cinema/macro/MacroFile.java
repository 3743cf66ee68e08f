/*
 * Parses a comma-separated macro sheet into three lists shared with subclasses: raw header rows,
 * one Action per column of the action table, and one Macro per row of the macro table. load walks
 * the lines once in four phases, and each phase resumes where the previous one stopped: header
 * lines, blank separator lines, action rows steered by _state, then macro rows. Subclasses supply
 * save and need load to have run first, since _file and the lists are only filled there.
 */
package com.lanlarex.supporter.cinema.macro;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class MacroFile
{

    /**
     * A line matches only if it has a character other than a comma, so an empty line or ",,,"
     * counts as blank.
     */
    private static final Pattern NOT_COMMA = Pattern.compile("[^,]");

    protected File _file;

    protected final ArrayList<String> _headerRows = new ArrayList<String>();
    protected final ArrayList<Action> _actions = new ArrayList<Action>();
    protected final ArrayList<Macro> _macros = new ArrayList<Macro>();



    private enum ProcessState
    {
        None,
        ProcessNames,
        ProcessDescription,
        ProcessDevice,
        ProcessActions,
        ProcessData
    }
    /**
     * Starts as None, becomes ProcessNames at the first content line after the separator, and is
     * then switched by the Device, Action and Data label lines.
     */
    private ProcessState _state = ProcessState.None;

    protected void load(File macroFile)
    {
        _file = macroFile;
        long startTime = System.currentTimeMillis();
        try
        {
            final String fileContents = FileUtils.readAllText(_file.getPath());

            System.out.println("fileContents = " + fileContents);

            // Accepts both LF and CRLF endings. String.split drops trailing empty lines.
            final String[] lines = fileContents.split("\r?\n");
            System.out.println("lines.length = " + lines.length);
            int lineIndex;
            // Phase one sends content lines to _headerRows until the first blank line, which is
            // left for phase two. If no blank line exists, every line is a header and the later
            // phases do nothing.
            for(lineIndex = 0; lineIndex < lines.length; lineIndex++)
            {
                final String line = lines[lineIndex];
                System.out.println("line = " + line);
                Matcher m = NOT_COMMA.matcher(line);
                if(!m.find())
                {
                    System.out.println("blank information line found");
                    break;
                }
                _headerRows.add(line);
            }

            // Phase two starts on that blank line and keeps consecutive blank lines as header rows
            // too. The first content line switches to ProcessNames and is handled by phase three.
            for(; lineIndex < lines.length; lineIndex++)
            {
                final String line = lines[lineIndex];
                System.out.println("line = " + line);
                Matcher m = NOT_COMMA.matcher(line);
                if(m.find())
                {
                    System.out.println("blank information line NOT found");
                    _state = ProcessState.ProcessNames;
                    break;
                }
                _headerRows.add(line);
            }


            for(; lineIndex < lines.length; lineIndex++)
            {
                final String line = lines[lineIndex];
                System.out.println("line = " + line);
                
                // Description rows are skipped without touching _state, so they neither set fields
                // nor end the current mode.
                if(line.startsWith("Description"))
                {
                    System.out.println("Description line found");
                    continue;
                }
                else if(line.startsWith("Device"))
                {
                    System.out.println("Device line found");
                    _state = ProcessState.ProcessDevice;
                }
                else if(line.startsWith("Action"))
                {
                    System.out.println("Action line found");
                    _state = ProcessState.ProcessActions;
                }
                else if(line.startsWith("Data"))
                {
                    System.out.println("Data line found");
                    _state = ProcessState.ProcessData;
                }
                else if(line.startsWith("Macro Name"))
                {
                    System.out.println("Macro Name found");
                    // Stepping past the Macro Name header here matters because break skips the
                    // loop's own increment; phase four then starts on the first macro row.
                    lineIndex++;
                    break;
                }
                // Label rows are passed on as well, because their label sits in column 0 and their
                // values start in column 1. Unlabeled rows before Device are name rows, appended
                // to each action's name.
                processActionInformation(line);
            }


            // Phase four turns every remaining line into one Macro, even a line with no marked
            // cells.
            for(; lineIndex < lines.length; lineIndex++)
            {
                final String line = lines[lineIndex];
                processMacroInfo(line);
            }

        }
        catch (IOException ex)
        {
            // A read failure is logged, not rethrown. The lists stay as they were, and _file is
            // already set, so getTitle still works.
            Logger.getLogger(LocalMacroFile.class.getName()).log(Level.SEVERE, null, ex);
        }
        final long elapsed = System.currentTimeMillis() - startTime;
        System.out.println("elapsed = " + elapsed);
    }

    private void processActionInformation(String line)
    {
        System.out.println("line = " + line);
        // Column 0 holds the row label and is skipped; column i fills the Action at index i - 1.
        final String[] lineParts = StringUtils.split(line, ",");
        System.out.println("lineParts.length = " + lineParts.length);
        for(int i = 1; i < lineParts.length; i++)
        {
            try
            {

                // Actions are created one per column as the loop reaches it. For example, the row
                // "Name,Proj,Amp" with no actions yet creates Action(0) and Action(1), named Proj
                // and Amp.
                if(_actions.size() < i)
                    _actions.add(new Action(i-1));
                Action macroAction = _actions.get(i - 1);
                switch(_state)
                {
                    case ProcessNames:
                        macroAction.appendName(lineParts[i]);
                        break;
                    case ProcessDevice:
                        macroAction.setDevice(lineParts[i]);
                        break;
                    case ProcessActions:
                        macroAction.setAction(lineParts[i]);
                        break;
                    case ProcessData:
                        macroAction.setData(lineParts[i]);
                        break;
                    case None:
                    default:
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private void processMacroInfo(String line)
    {
        System.out.println("line = " + line);
        final String[] lineParts = StringUtils.split(line, ",");
        System.out.println("lineParts.length = " + lineParts.length);
        // Column 0 is the macro name. A non-empty cell in column i adds action i-1 at 0 seconds. A
        // cell past the last action column is skipped.
        Macro macro = new Macro(lineParts[0]);
        Action action;

        for(int i = 1; i < lineParts.length; i++)
        {
            final String linePart = lineParts[i];
            if(!"".equals(linePart) && i - 1 < _actions.size())
            {
                System.out.println("i = " + i + ", linePart = " + linePart);
                action = _actions.get(i - 1);
                MacroAction macroAction = new MacroAction(macro, action, 0);
                macro.assignAction(macroAction);
            }
        }
        addMacro(macro);
    }

    /**
     * Appends after any loaded macros and prints the macro through its toString.
     */
    public void addMacro(Macro macro)
    {
        _macros.add(macro);

        System.out.println("loaded macro = " + macro);
    }

    /**
     * Returns only the file's last path component.
     */
    public String getTitle()
    {
        return _file.getName();
    }

    public ArrayList<Action> getMacroActions()
    {
        return _actions;
    }

    public ArrayList<Macro> getMacros()
    {
        return _macros;
    }

    public abstract void save() throws IOException;

}
