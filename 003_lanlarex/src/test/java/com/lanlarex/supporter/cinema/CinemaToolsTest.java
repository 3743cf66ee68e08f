package com.lanlarex.supporter.cinema;

import static com.lanlarex.supporter.TestWindow.button;
import static com.lanlarex.supporter.TestWindow.find;
import static com.lanlarex.supporter.TestWindow.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlarex.beacon.Beacon;
import com.lanlarex.beacon.JniorCollection;
import com.lanlarex.beacon.commands.QueryAllCommand;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.TestWindow;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionTableModel;
import com.lanlarex.supporter.cinema.macro.ActionsTableModel;
import com.lanlarex.supporter.cinema.macro.LocalMacroFile;
import com.lanlarex.supporter.cinema.macro.MacroTab;
import com.lanlarex.supporter.ui.jtreetable.JTreeTable;
import com.lanlarex.supporter.ui.jtreetable.TreeTableModel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of Tools > Cinema Tools; the remote one against the series 4 unit of the device stand-in (10.77.0.2). */
public class CinemaToolsTest
{
    private static final String SHOW = "Show Start(Lamp, Dowser) Intermission(Lights)";

    @TempDir
    Path _folder;

    @Test
    void openLocalDevicesFileReadsTheRowsAfterTheHeader() throws Exception
    {
        File file = copy( "devices_show.csv" );
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut( new PrintStream( printed, true ) );
        try
        {
            click( "Open Local Devices File" );
            choose( file );
            waitFor( () -> printed.toString().contains( "line = Audio1" ) );
        }
        finally
        {
            System.setOut( out );
        }
        assertEquals( 3, printed.toString().split( "\nline = " ).length - 1, printed.toString() );
        assertTrue( printed.toString().contains( "line = Projector1,NEC Projector,192.0.2.21,7142" ) );
    }

    @Test
    void openLocalMacroFileShowsItsMacrosAndActionsUntilClosed() throws Exception
    {
        File file = copy( "macro_show.csv" );
        click( "Open Local Macro File" );
        choose( file );
        MacroTab tab = openedTab( "Macro - macro_show.csv" );
        assertEquals( SHOW, macros( tab ) );
        assertEquals( List.of( "Lamp Projector1 Lamp On ", "Dowser Projector1 Open Dowser ", "Lights ROUT1 Close 1000" ), actions( tab ) );

        JTabbedPane tabs = SupporterMain.getTabPane();
        int count = tabs.getTabCount();
        onEdt( () -> tabs.setSelectedIndex( 0 ) );
        onEdt( () -> button( tab, "Close" ).doClick() );
        assertEquals( count - 1, tabs.getTabCount() );
    }

    @Test
    void theMacroAndDeviceFileMenusCloseTheMacroTab() throws Exception
    {
        TestWindow.open();
        MacroTab tab = new MacroTab( new LocalMacroFile( copy( "macro_show.csv" ) ) );
        JTabbedPane tabs = SupporterMain.getTabPane();
        // first, so that closing it selects the next tab and not the Open Update tab
        SwingUtilities.invokeLater( () -> tabs.insertTab( "Macro - macro_show.csv", null, tab, null, 0 ) );
        SwingUtilities.invokeLater( () -> tabs.setSelectedComponent( tab ) );
        dialog( window -> window instanceof JDialog && "This TAB is in progress".equals( ( ( JDialog ) window ).getTitle() ) ).dispose();
        for ( JMenuItem close : new JMenuItem[] { TestWindow.item( "Macro File", "Close" ), TestWindow.item( "Device File", "Close" ) } )
        {
            onEdt( () ->
            {
                tabs.insertTab( "Macro - macro_show.csv", null, tab, null, 0 );
                tabs.setSelectedComponent( tab );
                close.doClick();
            } );
            assertEquals( -1, tabs.indexOfComponent( tab ) );
        }
    }

    /** The series 4 unit has no /flash/cinema_backup, so its macro file can't be backed up before it is replaced. */
    @Test
    void aPublishThatCannotBackUpTheUnitsFileKeepsItAndFails() throws Exception
    {
        JniorInfo unit = new JniorInfo( 618120045 );
        unit.IpAddress = "10.77.0.2";
        CinemaFilePublisher publisher = new CinemaFilePublisher( unit, copy( "macro_extracell.csv" ).getPath(), "/" );
        publisher.setTitle( "Remote Macro Publisher" );
        publisher.setFilenameFilter( ( dir, name ) -> name.startsWith( "macro" ) && name.endsWith( ".csv" ) );
        List<String> failures = new ArrayList<>();
        publisher.addProgressUpdateListener( e ->
        {
            if ( publisher.getResult().hasFailed() )
                failures.add( publisher.getResult().getFailedMessage() );
        } );
        publisher.start();
        waitFor( () -> publisher.getResult().hasCompleted() );
        FTPClient ftp = new FTPClient();
        ftp.connect( "10.77.0.2" );
        ftp.login( "jnior", "jnior" );
        assertEquals( 1, ftp.listFiles( "/macro_show.csv" ).length );
        assertEquals( 0, ftp.listFiles( "/macro_extracell.csv" ).length );
        ftp.disconnect();
        assertTrue( failures.get( 0 ).startsWith( "unable to back up /macro_show.csv" ), failures.toString() );
    }

    @Test
    void openRemoteMacroFileFetchesTheMacroFileOfTheChosenUnit() throws Exception
    {
        clickForUnit( "Open Remote Macro File", "10.77.0.2" );
        MacroTab tab = openedTab( "Remote Macro - macro_show.csv" );
        assertTrue( new File( SupporterMain.TEMP_DIRECTORY + "618120045/macro_show.csv" ).exists() );
        assertEquals( SHOW, macros( tab ) );
        JTabbedPane tabs = SupporterMain.getTabPane();
        onEdt( () -> tabs.setSelectedIndex( 0 ) );
        onEdt( () -> tabs.remove( tab ) );
    }

    @Test
    void openRemoteDevicesFileLoadsTheDevicesFileOfTheChosenUnit() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut( new PrintStream( printed, true ) );
        try
        {
            clickForUnit( "Open Remote Devices File", "10.77.0.2" );
            waitFor( () -> printed.toString().contains( "line = ROUT1" ) );
            assertTrue( printed.toString().contains( "line = Projector1,NEC Projector,10.77.0.50,7142" ) );
            assertTrue( new File( SupporterMain.TEMP_DIRECTORY + "618120045/devices_show.csv" ).exists() );
        }
        finally
        {
            System.setOut( out );
        }
    }

    @Test
    void editsInTheMacroTabChangeTheModel() throws Exception
    {
        MacroTab tab = new MacroTab( new LocalMacroFile( copy( "macro_show.csv" ) ) );
        JTreeTable treeTable = find( tab, JTreeTable.class, table -> true );
        JTable actionsTable = find( tab, JTable.class, table -> table.getModel() instanceof ActionsTableModel );

        onEdt( () -> button( tab, "Add Macro" ).doClick() );
        onEdt( () ->
        {
            // rows: the file, Show Start, Intermission, New Macro 1
            actionsTable.setRowSelectionInterval( 0, 0 );
            actionsTable.addRowSelectionInterval( 2, 2 );
            drop( actionsTable, treeTable, 3 );
        } );
        assertEquals( SHOW + " New Macro 1(Lamp, Lights)", macros( tab ) );

        onEdt( () -> treeTable.setRowSelectionInterval( 2, 2 ) );
        onEdt( () -> button( tab, "Delete Macro" ).doClick() );
        assertEquals( "Show Start(Lamp, Dowser) New Macro 1(Lamp, Lights)", macros( tab ) );

        onEdt( () -> button( tab, "Add Action" ).doClick() );
        assertEquals( "New Action null null null", actions( tab ).get( 3 ) );

        onEdt( () -> actionsTable.setRowSelectionInterval( 0, 0 ) );
        onEdt( () -> button( tab, "Delete Action" ).doClick() );
        assertEquals( "Show Start(Dowser) New Macro 1(Lights)", macros( tab ) );
        assertEquals( 3, actions( tab ).size() );
        assertEquals( "Dowser Projector1 Open Dowser ", actions( tab ).get( 0 ) );
    }

    @Test
    void withoutSeparatorLineEveryRowStaysAHeaderRow() throws Exception
    {
        File file = copy( "macro_noseparator.csv" );
        MacroTab tab = new MacroTab( new LocalMacroFile( file ) );
        assertEquals( "", macros( tab ) );
        assertEquals( 0, actions( tab ).size() );
        // the file is saved beside itself with its header rows only: here every row
        assertEquals( 6, FileUtils.readAllText( file.getPath() + ".tmp" ).split( "\r\n" ).length );
    }

    @Test
    void aMacroCellPastTheLastActionIsSkipped() throws Exception
    {
        MacroTab tab = new MacroTab( new LocalMacroFile( copy( "macro_extracell.csv" ) ) );
        assertEquals( "Show Start(Lamp, Dowser)", macros( tab ) );
    }

    private File copy( String name ) throws IOException
    {
        Path file = _folder.resolve( name );
        Files.copy( CinemaToolsTest.class.getResourceAsStream( "/cinema/" + name ), file );
        return file.toFile();
    }

    /** Clicks the item of Tools > Cinema Tools as a user does; the modal dialogs it opens are answered by the caller. */
    private static void click( String text ) throws Exception
    {
        JMenu cinemaTools = ( JMenu ) TestWindow.item( "Tools", "Cinema Tools" );
        for ( Component item : cinemaTools.getMenuComponents() )
            if ( item instanceof JMenuItem && text.equals( ( ( JMenuItem ) item ).getText() ) )
                SwingUtilities.invokeLater( ( ( JMenuItem ) item )::doClick );
    }

    private static void choose( File file ) throws Exception
    {
        JFileChooser chooser = find( dialog( window -> null != find( window, JFileChooser.class, c -> true ) ), JFileChooser.class, c -> true );
        // folders are listed, so the user can go into them
        assertTrue( chooser.accept( file.getParentFile() ) );
        onEdt( () ->
        {
            chooser.setSelectedFile( file );
            chooser.approveSelection();
        } );
    }

    /** Clicks the item, then picks the unit in the selection dialog that it opens. */
    private static void clickForUnit( String text, String address ) throws Exception
    {
        TestWindow.open();
        // Query All, as a user does when the unit is not listed (another window may hold the beacon port)
        Beacon.getInstance().broadcastCommand( new QueryAllCommand() );
        waitFor( () -> JniorCollection.getJniors().stream().anyMatch( jnior -> address.equals( jnior.IpAddress ) ) );
        click( text );
        JniorSelectionDialog selection = ( JniorSelectionDialog ) dialog( window -> window instanceof JniorSelectionDialog );
        onEdt( () ->
        {
            JTable table = find( selection, JTable.class, table1 -> true );
            for ( int row = 0; row < table.getRowCount(); row++ )
                if ( address.equals( table.getValueAt( row, JniorSelectionTableModel.IPADDRESS_INDEX ) ) )
                    table.setValueAt( true, row, 0 );
            button( selection, "OK" ).doClick();
        } );
    }

    /** Waits for the tab, dismissing the "in progress" warning it shows when first selected. */
    private static MacroTab openedTab( String title ) throws Exception
    {
        dialog( window -> window instanceof JDialog && "This TAB is in progress".equals( ( ( JDialog ) window ).getTitle() ) ).dispose();
        JTabbedPane tabs = SupporterMain.getTabPane();
        assertEquals( title, tabs.getTitleAt( tabs.getSelectedIndex() ) );
        return ( MacroTab ) tabs.getSelectedComponent();
    }

    /** the macros of the tab's tree table with the names of their actions */
    private static String macros( MacroTab tab ) throws Exception
    {
        onEdt( () -> { } );
        JTree tree = ( JTree ) find( tab, JTreeTable.class, table -> true ).getDefaultRenderer( TreeTableModel.class );
        TreeTableModel model = ( TreeTableModel ) tree.getModel();
        List<String> macros = new ArrayList<>();
        for ( int i = 0; i < model.getChildCount( model.getRoot() ); i++ )
        {
            Object macro = model.getChild( model.getRoot(), i );
            List<String> names = new ArrayList<>();
            for ( int j = 0; j < model.getChildCount( macro ); j++ )
                names.add( ( String ) model.getValueAt( model.getChild( macro, j ), 0 ) );
            macros.add( model.getValueAt( macro, 0 ) + "(" + String.join( ", ", names ) + ")" );
        }
        return String.join( " ", macros );
    }

    /** the rows of the tab's actions table: name, device, action and data */
    private static List<String> actions( MacroTab tab )
    {
        JTable table = find( tab, JTable.class, t -> t.getModel() instanceof ActionsTableModel );
        List<String> rows = new ArrayList<>();
        for ( int row = 0; row < table.getRowCount(); row++ )
            rows.add( table.getValueAt( row, 0 ) + " " + table.getValueAt( row, 1 ) + " " + table.getValueAt( row, 2 ) + " " + table.getValueAt( row, 3 ) );
        return rows;
    }

    /** Drops the rows selected in the actions table onto a row of the tree table, as a drag hands them on. */
    private static void drop( JTable from, JTreeTable onto, int row )
    {
        Clipboard clipboard = new Clipboard( "drag" );
        from.getTransferHandler().exportToClipboard( from, clipboard, TransferHandler.COPY );
        Transferable transferable = clipboard.getContents( null );
        Rectangle cell = onto.getCellRect( row, 0, true );
        onto.getDropTarget().drop( new DropTargetDropEvent( onto.getDropTarget().getDropTargetContext(), cell.getLocation(),
                                                            DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY )
        {
            @Override
            public Transferable getTransferable()
            {
                return transferable;
            }

            @Override
            public DataFlavor[] getCurrentDataFlavors()
            {
                return transferable.getTransferDataFlavors();
            }
        } );
    }

    private static Window dialog( Predicate<Window> test ) throws Exception
    {
        return waitFor( () ->
        {
            for ( Window window : Window.getWindows() )
                if ( window.isShowing() && test.test( window ) )
                    return window;
            return null;
        } );
    }

    private static void onEdt( Runnable runnable ) throws Exception
    {
        SwingUtilities.invokeAndWait( runnable );
    }
}
