package com.lanlarex.supporter;

import static com.lanlarex.supporter.TestWindow.button;
import static com.lanlarex.supporter.TestWindow.find;
import static com.lanlarex.supporter.TestWindow.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlarex.beacon.JniorCollection;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.beacon.dialogs.ConsoleDialog;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionTableModel;
import com.lanlarex.supporter.snapshot.JniorSnapshotTab;
import com.lanlarex.supporter.snapshot.SnapshotInProgressCollection;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Tools and Help jobs of the window; NTP asks the server named by the system property ntp.server (chronyd on this machine). */
public class ToolsAndHelpTest
{
    private static final String HOST = "10.77.0.2";

    @Test
    public void openTelnetStartsTheConsoleWithTheUnitsAddress() throws Exception
    {
        TestWindow.open();
        JMenuItem queryAll = TestWindow.item( "Beacon", "Query All" );
        waitFor( () -> {
            SwingUtilities.invokeAndWait( queryAll::doClick );
            Thread.sleep( 500 );
            return JniorCollection.getJniors().stream().anyMatch( j -> HOST.equals( j.IpAddress ) );
        } );
        SwingUtilities.invokeLater( TestWindow.item( "Tools", "Open Telnet" )::doClick );
        JniorSelectionDialog dialog = waitFor( () -> showing( JniorSelectionDialog.class ) );
        SwingUtilities.invokeAndWait( () -> {
            JTable table = find( dialog, JTable.class, any -> true );
            for ( int row = 0; row < table.getModel().getRowCount(); row++ )
                if ( HOST.equals( table.getModel().getValueAt( row, JniorSelectionTableModel.IPADDRESS_INDEX ) ) )
                    table.getModel().setValueAt( true, row, 0 );
            button( dialog, "OK" ).doClick();
        } );
        ProcessHandle console = waitFor( () -> ProcessHandle.current().children()
                .filter( p -> p.info().arguments().map( a -> Arrays.asList( a ).contains( HOST + ":23" ) ).orElse( false ) )
                .findFirst().orElse( null ) );
        List<String> arguments = Arrays.asList( console.info().arguments().get() );
        console.destroy();
        assertTrue( arguments.get( 1 ).startsWith( SupporterMain.TEMP_DIRECTORY + "JniorConsoleApplication" ), arguments.toString() );
        assertEquals( List.of( "-jar", arguments.get( 1 ), HOST + ":23" ), arguments );
    }

    @Test
    public void consoleWindowShowsWhatTheProgramPrints() throws Exception
    {
        TestWindow.open();
        String marker = "printed by the program " + System.nanoTime();
        System.out.println( marker );
        SwingUtilities.invokeAndWait( TestWindow.item( "Help", "Console Window" )::doClick );
        ConsoleDialog console = waitFor( () -> showing( ConsoleDialog.class ) );
        SwingUtilities.invokeAndWait( () -> console.setVisible( false ) );
        assertTrue( find( console, JTextArea.class, any -> true ).getText().contains( marker ) );
    }

    @Test
    public void ntpSyncFillsTheTimeOffsetAndElapsedTime() throws Exception
    {
        JMenuItem[] items = ntpItems();
        JMenuItem sync = items[ 0 ], offset = items[ 1 ], elapsed = items[ 2 ];
        SwingUtilities.invokeAndWait( () -> {
            sync.setText( "NTP Sync: " );
            sync.doClick();
        } );
        waitFor( () -> !"NTP Sync: ".equals( sync.getText() ) );
        assertTrue( sync.getText().matches( "NTP Sync: \\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d .+ \\d{4}" ), sync.getText() );
        assertTrue( offset.getText().matches( "NTP Offset: -?\\d+ms" ), offset.getText() );
        assertTrue( Math.abs( NTPClient.getOffset() ) < 5000, offset.getText() );
        assertTrue( elapsed.getText().matches( "NTP elapsed time: \\d+\\.\\d+s" ), elapsed.getText() );
    }

    @Test
    public void ntpSyncWithNoServerAnsweringKeepsTheItems() throws Exception
    {
        JMenuItem[] items = ntpItems();
        String before = items[ 0 ].getText() + items[ 1 ].getText() + items[ 2 ].getText();
        String server = System.getProperty( "ntp.server" );
        System.setProperty( "ntp.server", HOST );  // a unit of the device stand-in: no NTP server there
        try
        {
            SwingUtilities.invokeAndWait( items[ 0 ]::doClick );
            Thread.sleep( 4000 );  // the request gives up after 3 s
            assertEquals( before, items[ 0 ].getText() + items[ 1 ].getText() + items[ 2 ].getText() );
        }
        finally
        {
            System.setProperty( "ntp.server", server );
        }
    }

    @Test
    public void exitAsksWhileASnapshotIsInProgressAndNoKeepsTheProgram() throws Exception
    {
        TestWindow.open();
        JniorInfo unit = new JniorInfo( 999000001 );
        unit.IpAddress = "192.0.2.20";
        assertTrue( SnapshotInProgressCollection.startSnapshot( unit, new JniorSnapshotTab( unit ) ) );
        try
        {
            Window frame = SwingUtilities.getWindowAncestor( SupporterMain.INSTANCE );
            for ( Runnable exit : List.<Runnable>of( TestWindow.item( "File", "Exit" )::doClick,
                    () -> frame.dispatchEvent( new WindowEvent( frame, WindowEvent.WINDOW_CLOSING ) ) ) )
            {
                AtomicBoolean returned = new AtomicBoolean();
                SwingUtilities.invokeLater( () -> {
                    exit.run();
                    returned.set( true );
                } );
                JDialog dialog = waitFor( () -> Arrays.stream( Window.getWindows() ).filter( w -> w instanceof JDialog && w.isShowing()
                        && null != find( w, JOptionPane.class, any -> true ) ).map( w -> ( JDialog ) w ).findFirst().orElse( null ) );
                String message = ( String ) find( dialog, JOptionPane.class, any -> true ).getMessage();
                assertTrue( dialog.getTitle().startsWith( "Snapshots" ), dialog.getTitle() );
                assertTrue( message.matches( "There (is 1 Snapshot|are \\d+ Snapshots).* in progress\\.  Do you want to abort them and exit\\?" ), message );
                SwingUtilities.invokeAndWait( () -> button( dialog, "No" ).doClick() );
                waitFor( returned::get );
            }
        }
        finally
        {
            SnapshotInProgressCollection.removeSnapshot( unit );
        }
    }

    /** the NTP Sync, Offset and elapsed time items, once the query made when the menu was built is done */
    private static JMenuItem[] ntpItems() throws Exception
    {
        TestWindow.open();
        NTPClient.getNetworkTime( false );
        return new JMenuItem[] { TestWindow.item( "Help", "NTP Sync" ), TestWindow.item( "Help", "NTP Offset" ),
                TestWindow.item( "Help", "NTP elapsed time" ) };
    }

    private static <T extends Window> T showing( Class<T> type )
    {
        for ( Window window : Window.getWindows() )
            if ( type.isInstance( window ) && window.isShowing() )
                return type.cast( window );
        return null;
    }
}
