/*
 * Shows one unit's free memory and CPU usage as two stacked graphs, kept current by polling
 * through the beacon. The constructor registers the pane as a beacon listener and sends the first
 * GetMemoryInfo request on a background thread. Each reply for the matching serial number adds one
 * point to each graph and schedules the next request one second later, so polling continues as
 * long as replies keep arriving. The serial number and IP address used by each request are
 * whatever the setters last stored.
 */
package com.lanlarex.supporter.beacon;

import com.lanlarex.janoslib.net.beacon.Beacon;
import com.lanlarex.janoslib.net.beacon.BeaconListener;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.net.beacon.commands.GetMemoryInfo;
import com.lanlarex.supporter.beacon.dialogs.Graph;

import java.awt.BorderLayout;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class MemoryPlotPane extends JPanel implements BeaconListener {

    private final Graph _memoryGraph = new Graph();
    private final Graph _cpuGraph = new Graph();
    private int _serialNumber;
    private String _ipAddress;

    /**
     * Idle and up time counters from the previous reply; CPU usage is computed from the change
     * since then, and the first reply measures from zero.
     */
    private long _lastIdleTime = 0;

    private long _lastUpTime = 0;

    /**
     * Lowest free memory seen so far, in bytes; it starts at the maximum so the first reply always
     * sets the graph's Y minimum.
     */
    private double _minimumTotalFree = Double.MAX_VALUE;

    private boolean _alive = true;

    public MemoryPlotPane() {
        initComponents();
        _cpuGraph.setColor("#fd6ab5");
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setTopComponent(_memoryGraph);
        splitPane.setBottomComponent(_cpuGraph);
        splitPane.setResizeWeight(0.5);
        splitPane.setDividerLocation(0.5);
        this.setLayout(new BorderLayout());
        this.add(splitPane, BorderLayout.CENTER);

        // Registers the pane so that unitUpdated receives the replies to its requests.
        Beacon.getInstance().addBeaconListener(this);
        // Sends the first request off the calling thread; every later request is sent from
        // unitUpdated.
        new Thread(() -> requestMemory()).start();
    }

    private long _lastTime = 0;

    private Thread _thread;

    @Override
    public void unitUpdated(JniorInfo source) {
        // Updates for any other serial number are ignored, and no further request is scheduled for
        // them.
        if (source.getSerialNumber() != _serialNumber) {
            return;
        }

        if (0 != _lastTime) {
            long elapsed = System.currentTimeMillis() - _lastTime;
            System.out.println("unit updated elapsed = " + elapsed);
        }

        int durationInMinutes = 15;
        _memoryGraph.setXDurationInMinutes(durationInMinutes);
        _memoryGraph.setXMax(source.MemoryTimestamp);
        // Y maximum is total memory in MiB, for example 67108864 bytes gives 64.0.
        _memoryGraph.setYMax((source.TotalMemory / 1024.0 / 1024.0));
        // Y minimum only ever moves down and is floored to a whole MiB, for example 5767168 bytes
        // free gives 5.5, which floors to 5.
        if (source.FreeMemory < _minimumTotalFree) {
            _minimumTotalFree = source.FreeMemory;
            _memoryGraph.setYMin(Math.floor(_minimumTotalFree / 1024.0 / 1024.0));
        }

        double freeMemMB = source.FreeMemory / 1024.0 / 1024.0;
        _memoryGraph.addDataPoint(source.MemoryTimestamp, freeMemMB);

        _cpuGraph.setXDurationInMinutes(durationInMinutes);
        _cpuGraph.setXMax(source.MemoryTimestamp);
        System.out.println(_serialNumber + " jniorInfo.MemoryTimestamp = " + source.MemoryTimestamp);

        double deltaIdleTime = source.IdleTime - _lastIdleTime;
        _lastIdleTime = source.IdleTime;

        double deltaUpTime = source.UpTime - _lastUpTime;
        _lastUpTime = source.UpTime;

        // Usage is the share of elapsed uptime not spent idle; for example, idle growing by 600
        // while uptime grows by 1000 gives 100 - 60 = 40 percent.
        double cpuUsage = 100.0 - ((deltaIdleTime / deltaUpTime) * 100);
        _cpuGraph.addDataPoint(source.MemoryTimestamp, cpuUsage);

        _memoryGraph.repaint();
        _cpuGraph.repaint();

        // The next poll waits one second after this reply; an interrupt skips that request.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
                requestMemory();
            } catch (InterruptedException ex) {
            }
        }).start();
    }

    public void setJniorSerialNumber(int serialNumber) {
        _serialNumber = serialNumber;
    }

    public void setIPAddress(String ipAddress) {
        _ipAddress = ipAddress;
    }

    private void requestMemory() {
        try {
            Beacon.getInstance().sendCommand(InetAddress.getByName(_ipAddress), new GetMemoryInfo(_serialNumber));
            // Send time is kept for the elapsed-time print in unitUpdated.
            _lastTime = System.currentTimeMillis();
        } catch (Exception ex) {
            Logger.getGlobal().log(Level.SEVERE, null, ex);
        }
    }

    public void start() {
        // Zero counts as an unset serial number.
        if (0 == _serialNumber) {
            throw new RuntimeException("Serial Number is required");
        }
    }

    public void stop() {
        _alive = false;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>

}
