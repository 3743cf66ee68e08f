/*
 * Menu entry that lets the user pick units in a selection dialog and then opens a telnet console
 * to each one.
 */
package com.lanlarex.supporter;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class OpenTelnetMenuItem extends JMenuItem
{
    public OpenTelnetMenuItem()
    {
        super("Open Telnet...");

        super.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JniorSelectionDialog dlg = new JniorSelectionDialog(null, true);
                dlg.setVisible(true);
                
                // The selection is read after setVisible returns; a null or empty selection ends
                // the action with nothing launched.
                final JniorInfo[] selectedJniors = dlg.getSelectedJniors();
                if (null == selectedJniors || 0 >= selectedJniors.length)
                {
                    return;
                }                
                
                // start a telnet session on each jnior
                for (final JniorInfo jniorInfo : selectedJniors)
                {
                    // Each console starts on its own thread, so extracting and launching don't
                    // hold up the event dispatch thread or the other launches.
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            final String host = jniorInfo.IpAddress + ":23";
                            OpenTelnetConsole openTelnetConsole = new OpenTelnetConsole(host);
                            openTelnetConsole.execute();
                        }
                    }.start();                    
                }
            }
        });
    }
}
