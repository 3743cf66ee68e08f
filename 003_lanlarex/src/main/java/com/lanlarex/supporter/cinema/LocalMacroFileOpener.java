/*
 * Lets the user pick a macro file on disk and opens it in a new macro tab in the main tab pane.
 * Everything happens inside the constructor: the chooser is shown, the chosen file is wrapped in a
 * LocalMacroFile, and a MacroTab for it is appended and selected.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.cinema.macro.LocalMacroFile;
import com.lanlarex.supporter.cinema.macro.MacroTab;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

public class LocalMacroFileOpener
{

    public LocalMacroFileOpener(Component parent)
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File(SupporterMain.CINEMA_FILES_FOLDER));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.addChoosableFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                if(file.isDirectory())
                {
                    return true;
                }
                String filename = file.getName();
                // Case-sensitive, e.g. macro_lobby.csv passes and Macro.csv does not; directories
                // pass so folders can be browsed.
                return ((filename.startsWith("macro")) && (filename.endsWith(".csv")));
            }

            @Override
            public String getDescription()
            {
                return "Macro Files";
            }
        });
        fileChooser.setAcceptAllFileFilterUsed(true);

        int result = fileChooser.showOpenDialog(parent);
        if(result == JFileChooser.APPROVE_OPTION)
        {
            LocalMacroFile macroFile = new LocalMacroFile(fileChooser.getSelectedFile());
            MacroTab macroTab = new MacroTab(macroFile);
            JTabbedPane tabbedPane = SupporterMain.getTabPane();
            String title = String.format("Macro - %s", macroFile.getTitle());
            // Inserting at index getTabCount() appends the tab at the end, and the same index then
            // selects it; with 3 tabs open the new one goes to index 3.
            int tabCount = tabbedPane.getTabCount();
            tabbedPane.insertTab(title, null, macroTab, title, tabCount);
            tabbedPane.setSelectedIndex(tabCount);
        }
    }
}
