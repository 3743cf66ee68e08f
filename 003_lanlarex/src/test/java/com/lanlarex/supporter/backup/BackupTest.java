package com.lanlarex.supporter.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.TestWindow;
import com.lanlarex.supporter.ui.properties.BackupIntervalModel;
import com.lanlarex.supporter.ui.properties.BackupPropertiesPanel;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The backup service against the series 4 unit of the device stand-in (10.77.0.2, serial 618120045). */
public class BackupTest
{
    private static final String HOST = "10.77.0.2";
    private static final int SERIAL = 618120045;
    private static final File CONFIG = new File( SupporterMain.CONFIG_DIRECTORY + "BackupServicesConfig.json" );
    /** the messages of the engine's and JniorBackup's loggers, as the Backup tab shows them */
    private static final List<String> LOG = new ArrayList<>();

    static
    {
        Handler handler = new Handler()
        {
            @Override
            public void publish( LogRecord record )
            {
                synchronized ( LOG )
                {
                    LOG.add( record.getMessage() );
                }
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        };
        BackupServiceEngine.addHandler( handler );
        JniorBackup.addHandler( handler );
    }

    @AfterEach
    void putBackConfig()
    {
        CONFIG.delete();
        BackupServicesConfig.init();
    }

    @Test
    void enabledInTheMenuBacksUpTheSeries4UnitIntoTheBackupTab() throws Exception
    {
        TestWindow.open();
        CONFIG.delete();
        BackupServicesConfig.init();
        deleteBackups();
        JMenuItem enabled = TestWindow.item( "Backup", "Enabled" );
        SwingUtilities.invokeAndWait( enabled::doClick );
        SwingUtilities.invokeAndWait( TestWindow.item( "Beacon", "Query All" )::doClick );
        try
        {
            assertTrue( enabled.isSelected() );
            assertTrue( new JSONObject( FileUtils.readAllText( CONFIG.getPath() ) ).getBoolean( "Enabled" ) );
            for ( int i = 0; i < 600 && 0 == BackupServicesConfig.getLastBackupTimeForJnior( SERIAL ); i++ )
                Thread.sleep( 100 );
            File folder = backupFolder();
            assertTrue( 0 < new File( folder, "flash/readme.txt" ).length() );
            assertTrue( new JSONObject( FileUtils.readAllText( folder + "/manifest.json" ) ).getJSONObject( "files" ).has( "/flash/config/app.ini" ) );
            JTabbedPane tabs = SupporterMain.getTabPane();
            String log = textPane( ( Container ) tabs.getComponentAt( tabs.indexOfTab( "Backup" ) ) ).getText();
            assertTrue( log.contains( HOST + " downloaded /flash/readme.txt" ), log );
        }
        finally
        {
            SwingUtilities.invokeAndWait( enabled::doClick );
        }
        assertFalse( enabled.isSelected() );
        assertFalse( new JSONObject( FileUtils.readAllText( CONFIG.getPath() ) ).getBoolean( "Enabled" ) );
    }

    @Test
    void secondPassFetchesOnlyTheChangedFile() throws Exception
    {
        JniorBackup jniorBackup = new JniorBackup( unit( "jnior" ) );
        jniorBackup.setRecursive();
        try
        {
            ftp( "/flash/backuptest.txt", "first" );
            run( jniorBackup );
            ftp( "/flash/backuptest.txt", "second" );
            List<String> log = run( jniorBackup );
            // the pass closes its connection, which the reader thread must not report a second time
            Thread.sleep( 1000 );
            log.addAll( clearLog() );
            assertEquals( 1, Collections.frequency( log, HOST + " closed" ), log.toString() );
            assertTrue( log.contains( HOST + " download /flash/backuptest.txt..." ), log.toString() );
            assertFalse( log.contains( HOST + " download /flash/readme.txt..." ), log.toString() );
            assertEquals( "second", FileUtils.readAllText( backupFolder() + "/flash/backuptest.txt" ) );
        }
        finally
        {
            ftp( "/flash/backuptest.txt", null );
        }
    }

    /** a local manifest left empty (a crash while it was written): the next pass, after a restart, fetches every file again */
    @Test
    void aDamagedLocalManifestIsRebuilt() throws Exception
    {
        JniorBackup first = new JniorBackup( unit( "jnior" ) );
        first.setRecursive();
        run( first );
        FileUtils.writeAllBytes( backupFolder() + "/manifest.json", new byte[0] );
        JniorBackup restarted = new JniorBackup( unit( "jnior" ) );
        restarted.setRecursive();
        List<String> log = run( restarted );
        assertTrue( log.contains( HOST + " download /flash/readme.txt..." ), log.toString() );
        assertTrue( new JSONObject( FileUtils.readAllText( backupFolder() + "/manifest.json" ) ).getJSONObject( "files" ).has( "/flash/readme.txt" ) );
    }

    @Test
    void wrongPasswordBacksUpNothing() throws Exception
    {
        List<String> log = run( new JniorBackup( unit( "wrong" ) ) );
        assertTrue( log.contains( HOST + " unable to authenticate" ), log.toString() );
        assertFalse( log.toString().contains( " download " ), log.toString() );
    }

    @Test
    void unitsExcludedByAddressOrHostnameAreLeftAlone() throws Exception
    {
        FileUtils.writeAllBytes( CONFIG.getPath(),
                "{\"Excludes\":{\"IpAddresses\":[\"10.77.0.9\"],\"Hostnames\":[\"skip-me\"]}}".getBytes() );
        BackupServicesConfig.init();
        JniorInfo byAddress = unit( "jnior" );
        byAddress.IpAddress = "10.77.0.9";
        JniorInfo byHostname = unit( "jnior" );
        byHostname.IpAddress = "10.77.0.8";
        byHostname.Hostname = "skip-me";
        clearLog();
        BackupServiceEngine.getInstance().unitUpdated( byAddress );
        BackupServiceEngine.getInstance().unitUpdated( byHostname );
        Thread.sleep( 1000 );
        String log = clearLog().toString();
        assertTrue( log.contains( "excluding 10.77.0.9 becuase the ip address is in the excluded ip list" ), log );
        assertTrue( log.contains( "excluding skip-me becuase the hostname is in the excluded hostname list" ), log );
        assertFalse( log.contains( "10.77.0.9 setting next backup time" ) || log.contains( "10.77.0.8 setting next backup time" ), log );
    }

    @Test
    void theSettingsPanelShowsTheConfiguredInterval() throws Exception
    {
        FileUtils.writeAllBytes( CONFIG.getPath(), "{\"BackupIntervalInHours\":168}".getBytes() );
        BackupPropertiesPanel panel = new BackupPropertiesPanel();
        assertEquals( "7 days", String.valueOf( TestWindow.find( panel, JComboBox.class, comboBox -> comboBox.getModel() instanceof BackupIntervalModel ).getSelectedItem() ) );
    }

    private static JniorInfo unit( String password )
    {
        JniorInfo jniorInfo = new JniorInfo( SERIAL );
        jniorInfo.IpAddress = HOST;
        jniorInfo.Hostname = "stage-410";
        jniorInfo.Password = password;
        return jniorInfo;
    }

    /** one pass of the backup, as the engine runs it; returns what it logged */
    private static List<String> run( JniorBackup jniorBackup )
    {
        clearLog();
        jniorBackup.run();
        return clearLog();
    }

    private static List<String> clearLog()
    {
        synchronized ( LOG )
        {
            List<String> log = new ArrayList<>( LOG );
            LOG.clear();
            return log;
        }
    }

    /** stores the text as the unit's file over FTP, or deletes the file for null */
    private static void ftp( String path, String text ) throws Exception
    {
        FTPClient ftp = new FTPClient();
        ftp.connect( HOST );
        ftp.login( "jnior", "jnior" );
        ftp.setFileType( FTP.BINARY_FILE_TYPE );
        assertTrue( null == text ? ftp.deleteFile( path ) : ftp.storeFile( path, new ByteArrayInputStream( text.getBytes() ) ) );
        ftp.disconnect();
    }

    private static File[] backupFolders()
    {
        return new File( JniorBackup.BACKUP_DIRECTORY ).listFiles( ( dir, name ) -> name.startsWith( SERIAL + "_" ) );
    }

    /** the unit's folder that the last pass used (each pass touches it) */
    private static File backupFolder()
    {
        File newest = null;
        for ( File folder : backupFolders() )
            if ( null == newest || newest.lastModified() < folder.lastModified() )
                newest = folder;
        return newest;
    }

    private static void deleteBackups()
    {
        for ( File folder : backupFolders() )
            FileUtils.deleteDirectory( folder );
    }

    private static JTextPane textPane( Container container )
    {
        for ( Component component : container.getComponents() )
        {
            if ( component instanceof JTextPane )
                return ( JTextPane ) component;
            if ( component instanceof Container && null != textPane( ( Container ) component ) )
                return textPane( ( Container ) component );
        }
        return null;
    }
}
