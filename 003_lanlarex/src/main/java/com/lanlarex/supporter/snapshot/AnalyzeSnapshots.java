/*
 * Runs each snapshot file through SnapshotLogFile analysis on a one-thread executor, printing
 * per-file details and counting how often each support tool version and OS version appears. The
 * caller's list is emptied as files are queued. A CountDownLatch sized to that list holds the
 * calling thread until every queued task has finished, whether it succeeded or failed. After that
 * the two version tallies are printed and the executor is shut down. The record and total uptime
 * maxima live in static fields, so they persist across calls.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.janoslib.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AnalyzeSnapshots {

    private AnalyzeSnapshots() {
    }
    /**
     * Largest record uptime seen so far. It is static and never reset, so a later call to analyze
     * only reports values above an earlier call's maximum.
     */
    private static int MaxRecordUptime = 0;
    private static int MaxTotalUptime = 0;

    public static void analyze(final ArrayList<SnapshotFile> snapshotFiles) {
        // A pool of one thread runs the tasks one after another, in submission order.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

        final Hashtable<String, Integer> supportToolVersionsCountHash = new Hashtable<>();
        final Hashtable<String, Integer> osVersionsCountHash = new Hashtable<>();

        // Sized before the loop drains the list. With three files it starts at 3, and await
        // returns after the third countDown.
        final CountDownLatch countDownLatch = new CountDownLatch(snapshotFiles.size());

        // the given list is drained as each file is handed to the executor
        while (0 < snapshotFiles.size()) {
            final SnapshotFile snapshotFile = snapshotFiles.remove(0);

            // Prints how many files are still waiting, so three files print 2, 1 and then 0.
            System.out.println("snapshotFiles count = " + snapshotFiles.size());

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    SnapshotLogFile snapshotLogFile = new SnapshotLogFile(snapshotFile);
                    try {
                        snapshotLogFile.analyze();

                        // Holds the executor's monitor while the results are read and the tallies
                        // and maxima are updated, so only one task at a time touches them.
                        synchronized (executor) {
                            final String supportToolVersion = snapshotLogFile.getSupportToolVersion();
                            System.out.println("Support Tool Version = " + supportToolVersion);

                            if (null != supportToolVersion) {
                                int count;
                                synchronized (supportToolVersionsCountHash) {
                                    // The first sighting stores 0, so the increment below yields
                                    // 1. A repeated version adds one to its stored count.
                                    if (!supportToolVersionsCountHash.containsKey(supportToolVersion)) {
                                        supportToolVersionsCountHash.put(supportToolVersion, 0);
                                    }
                                    count = supportToolVersionsCountHash.get(supportToolVersion);
                                    supportToolVersionsCountHash.put(supportToolVersion, ++count);
                                }
                            }

                            System.out.println("SerialNumber = " + snapshotLogFile.getSerialNumber());
                            System.out.println("Series = " + snapshotLogFile.getSeries());
                            System.out.println("Model = " + snapshotLogFile.getModel());

                            final String osVersion = snapshotLogFile.getOsVersion();
                            System.out.println("osVersion = " + osVersion);
                            // The OS version is counted without a null check. A null key makes
                            // Hashtable throw NullPointerException, which lands in the catch below
                            // for this file.
                            synchronized (osVersionsCountHash) {
                                if (!osVersionsCountHash.containsKey(osVersion)) {
                                    osVersionsCountHash.put(osVersion, 0);
                                }
                                int count = osVersionsCountHash.get(osVersion);
                                osVersionsCountHash.put(osVersion, ++count);
                            }

                            final int recordUptime = snapshotLogFile.getRecordUptime();
                            // The comparison is strictly greater, so a tie with the current
                            // maximum prints nothing.
                            if (recordUptime > MaxRecordUptime) {
                                MaxRecordUptime = recordUptime;
                                System.out.println("new max record uptime in days = " + MaxRecordUptime);
                            }

                            final int totalUptime = snapshotLogFile.getTotalUptime();
                            if (totalUptime > MaxTotalUptime) {
                                MaxTotalUptime = totalUptime;
                                System.out.println("new max total uptime in days = " + MaxTotalUptime);
                            }

                            final ArrayList<String> applications = snapshotLogFile.getApplications();
                            for (final String application : applications) {
                                System.out.println("application = " + application);
                            }

                            final ArrayList<String> listeningPorts = snapshotLogFile.getListeningPorts();
                            for (final String listeningPort : listeningPorts) {
                                System.out.println("listeningPort = " + listeningPort);
                            }
                        }
                    }
                    catch (final Exception ex) {
                        // Dumps the path and whatever log content was read, so the failing file
                        // can be identified, then prints and logs the stack trace.
                        System.out.println("error with snapshotFile = " + snapshotFile.getFile().getPath());
                        System.out.println(snapshotLogFile.getSnapshotLogContent());

                        ex.printStackTrace();
                        SnapshotTab.LOGGER.severe(ExceptionUtils.getStackTrace(ex));
                    }
                    finally {
                        // Counted down in finally so that a failing file still releases the latch.
                        // Without this, await would block forever.
                        countDownLatch.countDown();
                    }
                }
            });
        }

        try {
            countDownLatch.await();
        }
        catch (final InterruptedException ex) {
            // If the thread is interrupted, the wait ends early and the tallies printed below may
            // not include every file.
            SnapshotTab.LOGGER.severe(ExceptionUtils.getStackTrace(ex));
        }

        System.out.println("Support Tool Versions:");
        for (Map.Entry<String, Integer> entry : supportToolVersionsCountHash.entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();

            System.out.println("   " + key + " = " + value);
        }

        System.out.println("JNIOR OS Versions:");
        for (Map.Entry<String, Integer> entry : osVersionsCountHash.entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();

            System.out.println("   " + key + " = " + value);
        }

        // Runs after the latch opens, so every submitted task has already finished. Without it,
        // the idle pool thread stays alive.
        executor.shutdown();
    }
}
