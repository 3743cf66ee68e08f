/*
 * Builds a Swing file chooser that opens in the details view, and creates action objects for
 * delete and Ctrl+V handling that work on the current selection. Both actions ask for a yes/no
 * confirmation, remove the chosen files, then rescan the directory. Any exception they hit is
 * printed to standard output rather than thrown.
 */
package com.lanlarex.supporter;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class DetailsFileChooser extends JFileChooser
{

    public DetailsFileChooser()
    {
        super();
        // Looks up the chooser UI's details-view action by its key and fires it with a null event,
        // so the chooser starts in details view; a UI without that key gives null here.
        Action details = super.getActionMap().get("viewTypeDetails");
        details.actionPerformed(null);
        registerDeleteAction();
        registerPasteAction();
    }

    private void registerDeleteAction()
    {
        AbstractAction deleteAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // With multi-selection off, getSelectedFiles is empty, so the single selected
                    // file is used instead; after this fallback the array always has one entry or
                    // more.
                    File[] selectedFiles = getSelectedFiles();
                    if (0 == selectedFiles.length)
                        selectedFiles = new File[]{ getSelectedFile()};

                    if (0 < selectedFiles.length)
                    {
                        // A null parent shows the dialog on its own frame, centred on screen; only
                        // an explicit Yes goes on to delete.
                        int confirm =
                            JOptionPane.showConfirmDialog(null, "Are you sure want to delete this file?",
                                                          "Confirm", JOptionPane.YES_NO_OPTION);
                        if (JOptionPane.YES_OPTION == confirm)
                        {
                            for (File file : selectedFiles)
                            {
                                // The boolean from delete is not checked, so a file that can't be
                                // removed stays and the loop moves on.
                                file.delete();
                            }

                            // Refreshes the listing so removed files disappear from the view.
                            rescanCurrentDirectory();
                        }
                    }
                } catch (Exception e)
                {
                    // Catches everything, including a NullPointerException from delete when
                    // nothing was selected and the fallback entry is null.
                    System.out.println(e);
                }
            }
        };
    }

    private void registerPasteAction()
    {
        AbstractAction pasteAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {

                try
                {
                    File[] selectedFiles = getSelectedFiles();
                    if (0 == selectedFiles.length)
                        selectedFiles = new File[]{ getSelectedFile()};

                    if (0 < selectedFiles.length)
                    {
                        int confirm =
                            JOptionPane.showConfirmDialog(null, "Are you sure want to delete this file?",
                                                          "Confirm", JOptionPane.YES_NO_OPTION);
                        if (JOptionPane.YES_OPTION == confirm)
                        {
                            for (File file : selectedFiles)
                            {
                                file.delete();
                            }

                            rescanCurrentDirectory();
                        }
                    }
                } catch (Exception e)
                {
                    System.out.println(e);
                }
            }
        };
        KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        getActionMap();
    }
}
