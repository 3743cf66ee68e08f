/*
 * Runs a single background thread that backs up series 4 units found by the beacon, one at a time,
 * each time a unit's scheduled time comes due. Discovery arrives through unitUpdated, is filtered
 * against the exclude lists, and joins a shared list through addJnior, which also starts the
 * thread. On each pass the loop sorts that list by next backup time, runs the earliest unit if it
 * is due, stores the time in the config, and then sleeps until the next known due time. addJnior
 * and configChanged cut the sleep short through WAIT_LOCK, and backupJniorNow does so by
 * interrupting the thread. Listeners get start and end events around each backup.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.beacon.BeaconListener;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.RollingLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.logging.Handler;
import java.util.logging.Logger;

public class BackupServiceEngine implements Runnable, BeaconListener
{
    private static final Logger LOGGER = RollingLog.getLogger(BackupServiceEngine.class.getSimpleName());
    /**
     * Static list shared by the engine and the discovery threads, and used as its own lock.
     * Entries are unique by IP address.
     */
    private static final ArrayList<JniorBackup> JNIOR_BACKUP_SERVICES_COLLECTION = new ArrayList<>();
    private static final BackupServiceEngine INSTANCE = new BackupServiceEngine();
    /**
     * Monitor the engine waits on between passes. A notifyAll here ends the wait early.
     */
    private final Object WAIT_LOCK = new Object();
    private Thread _thread = null;
    /**
     * Set just before backupJniorNow interrupts the thread, so that expected interrupt is not
     * logged as an error. It is cleared at the top of each loop pass.
     */
    private boolean _userRequestedInterrupt = false;
    /**
     * Non-null only while a unit's backup is running. Listeners read it through
     * getCurrentJniorBackup in their start callback.
     */
    private JniorBackup _currentJniorBackup;
    /**
     * Earliest known pending unit. The loop uses it to work out how long to sleep.
     */
    private JniorBackup _nextJniorBackup;
    private final ArrayList<BackupServiceListener> _listeners = new ArrayList<>();

    public static BackupServiceEngine getInstance()
    {
        return INSTANCE;
    }

    public static void addHandler(Handler handler)
    {
        LOGGER.addHandler(handler);
    }

    public static void addListener(BackupServiceListener listener)
    {
        INSTANCE._listeners.add(listener);
    }

    public static void addJnior(JniorInfo jniorInfo)
    {
        synchronized (JNIOR_BACKUP_SERVICES_COLLECTION)
        {
            // In case the engine was never started, start it.
            INSTANCE.start();

            // We want to make sure this thing has not already been added.
            String ipAddress = jniorInfo.IpAddress;
            boolean backupServiceFound = false;
            for (JniorBackup jniorBackup : JNIOR_BACKUP_SERVICES_COLLECTION)
            {
                if (ipAddress.equals(jniorBackup.getHost()))
                {
                    backupServiceFound = true;
                }
            }

            if (!backupServiceFound)
            {
                JniorBackup jniorBackup = new JniorBackup(jniorInfo);
                long lastBackupTime = BackupServicesConfig.getLastBackupTimeForJnior(jniorInfo.SerialNumber);
                long nextBackupTime = 0;
                // A last time of 0 means the unit was never backed up, so next stays 0 and it is
                // due on the first pass.
                if (0 != lastBackupTime)
                {
                    double intervalInHours = BackupServicesConfig.getBackupIntervalInHours();
                    // For example, with a last time of 1,000,000 ms and a 12-hour interval, next =
                    // 1,000,000 + 43,200,000 = 44,200,000 ms.
                    nextBackupTime = (long) (lastBackupTime + (3600000 * intervalInHours));
                }
                jniorBackup.setNextBackupTime(nextBackupTime);
                // The new entry is only put in the list after its schedule is set, so the loop
                // never sees it half set up.
                jniorBackup.setRecursive();
                JNIOR_BACKUP_SERVICES_COLLECTION.add(jniorBackup);

                synchronized (INSTANCE.WAIT_LOCK)
                {
                    // Wakes the loop so a unit that is due now is not left waiting behind a long
                    // sleep.
                    INSTANCE.WAIT_LOCK.notifyAll();
                }
            }
        }
    }

    public static void backupJniorNow(JniorInfo jniorInfo)
    {
        JniorBackup jniorBackup = findJniorBackupFor(jniorInfo);

        if (null == jniorBackup)
        {
            // addJnior dedupes by IP, so the lookup that follows finds the entry just added or an
            // existing one.
            addJnior(jniorInfo);
            jniorBackup = findJniorBackupFor(jniorInfo);
        }

        // Making the unit due now sorts it first among overdue units only if their times are
        // later; units due earlier still go first.
        jniorBackup.setNextBackupTime(System.currentTimeMillis());

        LOGGER.info("interrupting the service engine to process " + jniorBackup.getHost());
        INSTANCE._userRequestedInterrupt = true;
        // Ends a Thread.sleep or WAIT_LOCK.wait in run(); the catch there sees the flag and skips
        // the stack trace.
        INSTANCE._thread.interrupt();
    }

    private static JniorBackup findJniorBackupFor(JniorInfo jniorInfo)
    {
        JniorBackup jniorBackup = null;
        synchronized (JNIOR_BACKUP_SERVICES_COLLECTION)
        {
            for (JniorBackup currJniorBackup : JNIOR_BACKUP_SERVICES_COLLECTION)
            {
                if (jniorInfo.IpAddress.equals(currJniorBackup.getHost()))
                {
                    jniorBackup = currJniorBackup;
                    break;
                }
            }
        }

        return jniorBackup;
    }

    public static void configChanged()
    {
        synchronized (INSTANCE.WAIT_LOCK)
        {
            INSTANCE.WAIT_LOCK.notifyAll();
        }
    }

    private BackupServiceEngine()
    {
    }

    public JniorBackup getCurrentJniorBackup()
    {
        return _currentJniorBackup;
    }

    @Override
    public void unitUpdated(final JniorInfo jniorInfo)
    {
        // Filtering and adding happen on a new thread for each update. The exclude getters may
        // write the config file, and that happens there rather than on the caller's thread.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int series = jniorInfo.getSeries();
                if (4 == series)
                {
                    // only series 4 units
                    String[] excludedIpAddresses = BackupServicesConfig.getExcludesIpAddressArray();
                    for (int i = 0; i < excludedIpAddresses.length; i++)
                    {
                        String excludedIpAddress = excludedIpAddresses[i];
                        // Exclusion is an exact string match on the IP address; hostnames are
                        // checked the same way below.
                        if (jniorInfo.IpAddress.equals(excludedIpAddress))
                        {
                            LOGGER.info(String.format("excluding %s becuase the ip address is in the excluded ip list", jniorInfo.IpAddress));
                            return;
                        }
                    }

                    String[] excludedHostnames = BackupServicesConfig.getExcludesHostnameArray();
                    for (int i = 0; i < excludedHostnames.length; i++)
                    {
                        String excludedHostname = excludedHostnames[i];
                        if (jniorInfo.Hostname.equals(excludedHostname))
                        {
                            LOGGER.info(String.format("excluding %s becuase the hostname is in the excluded hostname list", jniorInfo.Hostname));
                            return;
                        }
                    }

                    BackupServiceEngine.addJnior(jniorInfo);
                }
            }
        });
        thread.setName(this.getClass().getName());
        thread.start();
    }

    /**
     * Starts the backup service in its own thread.
     */
    public void start()
    {
        // Synchronized so two concurrent first calls cannot both create a thread.
        synchronized (this)
        {
            if (null == _thread)
            {
                _thread = new Thread(this);
                _thread.setName(this.getClass().getName());
                _thread.start();
            }
        }
    }

    @Override
    public void run()
    {
        // Even when disabled the loop still runs and simply skips backups each pass, so enabling
        // later needs no restart.
        if (!BackupServicesConfig.isEnabled())
        {
            LOGGER.info("Backup Service Engine is not enabled");
        }

        // Wait a few seconds before starting.
        try
        {
            // An interrupt during this delay is logged and the loop starts at once.
            Thread.sleep(5000);
        }
        catch (InterruptedException ex)
        {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            LOGGER.severe(stacktrace);
        }

        LOGGER.info("--- Start Backup Service Engine ---");

        while (true)
        {
            _userRequestedInterrupt = false;

            if (BackupServicesConfig.isEnabled())
            {
                performBackupServices();
            }

            try
            {
                // Sleeps only until the earliest known unit is due. The wait is on WAIT_LOCK so
                // addJnior and configChanged can end it early. With no known unit, or one already
                // due, it polls every second.
                if (null != _nextJniorBackup && System.currentTimeMillis() < _nextJniorBackup.getNextBackupTime())
                {
                    long sleepDuration = _nextJniorBackup.getNextBackupTime() - System.currentTimeMillis();
                    System.out.println("BackupService is sleeping for " + sleepDuration / 1000.0 + " seconds");

                    synchronized (INSTANCE.WAIT_LOCK)
                    {
                        INSTANCE.WAIT_LOCK.wait(sleepDuration);
                    }
                }
                else
                {
                    Thread.sleep(1000);
                }
            }
            catch (InterruptedException ex)
            {
                // The interrupt flag is cleared by the catch, so the loop carries on either way;
                // only unrequested interrupts are logged.
                if (!_userRequestedInterrupt)
                {
                    String stacktrace = ExceptionUtils.getStackTrace(ex);
                    LOGGER.severe(stacktrace);
                }
            }
            catch (Exception ex)
            {
                String stacktrace = ExceptionUtils.getStackTrace(ex);
                LOGGER.severe(stacktrace);
            }
        }
    }

    private void performBackupServices()
    {
        long now = System.currentTimeMillis();

        synchronized (JNIOR_BACKUP_SERVICES_COLLECTION)
        {
            // Only sort the list so that the next Jnior to backup is at the front of the list.
            JNIOR_BACKUP_SERVICES_COLLECTION.sort(new Comparator<JniorBackup>()
            {
                @Override
                public int compare(JniorBackup jb1, JniorBackup jb2)
                {
                    // Compares with < and > instead of subtracting, so widely separated times
                    // cannot overflow an int result. A sort is ascending, so index 0 holds the
                    // earliest time.
                    if (jb1.getNextBackupTime() < jb2.getNextBackupTime())
                    {
                        return -1;
                    }
                    else if (jb1.getNextBackupTime() > jb2.getNextBackupTime())
                    {
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });

            LOGGER.info("");

            int pendingJniorCount = 0;
            for (JniorBackup jniorBackup : JNIOR_BACKUP_SERVICES_COLLECTION)
            {
                // Counts every unit at or past its time, for the log only; just the first one is
                // backed up this pass.
                if (System.currentTimeMillis() >= jniorBackup.getNextBackupTime())
                {
                    LOGGER.info(String.format("%s should have been backed up at %s", jniorBackup.getHost(), new Date(jniorBackup.getNextBackupTime())));
                    pendingJniorCount++;
                }
            }

            LOGGER.info(String.format("%d JNIORs waiting to be backed up", pendingJniorCount));
            LOGGER.info("");
        }

        // Make sure there is something to do.
        if (0 != JNIOR_BACKUP_SERVICES_COLLECTION.size())
        {
            JniorBackup jniorBackup = JNIOR_BACKUP_SERVICES_COLLECTION.get(0);
            long nextBackupTime = jniorBackup.getNextBackupTime();

            // Remember what the next thing to do is.
            if (null == _nextJniorBackup || _nextJniorBackup.getNextBackupTime() > nextBackupTime)
            {
                _nextJniorBackup = jniorBackup;
            }

            // Now perform the backup.
            if (now >= nextBackupTime)
            {
                try
                {
                    // Cleared before the run so that, after a success, the next pass picks up the
                    // new head of the list.
                    _nextJniorBackup = null;
                    _currentJniorBackup = jniorBackup;

                    // Notify the world that we are starting a backup.
                    for (BackupServiceListener listener : _listeners)
                    {
                        listener.jniorBackupStarted(new EventObject(this));
                    }

                    // Let's do a backup on the first Jnior in the collection.
                    jniorBackup.run();
                    _currentJniorBackup = null;

                    // Notify the world that we are done with the backup.
                    for (BackupServiceListener listener : _listeners)
                    {
                        listener.jniorBackupEnded(new EventObject(this));
                    }

                    // Now, set the next backup time and update the configuration.
                    int serialNumber = jniorBackup.getSerialNumber();
                    double intervalInHours = BackupServicesConfig.getBackupIntervalInHours();
                    // Measured from now, taken before the backup started. With 12 hours that is
                    // now + 43,200,000 ms, whatever the run time was.
                    nextBackupTime = (long) (now + (3600000 * intervalInHours));
                    jniorBackup.setNextBackupTime(nextBackupTime);
                    BackupServicesConfig.setLastBackupTimeForJnior(serialNumber, now);
                }
                catch (Exception ex)
                {
                    // If the backup throws, it stays due and is tried again on a later pass, after
                    // the units that are already due.
                    if (null != _currentJniorBackup)
                    {
                        _currentJniorBackup = null;
                        for (BackupServiceListener listener : _listeners)
                        {
                            listener.jniorBackupEnded(new EventObject(this));
                        }
                    }
                    // A unit already given its new time, where the failure came after
                    // setNextBackupTime, keeps that schedule.
                    if (now >= jniorBackup.getNextBackupTime())
                    {
                        jniorBackup.setNextBackupTime(System.currentTimeMillis());
                    }
                    String stacktrace = ExceptionUtils.getStackTrace(ex);
                    LOGGER.severe(stacktrace);
                }
            }
        }
    }
}
