package com.lanlarex.supporter.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlarex.janoslib.utils.ZipUtils;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.TestWindow;
import com.lanlarex.supporter.ui.CheckBoxNodeData;
import com.lanlarex.supporter.updater.steps.MkDirStep;
import com.lanlarex.supporter.updater.steps.ProjectStep;
import com.lanlarex.supporter.updater.steps.UpdateSeries3OSStepPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Update projects: the loader file, and opening, making, editing and closing them in the window. */
public class UpdateProjectTest
{
    @TempDir
    File _folder;

    /** a project zip as the editor writes it: <title>.ldr at the root, payload (name, text pairs) under <title>/ */
    static File project( File folder, String title, String steps, String... payload ) throws Exception
    {
        File zip = new File( folder, title + ".zip" );
        try ( ZipOutputStream out = new ZipOutputStream( new FileOutputStream( zip ) ) )
        {
            out.putNextEntry( new ZipEntry( title + ".ldr" ) );
            out.write( ( "<?xml version=\"1.0\"?>\n<LoadProperties xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                         + "<Title>" + title + "</Title><Steps>" + steps + "</Steps></LoadProperties>" ).getBytes( StandardCharsets.UTF_8 ) );
            for ( int i = 0; i < payload.length; i += 2 )
            {
                out.putNextEntry( new ZipEntry( title + "/" + payload[ i ] ) );
                out.write( payload[ i + 1 ].getBytes( StandardCharsets.UTF_8 ) );
            }
        }
        return zip;
    }

    /** one step element; fields are element name, text pairs */
    static String step( String type, String name, boolean checked, String... fields )
    {
        StringBuilder sb = new StringBuilder( "<LoadProperty xsi:type=\"" + type + "\" Name=\"" + name + "\"><CheckedOnLoad>" + checked + "</CheckedOnLoad>" );
        for ( int i = 0; i < fields.length; i += 2 )
            sb.append( "<" ).append( fields[ i ] ).append( ">" ).append( fields[ i + 1 ] ).append( "</" ).append( fields[ i ] ).append( ">" );
        return sb.append( "</LoadProperty>" ).toString();
    }

    static String md5( String text ) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        for ( byte b : MessageDigest.getInstance( "MD5" ).digest( text.getBytes( StandardCharsets.UTF_8 ) ) )
            sb.append( String.format( "%02X", b ) );
        return sb.toString();
    }

    /** the condition's first value that is neither null nor false; a condition that throws is not met yet */
    static <T> T waitFor( Callable<T> condition ) throws Exception
    {
        for ( int i = 0; i < 600; i++, Thread.sleep( 100 ) )
        {
            T value;
            try { value = condition.call(); } catch ( Exception ex ) { value = null; }
            if ( null != value && !Boolean.FALSE.equals( value ) )
                return value;
        }
        throw new AssertionError( "timed out" );
    }

    static <T extends Component> T find( Container container, Class<T> type, String text )
    {
        for ( Component component : container.getComponents() )
        {
            if ( type.isInstance( component ) && ( null == text || text.equals( component instanceof AbstractButton
                    ? ( ( AbstractButton ) component ).getText() : ( ( JLabel ) component ).getText() ) ) )
                return type.cast( component );
            T found = component instanceof Container ? find( ( Container ) component, type, text ) : null;
            if ( null != found )
                return found;
        }
        return null;
    }

    static <T extends Component> T findShowing( Class<T> type, String text )
    {
        for ( Window window : Window.getWindows() )
            if ( window.isShowing() && null != find( window, type, text ) )
                return find( window, type, text );
        return null;
    }

    static List<String> classes( List<ProjectStep> steps )
    {
        return steps.stream().map( step -> step.getClass().getSimpleName() + ":" + step.isCheckedOnLoad() ).collect( Collectors.toList() );
    }

    @Test
    public void loadAndSaveKeepTheStepsAndTheirFields() throws Exception
    {
        TestWindow.open();
        File zip = project( _folder, "Kit", step( "MkDirFtpProperty", "Make", true, "RemoteFolder", "/flash/kit" )
            + step( "UpdateTaskManagerProperty", "Tasks", true, "LocalFile", "tasks.jar", "RemoteFolder", "/flash", "RemoteFile", "tasks.jar",
                    "Md5", md5( "jar" ), "VersionLocation", "AppData/Tasks/Version", "Version", "2.0" )
            + step( "RebootProperty", "Reboot", false, "MustReboot", "true", "ClearSystemMemory", "true" )
            + step( "UpdateJniorOSProperty", "OS", true, "LocalFile", "jnior.jar", "RemoteFolder", "/flash", "RemoteFile", "jnior.jar",
                    "Md5", md5( "os" ), "Version", "v1.7" ), "tasks.jar", "jar", "jnior.jar", "os" );
        UpdateProjectFile file = new UpdateProjectFile( zip );
        file.load();
        assertEquals( "Kit", file.getTitle() );
        List<String> loaded = classes( file.getSteps() );
        assertEquals( List.of( "MkDirStep:true", "LoadApplicationStep:true", "RebootStep:false", "UpdateSeries3OSStep:true" ), loaded );
        // payload is found by its last path part, ignoring case
        assertEquals( "Kit/tasks.jar", file.getEntryForFile( "TASKS.JAR" ).getName() );
        // the series 3 step's panel shows its version
        UpdateSeries3OSStepPanel panel = new UpdateSeries3OSStepPanel( file.getSteps().get( 3 ) );
        panel.init();
        assertEquals( "v1.7", find( find( panel, JLabel.class, "Version" ).getParent(), JTextField.class, null ).getText() );

        assertTrue( file.save( zip ) );
        UpdateProjectFile saved = new UpdateProjectFile( zip );
        saved.load();
        assertEquals( loaded, classes( saved.getSteps() ) );
        String loader = new String( ZipUtils.extractEntry( zip.getPath(), "Kit.ldr" ), StandardCharsets.UTF_8 );
        assertTrue( loader.contains( "<VersionLocation>AppData/Tasks/Version</VersionLocation>" ) && loader.contains( "<Version>2.0</Version>" ), loader );
        assertTrue( loader.contains( "<ClearSystemMemory>true</ClearSystemMemory>" ) && loader.contains( "<Version>v1.7</Version>" ), loader );
        assertNotNull( saved.getEntryForFile( "tasks.jar" ) );
        // a loader file that can't be written is no save: the title names a folder that isn't there
        saved.setTitle( "No/Such" );
        assertFalse( saved.save( zip ) );
    }

    @Test
    public void aMalformedLoaderLoadsNoStepsAndAnUnknownStepFails() throws Exception
    {
        UpdateProjectFile file = new UpdateProjectFile( project( _folder, "Odd", step( "MkDirFtpProperty", "Make", true, "RemoteFolder", "/flash/x" )
            + step( "FancyProperty", "Fancy", true ) + step( "TelnetProperty", "Ps", true, "Command", "ps" ) ) );
        file.load();
        assertEquals( List.of( "MkDirStep:true", "UnknownStep:true", "TelnetStep:true" ), classes( file.getSteps() ) );
        assertFalse( file.getSteps().get( 1 ).execute() );

        // not well formed, no Title, and a DOCTYPE (refused): no steps, and load does not throw
        for ( String loader : new String[] { "<LoadProperties><Title>Bad</Title><Steps><LoadProperty", "<LoadProperties><Steps/></LoadProperties>", "<?xml version=\"1.0\"?>"
                + "<!DOCTYPE LoadProperties [<!ENTITY t \"Evil\">]><LoadProperties><Title>&t;</Title><Steps/></LoadProperties>" } )
        {
            File zip = new File( _folder, "bad.zip" );
            try ( ZipOutputStream out = new ZipOutputStream( new FileOutputStream( zip ) ) )
            {
                out.putNextEntry( new ZipEntry( "Bad.ldr" ) );
                out.write( loader.getBytes( StandardCharsets.UTF_8 ) );
            }
            UpdateProjectFile bad = new UpdateProjectFile( zip );
            bad.load();
            assertTrue( bad.getSteps().isEmpty() );
            assertFalse( "Evil".equals( bad.getTitle() ) );
        }
    }

    @Test
    public void aPayloadIsFoundByItsWholeNameAndATruncatedOsImageIsRefused() throws Exception
    {
        File zip = project( _folder, "Kit", "", "app.jar.bak", "old", "app.jar", "new", "a (1).txt", "x" );
        assertEquals( "new", new String( ZipUtils.extractEntry( zip.getPath(), "Kit/app.jar" ), StandardCharsets.UTF_8 ) );
        assertNotNull( ZipUtils.extractEntry( zip.getPath(), "Kit/a (1).txt" ) );

        File upd = new File( _folder, "cut.upd" );
        Files.write( upd.toPath(), new byte[] { 'U', 'P', 'D', 0, 'a', 'b' } );
        assertTimeoutPreemptively( Duration.ofSeconds( 5 ), () -> assertThrows( RuntimeException.class, () -> JanosUpd.getInformation( upd ) ) );
    }

    @Test
    public void openFromTheFileMenuAndCloseFromTheUpdateMenuBringsBackOpenUpdate() throws Exception
    {
        TestWindow.open();
        File zip = project( _folder, "Opened", step( "TelnetProperty", "Ps", true, "Command", "ps" ) );
        JTabbedPane tabs = SupporterMain.getTabPane();
        SwingUtilities.invokeLater( TestWindow.item( "File", "Open Update Project" )::doClick );
        approve( zip );
        UpdateTab tab = waitFor( () -> tabs.getSelectedComponent() instanceof UpdateTab ? ( UpdateTab ) tabs.getSelectedComponent() : null );
        assertEquals( "Update - Opened", tabs.getTitleAt( tabs.getSelectedIndex() ) );
        assertEquals( -1, tabs.indexOfTab( "Open Update" ) );
        JTree tree = find( tab, JTree.class, null );
        Object node = tree.getModel().getChild( tree.getModel().getRoot(), 0 );
        assertEquals( "Ps", ( ( CheckBoxNodeData ) ( ( DefaultMutableTreeNode ) node ).getUserObject() ).getText() );
        // the menu's items are set when it opens
        JMenu menu = TestWindow.menu( "Update Project" );
        AbstractButton close = TestWindow.item( "Update Project", "Close Update Project" );
        SwingUtilities.invokeAndWait( () -> {
            menu.doClick( 0 );
            close.doClick();
            MenuSelectionManager.defaultManager().clearSelectedPath();
        } );
        assertEquals( -1, tabs.indexOfComponent( tab ) );
        assertTrue( -1 != tabs.indexOfTab( "Open Update" ) );
    }

    @Test
    public void aNewProjectIsEditedAndPackagedAndItsTabReloads() throws Exception
    {
        TestWindow.open();
        JTabbedPane tabs = SupporterMain.getTabPane();
        SwingUtilities.invokeAndWait( TestWindow.item( "Update Project", "Create New" )::doClick );
        UpdateTab tab = ( UpdateTab ) tabs.getSelectedComponent();
        SwingUtilities.invokeLater( find( tab, AbstractButton.class, "Edit" )::doClick );
        UpdateProjectEditorDialog editor = waitFor( () -> {
            for ( Window window : Window.getWindows() )
                if ( window.isShowing() && window instanceof UpdateProjectEditorDialog )
                    return ( UpdateProjectEditorDialog ) window;
            return null;
        } );
        SwingUtilities.invokeAndWait( () -> find( editor, JTextField.class, null ).setText( "Made" ) );
        add( editor, "Make Directory" );
        // the only step can't move up
        assertFalse( find( editor, AbstractButton.class, "UP" ).isEnabled() );
        SwingUtilities.invokeAndWait( () -> {
            JLabel label = find( editor, JLabel.class, "RemoteFolder" );
            find( label.getParent(), JTextField.class, null ).setText( "/flash/made" );
        } );
        add( editor, "Update Series 4 OS" );
        SwingUtilities.invokeLater( find( editor, AbstractButton.class, "Package" )::doClick );
        File zip = new File( _folder, "Made.zip" );
        approve( zip );
        waitFor( () -> !editor.isShowing() );
        SwingUtilities.invokeAndWait( () -> { } );
        UpdateProjectFile saved = new UpdateProjectFile( zip );
        saved.load();
        assertEquals( "Made", saved.getTitle() );
        assertEquals( List.of( "MkDirStep:false", "UpdateSeries4OSStep:false" ), classes( saved.getSteps() ) );
        assertEquals( "/flash/made", ( ( MkDirStep ) saved.getSteps().get( 0 ) ).getRemoteFolder() );
        // the reloaded tree: ticking the root ticks every step
        JTree tree = find( tab, JTree.class, null );
        DefaultTreeModel model = ( DefaultTreeModel ) tree.getModel();
        DefaultMutableTreeNode root = ( DefaultMutableTreeNode ) model.getRoot();
        assertEquals( 2, root.getChildCount() );
        SwingUtilities.invokeAndWait( () -> model.valueForPathChanged( new TreePath( root ), new CheckBoxNodeData( "Project Steps", true ) ) );
        assertTrue( ( ( CheckBoxNodeData ) ( ( DefaultMutableTreeNode ) root.getChildAt( 1 ) ).getUserObject() ).isChecked() );
        SwingUtilities.invokeAndWait( () -> {
            tabs.setSelectedIndex( 0 );
            tab.close();
        } );
    }

    /** adds a step with the editor's Add button and the item of its menu */
    private static void add( UpdateProjectEditorDialog editor, String item ) throws Exception
    {
        SwingUtilities.invokeAndWait( () -> {
            AbstractButton add = find( editor, AbstractButton.class, "Add" );
            for ( MouseListener listener : add.getMouseListeners() )
                listener.mouseClicked( new MouseEvent( add, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false ) );
        } );
        SwingUtilities.invokeAndWait( findShowing( AbstractButton.class, item )::doClick );
    }

    /** picks the file in the chooser that the program has open */
    static void approve( File file ) throws Exception
    {
        JFileChooser chooser = waitFor( () -> findShowing( JFileChooser.class, null ) );
        SwingUtilities.invokeAndWait( () -> {
            chooser.setSelectedFile( file );
            chooser.approveSelection();
        } );
    }
}
