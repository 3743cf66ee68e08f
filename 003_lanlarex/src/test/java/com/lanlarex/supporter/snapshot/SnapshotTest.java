package com.lanlarex.supporter.snapshot;

import static com.lanlarex.supporter.TestWindow.waitFor;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.JniorsConfig;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.TestWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipFile;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Snapshot jobs against the device stand-in: a series 4 unit at 10.77.0.2 and a series 3 unit at 10.77.0.3,
 * credentials jnior/jnior.
 */
class SnapshotTest {

    private static final int SERIES4 = 618120045;
    private static final int SERIES3 = 412170087;

    @Test
    void snapshotOfEachUnitZipsItsFilesAndCommandOutputsIntoTheLibrary() throws Exception {
        TestWindow.open();
        // the library tree's model changes on the event thread, where the tree reads it
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        waitFor(() -> find(JTree.class, null).getModel() instanceof SnapshotTreeModel);
        find(JTree.class, null).getModel().addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
            public void treeNodesInserted(TreeModelEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
            public void treeNodesRemoved(TreeModelEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
            public void treeStructureChanged(TreeModelEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
        });
        for (int serial : new int[] { SERIES4, SERIES3 }) {
            long start = System.currentTimeMillis();
            JniorInfo unit = unit(serial);
            JniorSnapshotTab tab = take(unit);
            waitFor(() -> tab.isComplete() && !SnapshotInProgressCollection.isJniorInProgress(unit));
            assertEquals(Color.decode("#c0ffc0"), background(tab));
            assertTrue(JniorsConfig.getLastSnapshotTime(serial) >= start);
            File zip = newest(serial + "_" + unit.Hostname + "@", start);
            try (ZipFile zipFile = new ZipFile(zip)) {
                assertTrue(text(zipFile, "flash/readme.txt").contains("Serial " + serial));
                assertTrue(text(zipFile, "_snapshot.log").contains("Serial Number: " + serial));
                assertEquals(SERIES4 == serial, null != zipFile.getEntry("temp/registry.ini"));
            }
            // the library tree groups the new zip by serial, hostname and date
            TreeModel tree = find(JTree.class, null).getModel();
            for (String group : new String[] { "By Serial", "By Hostname", "By Date" })
                waitFor(() -> contains(tree, tree.getRoot(), group, zip.getName()));
        }
        assertFalse(onEventThread.contains(false));
    }

    /** a second snapshot of a unit logs into its own tab, not into the first one's too */
    @Test
    void aSecondSnapshotOfAUnitLogsIntoItsOwnTab() throws Exception {
        TestWindow.open();
        JniorInfo unit = unit(SERIES3);
        JniorSnapshotTab first = take(unit);
        waitFor(() -> first.isComplete() && !SnapshotInProgressCollection.isJniorInProgress(unit));
        JniorSnapshotTab second = take(unit);
        waitFor(() -> second.isComplete() && !SnapshotInProgressCollection.isJniorInProgress(unit));
        String log = find(first, JTextPane.class, null).getText();
        assertEquals(1, log.split("Starting Snapshot for 10.77.0.3").length - 1, log);
    }

    @Test
    void abortStopsTheSnapshotAndTurnsTheTabYellow() throws Exception {
        TestWindow.open();
        long start = System.currentTimeMillis();
        JniorInfo unit = unit(SERIES4);
        JButton abort = find(JButton.class, "Abort");
        // the toolbar's Abort is clicked once the first command runs
        Logger logger = RollingLog.getLogger("Snapshot_" + unit.IpAddress);
        Handler clicker = new Handler() {
            public void publish(LogRecord record) {
                if ("date...".equals(record.getMessage()))
                    SwingUtilities.invokeLater(abort::doClick);
            }
            public void flush() { }
            public void close() { }
        };
        logger.addHandler(clicker);
        try {
            JniorSnapshotTab tab = take(unit);
            waitFor(() -> tab.isComplete() && !SnapshotInProgressCollection.isJniorInProgress(unit));
            assertTrue(tab.wasAborted());
            assertEquals(Color.decode("#ffffc0"), background(tab));
            assertNull(newestOrNull(SERIES4 + "_", start));
        } finally {
            logger.removeHandler(clicker);
        }
    }

    @Test
    void backupOnTheCommandLineLeavesAZip() throws Exception {
        long start = System.currentTimeMillis();
        backup("10.77.0.3");
        try (ZipFile zipFile = new ZipFile(newest(SERIES3 + "_", start))) {
            assertTrue(text(zipFile, "flash/readme.txt").contains("Serial " + SERIES3));
        }
    }

    @Test
    void aFailedLoginAsksForCredentialsOrLeavesNoZip() throws Exception {
        long start = System.currentTimeMillis();
        backup("10.77.0.3", "jnior", "wrong");
        assertNull(newestOrNull(SERIES3 + "_", start));

        // with a listener the snapshot asks for credentials once and goes on with them;
        // a wrong password typed there fails the snapshot with no second prompt
        for (String typed : new String[] { "jnior", "still wrong" }) {
            JniorInfo unit = unit(SERIES3);
            unit.Password = "wrong";
            List<String> events = new ArrayList<>();
            Snapshot snapshot = new Snapshot(unit);
            snapshot.setLogger(Logger.getGlobal());
            snapshot.setFolder(SupporterMain.TEMP_DIRECTORY + "login_" + start + typed);
            snapshot.setSnapshotListener(new SnapshotListener() {
                public void loginFailed() { events.add("login failed"); unit.Password = typed; }
                public void downloadFileAttempt(int index, int total, String file) { }
                public void downloadFileResult(int index, int total, String file, boolean result) { }
                public void snapshotResult(Snapshot s, SnapshotResult result) { events.add(result.toString()); }
            });
            snapshot.execute();
            boolean right = "jnior".equals(typed);
            assertEquals(List.of("login failed", right ? "Success" : "Failed"), events);
            assertEquals(right, null != snapshot.getZipFile() && snapshot.getZipFile().exists());
        }
    }

    /** java -jar JniorSupporter.jar -backup ...: no window, even when another test has opened one */
    private static void backup(String... args) {
        SupporterMain window = SupporterMain.INSTANCE;
        SupporterMain.INSTANCE = null;
        try {
            List<String> line = new ArrayList<>(List.of("-backup"));
            line.addAll(List.of(args));
            SupporterMain.main(line.toArray(new String[0]));
        } finally {
            SupporterMain.INSTANCE = window;
        }
    }

    private static JniorInfo unit(int serial) {
        JniorInfo unit = new JniorInfo(serial);
        unit.IpAddress = SERIES4 == serial ? "10.77.0.2" : "10.77.0.3";
        return unit;
    }

    /** Take Snapshot as the menu, the toolbar and the Beacon popup do it; the new tab is selected */
    private static JniorSnapshotTab take(JniorInfo unit) throws Exception {
        JniorSnapshotTab[] tab = new JniorSnapshotTab[1];
        SwingUtilities.invokeAndWait(() -> {
            SupporterMain.SNAPSHOT_TAB.startSnapshot(unit);
            tab[0] = SupporterMain.SNAPSHOT_TAB.getSelectedSnapshot();
        });
        return tab[0];
    }

    private static Color background(JniorSnapshotTab tab) {
        JTabbedPane tabs = (JTabbedPane) tab.getParent();
        return tabs.getBackgroundAt(tabs.indexOfComponent(tab));
    }

    /** the first component of the Snapshot tab of the given type (and text) */
    private static <T extends Component> T find(Class<T> type, String text) {
        return find(SupporterMain.SNAPSHOT_TAB, type, text);
    }

    private static <T extends Component> T find(Component root, Class<T> type, String text) {
        List<Component> todo = new ArrayList<>(List.of(root));
        while (!todo.isEmpty()) {
            Component c = todo.remove(0);
            if (type.isInstance(c) && (null == text || text.equals(((AbstractButton) c).getText())))
                return type.cast(c);
            if (c instanceof Container)
                todo.addAll(List.of(((Container) c).getComponents()));
        }
        return null;
    }

    private static boolean contains(TreeModel tree, Object node, String group, String leaf) {
        for (int i = 0; i < tree.getChildCount(node); i++) {
            Object child = tree.getChild(node, i);
            boolean inGroup = null == group || child.toString().startsWith(group);
            if (inGroup && (leaf.equals(child.toString()) || contains(tree, child, null, leaf)))
                return true;
        }
        return false;
    }

    private static String text(ZipFile zipFile, String entry) throws Exception {
        return new String(zipFile.getInputStream(zipFile.getEntry(entry)).readAllBytes());
    }

    private static File newest(String prefix, long since) {
        File zip = newestOrNull(prefix, since);
        assertNotNull(zip, "no zip " + prefix + "* in " + SupporterMain.SNAPSHOTS_FOLDER);
        return zip;
    }

    /** the newest zip of the Snapshots folder named prefix* and written since the given time */
    private static File newestOrNull(String prefix, long since) {
        File newest = null;
        for (File file : new File(SupporterMain.SNAPSHOTS_FOLDER).listFiles())
            if (file.getName().startsWith(prefix) && file.lastModified() >= since
                    && (null == newest || file.lastModified() > newest.lastModified()))
                newest = file;
        return newest;
    }
}
