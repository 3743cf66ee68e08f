/*
 * Starts the supporter program, either as a one-shot command-line snapshot of a single JNIOR or as
 * the Swing main window. Class initialization sets the log line format, creates the folder tree
 * under the user's Documents folder, removes stale lock files and empty files from the log
 * folders, empties the temp folder and builds the main logger. For the window, main builds the
 * Beacon and Snapshot tabs, then createAndShowGUI runs on the event thread and builds the frame
 * around one SupporterMain panel. That panel's constructor adds the tray icon, the menus, the tab
 * pane and the status bar, and finally starts the beacon. The panel is kept in INSTANCE, which the
 * static tab helpers read, so those helpers work only after construction.
 */
package com.lanlarex.supporter;

import com.lanlarex.beacon.Beacon;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.ResourceUtils;
import com.lanlarex.supporter.backup.BackupMenu;
import com.lanlarex.supporter.backup.BackupServiceEngine;
import com.lanlarex.supporter.backup.BackupServicesConfig;
import com.lanlarex.supporter.backup.BackupTab;
import com.lanlarex.supporter.backup.JniorBackup;
import com.lanlarex.supporter.beacon.BeaconMenu;
import com.lanlarex.supporter.beacon.BeaconTab;
import com.lanlarex.supporter.beacon.dialogs.ConsoleDialog;
import com.lanlarex.supporter.cinema.device.DeviceFileMenu;
import com.lanlarex.supporter.cinema.macro.MacroFileMenu;
import com.lanlarex.supporter.snapshot.Snapshot;
import com.lanlarex.supporter.snapshot.SnapshotInProgressCollection;
import com.lanlarex.supporter.snapshot.SnapshotMenu;
import com.lanlarex.supporter.snapshot.SnapshotTab;
import com.lanlarex.supporter.ui.StatusBar;
import com.lanlarex.supporter.ui.layout.MainFrame;
import com.lanlarex.supporter.updater.BlankUpdateTab;
import com.lanlarex.supporter.updater.UpdateInProgressCollection;
import com.lanlarex.supporter.updater.UpdateMenu;
import com.lanlarex.supporter.updater.UpdateProjectFile;
import com.lanlarex.supporter.updater.UpdateTab;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SupporterMain extends JPanel
{
    /**
     * Set as the first step of the constructor; getTabPane, setTabTitle and setTabBackground
     * dereference it, so calling them before the panel exists throws NullPointerException.
     */
    public static SupporterMain INSTANCE = null;
    
    /**
     * Static initializers run in textual order, so this format is in place before the second
     * static block creates the first logger.
     */
    static
    {
        // Log line format used by java.util.logging's SimpleFormatter:
        System.setProperty ( "java.util.logging.SimpleFormatter.format", "%1$tF %1$tT %4$-7s %5$s %n" );
    }

    // Simple Date format for logs' folders:
    private static final SimpleDateFormat FOLDER_DATE_FORMAT = new SimpleDateFormat( "yyyyMMdd_HHmmss" );

    // Base Directories:
    private static final String HOME_DIRECTORY = System.getProperty( "user.home" ) + File.separatorChar + "Documents";
    /**
     * Each folder path below is built by string concatenation and ends in '/', so a file name can
     * be appended directly, as removeLckFiles and the backup snapshot folder name do.
     */
    private static final String INTEG_DIRECTORY = HOME_DIRECTORY + "/INTEG/";
    public static final String SUPPORTER_DIRECTORY = INTEG_DIRECTORY + "JavaSupporter/";
    public static final String TEMP_DIRECTORY = SUPPORTER_DIRECTORY + "temp/";
    public static final String LOGS_DIRECTORY = SUPPORTER_DIRECTORY + "Logs/";
    public static final String SNAPSHOT_LOGS_DIRECTORY = LOGS_DIRECTORY + "Snapshots/";

    // Beacon & Snapshot Directories:
    public static final String CONFIG_DIRECTORY = SUPPORTER_DIRECTORY + "Config/";
    public static final String SNAPSHOTS_FOLDER = SUPPORTER_DIRECTORY + "Snapshots/";
    public static final String UPDATES_LOGS_DIRECTORY = LOGS_DIRECTORY + "Updates/";
    public static final String CINEMA_FILES_FOLDER = SUPPORTER_DIRECTORY + "CinemaFiles/";
    
    // Beacon & Snapshot Tabs:
    public static BeaconTab BEACON_TAB = null;
    public static SnapshotTab SNAPSHOT_TAB = null;
    
    /**
     * Main program logger, set in the second static block; createAndShowGUI and tryExit write to
     * it, while openUpdateProject writes to the global logger, which receives this logger's first
     * handler.
     */
    private static Logger LOGGER = null;
    
    /**
     * Delete the ".lck" files and the empty files in the given directory
     * @param directory the directory, ending with a separator
     */
    private static void removeLckFiles( final String directory )
    {
        System.out.println( "remove lock files for " + directory );
        // The filter does the selecting: a name passes if it ends in .lck or names an existing
        // zero-length entry, e.g. app.log.lck and an empty app.log.1 both pass, a 10-byte app.log
        // does not.
        String[] files = new File( directory ).list( new FilenameFilter()
        {
            @Override
            public boolean accept( File dir, String name )
            {
                try
                {
                    // Correct only because directory ends with a separator; String.format just
                    // joins the two strings.
                    String fullFilename = String.format( "%s%s", directory, name );
                    boolean accept = name.endsWith( ".lck" );
                    if ( !accept )
                    {
                        File file = new File( fullFilename );
                        if ( file.exists() && 0L == file.length() )
                            accept = true;
                    }
                    return accept;
                }
                catch ( Exception ex )
                {
                    // An exception while checking one name rejects only that name instead of
                    // aborting the whole listing.
                    ex.printStackTrace();
                    return false;
                }
            }
        } );
        
        // list returns null when the directory does not exist or cannot be read, and then nothing
        // is deleted.
        if ( null != files )
        {
            for ( int i = files.length - 1; i >= 0; i-- )
            {
                String filenameString = files[ i ];
                String fullFilename = String.format( "%s%s", directory, filenameString );
                File file = new File( fullFilename );
                // isFile keeps any directory that passed the filter from being deleted; a failed
                // delete is skipped without a message.
                if ( file.isFile() && file.delete() )
                    System.out.println( " removed " + fullFilename );
            }
        }
    }
    
    /**
     * Runs at class load, before main; the log folders must exist and be cleared of leftover .lck
     * files, the lock files java.util.logging's FileHandler keeps beside its logs, before
     * RollingLog creates the logger.
     */
    static
    {
        try
        {
            System.out.println( String.format( "HOME_DIRECTORY: %s", HOME_DIRECTORY ) );
            System.out.println( String.format( "SUPPORTER_DIRECTORY: %s", SUPPORTER_DIRECTORY ) );
            
            // Make sure main directories exists:
            new File( INTEG_DIRECTORY ).mkdir();
            // mkdir creates only the last level, which is why parents come first; for an existing
            // folder it returns false, and that result is ignored.
            new File( SUPPORTER_DIRECTORY ).mkdir();
            new File( LOGS_DIRECTORY ).mkdir();
            new File( SNAPSHOT_LOGS_DIRECTORY ).mkdir();
            new File( UPDATES_LOGS_DIRECTORY ).mkdir();
            
            removeLckFiles( LOGS_DIRECTORY );
            removeLckFiles( SNAPSHOT_LOGS_DIRECTORY );
            removeLckFiles( UPDATES_LOGS_DIRECTORY );
            
            LOGGER = RollingLog.getLogger( "JniorSupporter" );
            // Attaching the first handler to the global logger sends Logger.getGlobal() messages,
            // such as those from openUpdateProject, to the same output; the identity check avoids
            // adding it when RollingLog returns the global logger itself.
            if ( LOGGER != Logger.getGlobal() && 0 < LOGGER.getHandlers().length )
                Logger.getGlobal().addHandler( LOGGER.getHandlers()[ 0 ] );
            LOGGER.info( String.format( "%s %s (%s)",
                    System.getProperty( "java.vendor" ),
                    System.getProperty( "java.version" ),
                    System.getProperty( "java.home" ) ) );
        }
        catch ( SecurityException ex )
        {
            // A SecurityException skips the rest of the logging setup, so LOGGER stays unset if it
            // was thrown before the assignment.
            ex.printStackTrace();
        }
        
        // Start with an empty temp directory:
        File tempDirectory = new File( TEMP_DIRECTORY );
        try
        {
            if ( tempDirectory.exists() )
                FileUtils.deleteDirectory( tempDirectory );
        }
        catch ( Exception e )
        {
            // ignored, the directory is reused as it is
        }
        // Runs in either case, so the temp folder exists for playSound and the backup snapshot
        // folder even when the old one could not be deleted.
        tempDirectory.mkdir();

        // Aux Directories:
        new File( CONFIG_DIRECTORY ).mkdir();
        // The config, snapshots and cinema folders sit directly under SUPPORTER_DIRECTORY, made
        // above, so one mkdir each is enough.
        new File( SNAPSHOTS_FOLDER ).mkdir();
        new File( UpdateTab.UPDATE_PROJECTS_FOLDER ).mkdir();
        new File( CINEMA_FILES_FOLDER ).mkdir();
        new File( JniorBackup.BACKUP_DIRECTORY ).mkdir();
    }
    
    /**
     * With "-backup host [user password]" take a snapshot of the given JNIOR,
     * otherwise create and show UI
     *
     * @param args the command line arguments
     */
    public static void main( String[] args )
    {
        // Any argument list switches off the window: arguments that are not a valid -backup form
        // make main return without doing anything.
        if ( 0 < args.length )
        {
            // The flag is matched ignoring case and needs a host after it; "-backup" alone falls
            // through and main returns.
            if ( "-backup".equalsIgnoreCase( args[ 0 ] ) && 2 <= args.length )
            {
                String host = args[ 1 ];
                // Each host gets its own named logger, e.g. host jnior1 gives Snapshot_jnior1.
                Logger logger = RollingLog.getLogger( String.format( "Snapshot_%s", host ) );
                try
                {
                    JniorInfo jniorInfo = new JniorInfo( 0 );
                    jniorInfo.IpAddress = host;
                    // Credentials are used only when both are given; with exactly three arguments
                    // the third is ignored and the fields keep what the JniorInfo constructor set.
                    if ( 4 <= args.length )
                    {
                        jniorInfo.UserName = args[ 2 ];
                        jniorInfo.Password = args[ 3 ];
                    }
                    Snapshot snapshot = new Snapshot( jniorInfo );
                    // The folder is the temp folder plus host and a yyyyMMdd_HHmmss stamp, e.g.
                    // temp/jnior1_ followed by the stamp, so two runs for one host share a folder
                    // only if started in the same second.
                    String folder = String.format( "%s%s_%s", TEMP_DIRECTORY, jniorInfo.IpAddress,
                            FOLDER_DATE_FORMAT.format( new Date() ) );
                    snapshot.setFolder( folder );
                    snapshot.setLogger( logger );
                    snapshot.execute();
                }
                catch ( Exception e1 )
                {
                    // ignored, the thread list is printed anyway
                }
                
                // Print the threads that are still alive:
                Set<Thread> threads = Thread.getAllStackTraces().keySet();
                // One line per live thread with name, state, priority, daemon flag and class; main
                // then returns, and the JVM exits only once no non-daemon thread remains.
                for ( Thread t : threads )
                {
                    String name = t.getName();
                    Thread.State state = t.getState();
                    int priority = t.getPriority();
                    String type = t.isDaemon() ? "Daemon" : "Normal";
                    System.out.printf( "%-20s \t %s \t %d \t %s %s\n", name, state, priority, type, t.getClass() );
                }
            }
        }
        else
        {
            // Built on the main thread before the window, because the constructor hands BEACON_TAB
            // to BeaconMenu, adds both tabs to the pane and registers SNAPSHOT_TAB with the
            // beacon, so neither may be null by then.
            BEACON_TAB = new BeaconTab();
            SNAPSHOT_TAB = new SnapshotTab();
            // Open main menu window function
            SwingUtilities.invokeLater( new Runnable(){
                @Override
                public void run() { createAndShowGUI();}
            } );
        }
    }
    
    // Main window
    private static javax.swing.JFrame _frame;
    private static MainFrame _mainFrame;
    /**
     * Stays null when the system tray is not supported, in which case displayMessage does nothing.
     */
    private TrayIcon _trayIcon;
    
    /**
     * Create main menu and show UI
     */
    private static void createAndShowGUI()
    {
        // Create and set up the window.
        _frame = new javax.swing.JFrame( AssemblyInfo.getName() + " v" + AssemblyInfo.getVersion() );
        // Closing the window does nothing by itself; the listener added below sends the close to
        // tryExit, which may keep the program running.
        _frame.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE);
        _frame.setMinimumSize(new Dimension(600, 400));
        // Starts maximized; the minimum size applies once the user restores and shrinks the
        // window.
        _frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        try
        {
            // Any exception while loading the icon is only logged and the frame keeps its default
            // icon.
            URL iconURL = SupporterMain.class.getResource("/resources/integ.png");
            ImageIcon icon = new ImageIcon(iconURL);
            _frame.setIconImage(icon.getImage());
        }
        catch (Exception ex)
        {
            LOGGER.severe(ExceptionUtils.getStackTrace(ex));
        }
                
        // Add content to the menu.
        final SupporterMain supporterMain = new SupporterMain();
        _frame.add( supporterMain, BorderLayout.CENTER );
        _frame.addWindowListener(new WindowAdapter() {
          @Override
          public void windowClosing(WindowEvent e)
          {
              supporterMain.tryExit();
          }
        });
        // Display the window.
        _frame.setVisible(true);
        
        LOGGER.info( AssemblyInfo.getName() + " v" + AssemblyInfo.getVersion() + " started" );
    }
    
    // Beacon Menu:
    private BeaconMenu _beaconMenu;
    
    // Snapshot Menu:
    private SnapshotMenu _snapshotMenu;
    
    /**
     * Create menu bar and tabbed pane
     */
    public SupporterMain()
    {
        super( new BorderLayout() );
        
        // Save main menu object
        INSTANCE = this;

        // The tray icon is optional: without a tray, or if creating or adding it throws, the
        // program runs on and the exception is logged.
        if (SystemTray.isSupported())
        {
            try
            {
                final SystemTray tray = SystemTray.getSystemTray();
                final Image image = Toolkit.getDefaultToolkit().createImage(SupporterMain.class.getResource("/resources/integ.png"));
                _trayIcon = new TrayIcon(image, "JNIOR Supporter");
                _trayIcon.setImageAutoSize(true);
                tray.add(_trayIcon);
            }
            catch (Exception ex)
            {
                Logger.getLogger( SupporterMain.class.getName() ).log( Level.SEVERE, null, ex );
            }
        }
                
        // Load the backup service configuration, which the Backup menu reads:
        BackupServicesConfig.init();
        
        // Add menu bar:
        addMenu();
        
        // Add the tabbed panes:
        addTabbedPane();
        
        // Add the status bar at the bottom of supporter window:
        StatusBar.addStatusBar( this );
        
        // Load the JNIORs configuration:
        JniorsConfig.init();
        
        // Start Open Beacon & Snapshot Routines:
        // ==================================================
        System.out.println( "Start GUI" );
                
        // Init Beacon, add Snapshot tab and Backup Service Engine listeners
        Beacon.getInstance().addListener( SNAPSHOT_TAB );
        // Listeners are registered before the beacon is started so the snapshot tab and the backup
        // engine see its first results.
        Beacon.getInstance().addListener( BackupServiceEngine.getInstance() );
                
        // Start Beacon
        Beacon.getInstance().start();
    }
    
    /**
     * Plays a sound resource without waiting: the resource is copied to a temp file, loaded whole
     * into a Clip and started, the file is deleted right after loading, and the clip closes itself
     * when playback stops. Any failure, such as a missing resource or no available audio line, is
     * printed and nothing plays.
     */
    public void playSound(String soundFileName)
    {
        try
        {
            // Convert resource to File
            String tempFile = String.format("%s/%d_%s", getTempDirectory(), System.currentTimeMillis(), soundFileName);
            final File audioFile = new File(tempFile);
            ResourceUtils.extractResource("/resources/" + soundFileName, audioFile);
                        
            // Create an audiostream from the file. The opened clip holds the whole sound, so the
            // stream and the file are released here, also when no clip line can be had.
            try (AudioInputStream audioStream = AudioSystem.getAudioInputStream(audioFile))
            {
                // Get a sound clip resource. 
                AudioFormat audioFormat = audioStream.getFormat();
                DataLine.Info infoDataLine = new DataLine.Info(Clip.class, audioFormat);
                final Clip clip = (Clip) AudioSystem.getLine(infoDataLine);
                // The line is released once the sound has played.
                clip.addLineListener(new LineListener()
                {
                    @Override
                    public void update(LineEvent event)
                    {
                        // STOP arrives when playback ends or the clip is stopped; closing then
                        // releases the audio line.
                        if (LineEvent.Type.STOP == event.getType())
                        {
                            clip.close();
                        }
                    }
                });
                // open reads the whole stream into memory, which is why the file can be deleted in
                // the finally block while the clip is still playing.
                clip.open(audioStream);
                // start returns without waiting for playback to finish.
                clip.start();
            }
            finally
            {
                audioFile.delete();
            }
        } 
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Shows a tray balloon; without a tray icon the message is dropped.
     */
    public void displayMessage(String caption, String text, TrayIcon.MessageType messageType)
    {
        if (null != this._trayIcon)
            this._trayIcon.displayMessage(caption, text, messageType);
    }
    
    // Add the MenuBar with its menus to the layout (NORTH)
    private void addMenu()
    {
        // Menus appear left to right in the order they are added: File, Beacon, Snapshot, Update,
        // Backup, Device, Macro, Tools, Help.
        JMenuBar menuBar = new JMenuBar();
        // The bar is placed NORTH inside this panel rather than set as the frame's JMenuBar.
        this.add( menuBar, BorderLayout.NORTH );
        this.addFileMenu( menuBar );
        
        // Beacon menu:
        _beaconMenu = new BeaconMenu( menuBar, BEACON_TAB );
        
        // Snapshot menu:
        _snapshotMenu = new SnapshotMenu( menuBar );
        
        // Init Update Menu:
        _updateMenu = new UpdateMenu( menuBar );
        
        // Backup menu:
        new BackupMenu( menuBar ).createMenu();
        
        // Device File Menu:
        _deviceFileMenu = new DeviceFileMenu( menuBar );
        // The Device and Macro menus are built hidden and kept in fields, so their visibility can
        // be switched later.
        _deviceFileMenu.setVisible( false );
        
        // Macro File Menu:
        _macroFileMenu = new MacroFileMenu( menuBar );
        _macroFileMenu.setVisible( false );
        
        menuBar.add( new ToolsMenu() );
                
        // Help is added last; building it also redirects the console streams and starts the first
        // NTP query.
        this.addHelpMenu( menuBar );
    }
    
    private void addFileMenu(JMenuBar menuBar)
    {
        FileMenu fileMenu = new FileMenu(menuBar);
        // FileMenu reports choices as action commands; only OpenUpdateProject and Exit are
        // handled, matched ignoring case, and any other command is ignored.
        fileMenu.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if ("OpenUpdateProject".equalsIgnoreCase(e.getActionCommand()))
                {
                    SupporterMain.openUpdateProject();
                }
                else if ("Exit".equalsIgnoreCase(e.getActionCommand()))
                {
                    SupporterMain.this.tryExit();
                }
            }
        });
    }
    
    /**
     * Exits at once when nothing is in progress, because canExit starts at YES_OPTION, the value
     * showConfirmDialog returns for Yes. No or closing the dialog keeps the program running.
     */
    public void tryExit()
    {
        try
        {
            int canExit = JOptionPane.YES_OPTION;
            final int snapshotsInProgressCount = SnapshotInProgressCollection.getInProgressCount();
            // The wording follows the count, e.g. 1 gives "is 1 Snapshot" and 3 gives "are 3
            // Snapshots", to fit "There ... in progress".
            final String snapshotsInProgressString = (1 == snapshotsInProgressCount) ? "is 1 Snapshot" : String.format("are %d Snapshots", snapshotsInProgressCount);
            final int updatesInProgressCount = UpdateInProgressCollection.getInProgressCount();
            if ((0 < snapshotsInProgressCount) && (0 < updatesInProgressCount))
            {
                // In the combined message the verb comes from the snapshot part, so this string
                // has none: 2 snapshots and 1 update read "There are 2 Snapshots and 1 Update in
                // progress".
                final String updatesInProgressString = (1 == updatesInProgressCount) ? "1 Update" : String.format("%d Updates", updatesInProgressCount);
                canExit = JOptionPane.showConfirmDialog(_frame,
                        String.format("There %s and %s in progress.  Do you want to abort them and exit?", snapshotsInProgressString, updatesInProgressString),
                        "Snapshots and Updates in progress",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
            }
            else if (0 < snapshotsInProgressCount)
            {
                canExit = JOptionPane.showConfirmDialog(_frame,
                        String.format("There %s in progress.  Do you want to abort them and exit?", snapshotsInProgressString),
                        "Snapshots in progress",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
            }
            else if (0 < updatesInProgressCount)
            {
                final String updatesInProgressString = (1 == updatesInProgressCount) ? "is 1 Update" : String.format("are %d Updates", updatesInProgressCount);
                canExit = JOptionPane.showConfirmDialog(_frame,
                        String.format("There %s in progress.  Do you want to abort them and exit?", updatesInProgressString),
                        "Updates in progress",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
            }
            // System.exit ends the JVM without waiting for running snapshots or updates.
            if (JOptionPane.YES_OPTION == canExit)
                System.exit( 0 );
        }
        catch ( Exception ex )
        {
            // On any exception the stack trace is logged and shown, and the program exits with
            // status -1 whatever the counts were.
            final String stackTrace = ExceptionUtils.getStackTrace( ex );
            LOGGER.severe( stackTrace );
            JOptionPane.showMessageDialog( this, stackTrace, "Error trying to exit", JOptionPane.ERROR_MESSAGE );
            System.exit( -1 );
        }
    }
    
    // Device File Menu:
    private DeviceFileMenu _deviceFileMenu;
    
    // Macro File Menu:
    private MacroFileMenu _macroFileMenu;
    
    // Help Menu interfaces:
    private final JMenuItem _ntpTimeMenuItem = new JMenuItem( "NTP Sync: " );
    /**
     * Placeholder texts; getNetworkTime rewrites all three once a time is received, and clicking
     * the first item queries again.
     */
    private final JMenuItem _ntpOffsetMenuItem = new JMenuItem( "NTP Offset: ms" );
    private final JMenuItem _ntpElapsedTimeMenuItem = new JMenuItem( "NTP elapsed time:" );

    // Console dialog:
    private final ConsoleDialog _consoleDialog = new ConsoleDialog();
    
    // Update Menu:
    private UpdateMenu _updateMenu;
    /**
     * One shared placeholder tab: its presence in the pane is checked by identity, and selecting
     * it opens the file chooser.
     */
    private static BlankUpdateTab BLANK_UPDATE_TAB = new BlankUpdateTab();

    /**
     * Lets the user pick an update project file, with a .zip filter offered while any file stays
     * allowed, loads it into a new UpdateTab appended at the end of the pane, selects it, then
     * removes the Open Update placeholder. Needs createAndShowGUI to have run, since the chooser's
     * parent is the frame's root pane. An IOException while loading is only logged to the global
     * logger; cancelling changes nothing.
     */
    public static void openUpdateProject()
    {
        final JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(UpdateTab.UPDATE_PROJECTS_FOLDER));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.addChoosableFileFilter(new FileNameExtensionFilter("JNIOR Update Project", "zip"));
        fc.setAcceptAllFileFilterUsed(true);
        int result = fc.showOpenDialog(_frame.getRootPane());
        if (result == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                final File selectedFile = fc.getSelectedFile();
                final UpdateProjectFile updateProjectFile = new UpdateProjectFile(selectedFile);
                updateProjectFile.load();
                final JTabbedPane tabbedPane = SupporterMain.getTabPane();
                final UpdateTab updateTab = new UpdateTab(updateProjectFile);
                final String tabTitle = String.format("Update - %s", updateProjectFile.getTitle());
                final int tabCount = tabbedPane.getTabCount();
                // Inserting at the current count appends, e.g. with 4 tabs the new one goes to
                // index 4, which is then selected.
                tabbedPane.insertTab(tabTitle, null, updateTab, tabTitle, tabCount);
                tabbedPane.setSelectedIndex(tabCount);
                
                if (-1 != tabbedPane.indexOfComponent(BLANK_UPDATE_TAB))
                {
                    tabbedPane.remove(BLANK_UPDATE_TAB);
                }
            }
            catch (IOException ex)
            {
                String stacktrace = ExceptionUtils.getStackTrace(ex);
                Logger.getGlobal().severe(stacktrace);
            }
        }
    }
    
    /**
     * Restores the Open Update placeholder once no update tab remains. Tabs are found by title:
     * any title starting with "Update" counts, which matches the "Update - " titles from
     * openUpdateProject but not "Open Update", and a tab retitled through setTabTitle is judged by
     * its new title. The placeholder is appended only when absent, so repeated calls add no
     * duplicate.
     */
    public void updateClosed()
    {
        boolean isUpdateOpen = false;
        for (int i = 0; i < _tabbedPane.getTabCount(); i++)
        {
            final String tabTitle = _tabbedPane.getTitleAt(i);
            if (tabTitle.startsWith("Update"))
            {
                isUpdateOpen = true;
                break;
            }
            
        }
        
        if (!isUpdateOpen && (-1 == _tabbedPane.indexOfComponent(BLANK_UPDATE_TAB)))
        {
            addBlankUpdateTab();
        }
    }
    
    // Construct Help Menu & interfaces:
    private void addHelpMenu( JMenuBar menuBar )
    {
        // "Help" menu
        JMenu menuHelp = new JMenu( "Help" );
        menuBar.add( menuHelp );
        
        final JMenuItem menuHelpConsoleWindow = new JMenuItem( "Console Window" );
        menuHelpConsoleWindow.addActionListener( new java.awt.event.ActionListener () {
            @Override
            public void actionPerformed ( java.awt.event.ActionEvent e ) {
                _consoleDialog.open();
            }
        });
        menuHelp.add( menuHelpConsoleWindow );
        // The console window shows what the program prints to its console:
        System.setOut( _consoleDialog.tee( System.out ) );
        // From here on System.out and System.err are the streams returned by tee around the former
        // ones, so output printed earlier, such as the static block's, does not pass through the
        // dialog.
        System.setErr( _consoleDialog.tee( System.err ) );
        
        // NTP Sync menu item
        _ntpTimeMenuItem.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                getNetworkTime();
            }
        } );
        menuHelp.add( _ntpTimeMenuItem );

        // NTP Offset menu item
        menuHelp.add( _ntpOffsetMenuItem );

        // NTP elapsed time menu item
        menuHelp.add( _ntpElapsedTimeMenuItem );

        // Get NTP time
        getNetworkTime();
    }
    
    /**
     * Queries the time on a new thread so the network wait does not block the event thread, then
     * sets the three NTP items on the event thread. When the query yields null the items keep
     * their previous text. Each call starts its own thread, so repeated clicks can run queries
     * side by side.
     */
    private void getNetworkTime()
    {
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                final Date networkTime = NTPClient.getNetworkTime( true );
                System.out.println( "networkTime: " + networkTime );
                if ( null != networkTime )
                {
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            _ntpTimeMenuItem.setText( "NTP Sync: " + networkTime.toString() );
                            _ntpOffsetMenuItem.setText( "NTP Offset: " + NTPClient.getOffset() + "ms" );
                            _ntpElapsedTimeMenuItem.setText( "NTP elapsed time: " + NTPClient.getElapsedTime() + "s" );
                        }
                    } );
                }
            }
        } ).start();
    }
    
    // Tabbed pane below the menu bar in main window layout
    private final JTabbedPane _tabbedPane = new JTabbedPane();
    
    // Add the tabbed pane (for Beacon & Snapshot) to the CENTER of main window:
    private void addTabbedPane()
    {
        this.add( _tabbedPane, BorderLayout.CENTER );
        
        // Attached before any tab exists, so it also sees the selection of the first tab added,
        // Beacon, which matches neither branch.
        _tabbedPane.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                Component selectedComponent = _tabbedPane.getSelectedComponent();
                // Checked by identity: selecting the placeholder opens the chooser at once, and
                // selecting the Snapshot tab calls shouldShowSnapshotNeededNotification on it.
                if (selectedComponent == BLANK_UPDATE_TAB)
                {
                    SupporterMain.openUpdateProject();
                }
                else if (selectedComponent == SNAPSHOT_TAB)
                {
                    SNAPSHOT_TAB.shouldShowSnapshotNeededNotification();
                }
            }
        });
        
        // Add the Beacon Tab
        addBeaconTab();
        // Add the Snapshot Tab
        addSnapshotTab();
        // Add the Backup Tab
        _tabbedPane.addTab( "Backup", null, new BackupTab(), "Backup" );
        
        // Resulting order is Beacon 0, Snapshot 1, Backup 2, Open Update 3; the mnemonics set in
        // addBeaconTab and addSnapshotTab rely on the first two indices.
        addBlankUpdateTab();
    }
    
    private void addBlankUpdateTab()
    {
        // Appended at the end, so when updateClosed re-adds it, it sits after every other tab.
        _tabbedPane.addTab("Open Update", null, BLANK_UPDATE_TAB, "When clicked, you will be prompted to open an Update Project");
    }
    
    public static SupporterMain getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * The other version's main window. Nothing creates one in this version, so this stays null and
     * callers get a dialog parent of null.
     */
    public static MainFrame getMainFrame()
    {
        return _mainFrame;
    }
    
    /**
     * The running window, made in createAndShowGUI.
     */
    public static JFrame getFrame()
    {
        return _frame;
    }
    
    /**
     * A handy function to get the tab pane of the supporter
     * @return A tab pane of the supporter.
     */
    public static JTabbedPane getTabPane()
    {
        // Throws NullPointerException if no SupporterMain has been built yet.
        return INSTANCE._tabbedPane;
    }
    
    // Add the Beacon Tab to the tab pane
    private void addBeaconTab()
    {
        _tabbedPane.addTab( "Beacon", null, BEACON_TAB, "Beacon Tab" );
        // Index 0 is right only because Beacon is the first tab added; its mnemonic key is 1.
        _tabbedPane.setMnemonicAt( 0, KeyEvent.VK_1 );
    }
    
    // Add the Snapshot Tab to the tab pane
    private void addSnapshotTab()
    {
        _tabbedPane.addTab( "Snapshot", null, SNAPSHOT_TAB, "Snapshot" );
        // Index 1 is right only while Snapshot is the second tab added; its mnemonic key is 2.
        _tabbedPane.setMnemonicAt( 1, KeyEvent.VK_2 );
    }
    
    /**
     * Change the title of a tab given its content component
     * @param component the tab's content component
     * @param newTitle the new title
     */
    public static void setTabTitle ( JComponent component , String newTitle )
    {
        JTabbedPane tabPane = INSTANCE._tabbedPane;
        // indexOfComponent compares by identity and returns -1 for a component not in the pane, in
        // which case nothing changes.
        int componentIndex = tabPane.indexOfComponent(component);
        if (-1 != componentIndex)
        {
            tabPane.setTitleAt(componentIndex, newTitle);
        }
    }
    
    /**
     * Change the background of a tab given its content component
     * @param component the tab's content component
     * @param color the new background color
     */
    public static void setTabBackground( JComponent component , Color color )
    {
        JTabbedPane tabPane = INSTANCE._tabbedPane;
        // Same lookup as setTabTitle; an unknown component leaves every tab unchanged.
        int componentIndex = tabPane.indexOfComponent(component);
        if (-1 != componentIndex)
        {
            tabPane.setBackgroundAt(componentIndex, color );
        }
    }
      
    /**
     * Show an error dialog box
     * @param errorMessage the error message
     */
    public static void showError ( String errorMessage )
    {
        showError( errorMessage , "Error!" );
    }
    
    /**
     * Show an error dialog box
     * @param exceptionError exception object from catch
     */
    public static void showError(Exception exceptionError)
    {
        // Joins the exception message, which prints as "null" when absent, with every stack frame
        // in one bracketed, comma-separated line; the title is the class name, e.g.
        // java.io.IOException.
        String errorMessage = "Message: " + exceptionError.getMessage() + "\nStackTrace: " + Arrays.toString(exceptionError.getStackTrace());
        String title = exceptionError.getClass().getName();
        showError(errorMessage, title);
    }
    /**
     * Show an error dialog box
     * @param errorMessage the error message
     * @param title the error title
     */
    public static void showError ( String errorMessage , String title )
    {
        // A null parent centers the dialog on the screen rather than on the frame.
        JOptionPane.showMessageDialog(null, errorMessage, title, JOptionPane.ERROR_MESSAGE);
    }  
    
    public static File getTempDirectory()
    {
        File tempDirectory = new File(SupporterMain.TEMP_DIRECTORY);
        // Recreates the folder if it was removed while running; mkdir makes only this last level,
        // so it relies on SUPPORTER_DIRECTORY existing.
        if (!tempDirectory.exists())
        {
            tempDirectory.mkdir();
        }
        return tempDirectory;
    }
}
