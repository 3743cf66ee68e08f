package com.lanlarex.supporter.updater;

import static com.lanlarex.supporter.updater.UpdateProjectTest.find;
import static com.lanlarex.supporter.updater.UpdateProjectTest.md5;
import static com.lanlarex.supporter.updater.UpdateProjectTest.project;
import static com.lanlarex.supporter.updater.UpdateProjectTest.step;
import static com.lanlarex.supporter.updater.UpdateProjectTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.net.TelnetClient;
import com.lanlarex.supporter.TestWindow;

import java.awt.Color;
import java.io.File;

import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Publishing update projects to the device stand-in (stubs/jnior/start): 10.77.0.2 is its series 4
 * unit, 10.77.0.3 its series 3 unit. Each test takes away what it put on the units.
 */
public class UpdatePublishTest
{
    private static final String SERIES4 = "10.77.0.2", SERIES3 = "10.77.0.3";

    @TempDir
    File _folder;

    @AfterEach
    void putBack() throws Exception
    {
        for ( String address : new String[] { SERIES4, SERIES3 } )
        {
            TelnetClient telnet = telnet( address );
            telnet.exec( "rm /flash/h8/sub/app.txt /flash/h8/sub /flash/h8/made /flash/h8/old.txt /flash/h8/older.txt /flash/h8/crlf.txt /flash/h8/tasks.txt /flash/h8" );
            for ( String key : new String[] { "Version", "Mode", "Failed" } )
                telnet.exec( "registry AppData/H8/" + key + " = \"\"" );
            telnet.disconnect();
        }
    }

    private static TelnetClient telnet( String address ) throws Exception
    {
        TelnetClient telnet = new TelnetClient( address );
        telnet.connect( address );
        telnet.login();
        return telnet;
    }

    private static JniorInfo unit( String address )
    {
        JniorInfo jniorInfo = new JniorInfo( SERIES4.equals( address ) ? 618120045 : 412170087 );
        jniorInfo.IpAddress = address;
        return jniorInfo;
    }

    /** publishes the project's checked steps from its tab, as Publish does, and waits for the run's end */
    private static JniorUpdateTab publish( File zip, String address ) throws Exception
    {
        TestWindow.open();
        UpdateProjectFile projectFile = new UpdateProjectFile( zip );
        projectFile.load();
        UpdateTab tab = new UpdateTab( projectFile );
        JniorInfo jniorInfo = unit( address );
        tab.publish( jniorInfo );
        waitFor( () -> !UpdateInProgressCollection.isJniorInProgress( jniorInfo ) );
        return tab.getSelectedJniorUpdateTab();
    }

    private static Color color( JniorUpdateTab run )
    {
        JTabbedPane pane = ( JTabbedPane ) run.getParent();
        return pane.getBackgroundAt( pane.indexOfComponent( run ) );
    }

    private static String log( JniorUpdateTab run )
    {
        return find( run, JTextPane.class, null ).getText();
    }

    @Test
    public void everyStepKindRunsInOrderOnTheSeries4UnitAcrossAReboot() throws Exception
    {
        TelnetClient telnet = telnet( SERIES4 );
        telnet.exec( "mkdir /flash/h8" );
        telnet.exec( "date > /flash/h8/old.txt" );
        telnet.exec( "date > /flash/h8/older.txt" );
        StringBuilder text = new StringBuilder();
        for ( int i = 1; i <= 60; i++ )
            text.append( "line " ).append( i ).append( " of the application\r\n" );
        String app = text.toString();
        File zip = project( _folder, "H8Kit", step( "MkDirFtpProperty", "Make", true, "RemoteFolder", "/flash/h8/made" )
            + step( "LoadFtpProperty", "Upload", true, "LocalFile", "app.txt", "RemoteFolder", "/flash/h8/sub", "RemoteFile", "app.txt", "Md5", md5( app ) )
            + step( "LoadRegistryProperty", "Version", true, "RegKey", "AppData/H8/Version", "RegValue", "1.0" )
            + step( "TelnetProperty", "Mode", true, "Command", "registry AppData/H8/Mode = \"telnet\"" )
            + step( "DeleteFileProperty", "Delete", true, "RemoteFolder", "/flash/h8", "RemoteFile", "old.txt" )
            + step( "CleanupProperty", "Cleanup", true, "RemoteFiles", "<string>/flash/h8/older.txt</string>" )
            + step( "TelnetProperty", "Unchecked", false, "Command", "registry AppData/H8/Mode = \"unchecked\"" )
            + step( "RebootProperty", "Reboot", true, "MustReboot", "true", "ClearSystemMemory", "false" )
            // after the reboot: each answer is read once (this one comes in several reads), and the
            // registry holds Version 1.0, so the application is not loaded
            + step( "TelnetProperty", "Cat", true, "Command", "cat /flash/h8/sub/app.txt" )
            + step( "UpdateTaskManagerProperty", "Tasks", true, "LocalFile", "app.txt", "RemoteFolder", "/flash/h8", "RemoteFile", "tasks.txt",
                    "Md5", md5( app ), "VersionLocation", "AppData/H8/Version", "Version", "1.0" ), "app.txt", app );
        String bootLog = telnet.exec( "cat /jniorboot.log" );
        telnet.disconnect();

        JniorUpdateTab run = publish( zip, SERIES4 );
        assertEquals( Color.decode( "#c0ffc0" ), color( run ), log( run ) );
        assertTrue( log( run ).contains( "update not needed" ), log( run ) );
        assertEquals( 1, log( run ).split( "line 1 of" ).length - 1, log( run ) );
        telnet = telnet( SERIES4 );
        assertFalse( bootLog.equals( telnet.exec( "cat /jniorboot.log" ) ) );
        assertTrue( telnet.exec( "manifest /flash/h8/sub/app.txt" ).contains( md5( app ) ) );
        assertTrue( telnet.exec( "ls /flash/h8/made" ).contains( "0 file(s)" ) );
        assertTrue( telnet.exec( "registry AppData/H8/Version" ).endsWith( " = 1.0" ) );
        assertTrue( telnet.exec( "registry AppData/H8/Mode" ).endsWith( " = telnet" ) );
        for ( String gone : new String[] { "old.txt", "older.txt", "tasks.txt" } )
            assertTrue( telnet.exec( "ls /flash/h8/" + gone ).contains( "No such file" ), gone );
        telnet.disconnect();
    }

    @Test
    public void aFailingStepStopsTheRunAndFreesTheUnit() throws Exception
    {
        // a series 4 OS update refuses a series 3 unit
        File zip = project( _folder, "H8Fail", step( "UpdateSeries4OSProperty", "OS", true, "LocalFile", "janos.upd", "RemoteFolder", "/temp",
                                                     "RemoteFile", "janos.upd", "Md5", md5( "upd" ), "Version", "v9.9" )
            + step( "LoadRegistryProperty", "After", true, "RegKey", "AppData/H8/Failed", "RegValue", "yes" ), "janos.upd", "upd" );
        JniorUpdateTab run = publish( zip, SERIES3 );
        assertEquals( Color.decode( "#ffc0c0" ), color( run ), log( run ) );
        assertFalse( run.isRunning() );
        TelnetClient telnet = telnet( SERIES3 );
        assertTrue( telnet.exec( "registry AppData/H8/Failed" ).contains( "is not defined" ) );
        telnet.disconnect();

        // an application whose file is missing from the project fails its transfer
        zip = project( _folder, "H8Load", step( "UpdateTaskManagerProperty", "Tasks", true, "LocalFile", "missing.txt", "RemoteFolder", "/flash/h8",
                                                "RemoteFile", "tasks.txt", "Md5", md5( "x" ), "VersionLocation", "", "Version", "" )
            + step( "LoadRegistryProperty", "After", true, "RegKey", "AppData/H8/Failed", "RegValue", "yes" ) );
        run = publish( zip, SERIES4 );
        assertEquals( Color.decode( "#ffc0c0" ), color( run ), log( run ) );
        telnet = telnet( SERIES4 );
        assertTrue( telnet.exec( "registry AppData/H8/Failed" ).contains( "is not defined" ) );
        telnet.disconnect();
    }

    @Test
    public void anUploadIsSkippedWhenTheUnitHasTheSameFile() throws Exception
    {
        String text = "one\r\ntwo\r\n";
        File zip = project( _folder, "H8Md5", step( "LoadFtpProperty", "Upload", true, "LocalFile", "crlf.txt", "RemoteFolder", "/flash/h8",
                                                    "RemoteFile", "crlf.txt", "Md5", md5( text ) ), "crlf.txt", text );
        for ( String address : new String[] { SERIES4, SERIES3 } )
        {
            assertTrue( log( publish( zip, address ) ).contains( "uploaded crlf.txt" ), address );
            JniorUpdateTab again = publish( zip, address );
            assertTrue( log( again ).contains( "updating /flash/h8/crlf.txt is not needed" ), address + ": " + log( again ) );
            assertEquals( Color.decode( "#c0ffc0" ), color( again ) );
        }
    }

    @Test
    public void anAbortEndsTheRunYellow() throws Exception
    {
        File zip = project( _folder, "H8Abort", step( "RebootProperty", "Reboot", true, "MustReboot", "true", "ClearSystemMemory", "false" ) );
        TestWindow.open();
        UpdateProjectFile projectFile = new UpdateProjectFile( zip );
        projectFile.load();
        UpdateTab tab = new UpdateTab( projectFile );
        JniorInfo jniorInfo = unit( SERIES3 );
        tab.publish( jniorInfo );
        JniorUpdateTab run = tab.getSelectedJniorUpdateTab();
        // the series 3 reboot waits 30 s before it reconnects
        waitFor( () -> log( run ).contains( "ftp client disdisconnected" ) );
        run.abort();
        waitFor( () -> !UpdateInProgressCollection.isJniorInProgress( jniorInfo ) );
        assertEquals( Color.decode( "#ffffc0" ), color( run ), log( run ) );
        // the unit is back for the next test
        waitFor( () -> {
            TelnetClient telnet = telnet( SERIES3 );
            telnet.disconnect();
            return true;
        } );
    }
}
