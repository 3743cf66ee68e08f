package com.lanlarex.supporter;

import com.lanlarex.janoslib.net.LoginFailedException;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.protocols.jmpprotocol.helpers.FileListing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for series-specific control connections. getFor picks the implementation.
 */
public abstract class JniorControlConnection
{

    public static JniorControlConnection getFor(JniorInfo targetJniorInfo, Logger logger)
    {
        JniorControlConnection jniorControlConnection = null;

        // Serial number 0 always selects series 4. Any series other than 3 or 4 returns null.
        if (4 == targetJniorInfo.getSeries() || 0 == targetJniorInfo.getSerialNumber())
        {
            jniorControlConnection = new JniorSeries4ControlConnection(targetJniorInfo, logger);
        }
        else if (3 == targetJniorInfo.getSeries())
        {
            jniorControlConnection = new JniorSeries3ControlConnection(targetJniorInfo, logger);
        }

        logger.info("control connection is open");

        return jniorControlConnection;
    }


    
    
    protected final JniorInfo _targetJniorInfo;

    public JniorInfo getJniorInfo()
    {
        return _targetJniorInfo;
    }//end getJniorInfo

    protected final JniorControlConnectionNotifier _connectionNotifier;
    
    public void addConnectionListener(JniorControlConnectionListener listener)
    {
        _connectionNotifier.addEventListener(listener);
    }
    
    protected final JniorControlConnectionAuthenticationNotifier _authenticationNotifier;
    
    public void addAuthenticationListener(JniorControlConnectionAuthenticationListener listener)
    {
        _authenticationNotifier.addEventListener(listener);
    }
    
    protected boolean _abort;
    protected JniorControlConnection _this;
    
    protected final Logger _logger; 
    
    /**
     * Does not connect; init() or connect() does that.
     */
    protected JniorControlConnection(JniorInfo targetJniorInfo, Logger logger) {
        _connectionNotifier = new JniorControlConnectionNotifier();
        _authenticationNotifier = new JniorControlConnectionAuthenticationNotifier();
        _targetJniorInfo = targetJniorInfo;
        _logger = logger;
        _this = this;
    }
    
    /**
     * initialize the connection, connect and get registry values
     */
    public boolean init() {
        // Serial number and hostname are read only after a successful connect.
        boolean connected = connect();
        if ( connected ) {
            try {
                String serialNumberResponse = exec("registry $SerialNumber");
                try {
                    // Takes the first nine digits after "= ". Nine digits are at most 999,999,999,
                    // which fits an int. A failure here is only logged and init continues.
                    Pattern pattern = Pattern.compile("= (?<serial>\\d{9})");
                    Matcher matcher = pattern.matcher(serialNumberResponse);
                    if (matcher.find()) {
                        _targetJniorInfo.setSerialNumber(Integer.valueOf(matcher.group("serial")));
                    }// end if

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.getLogger(JniorControlConnection.class.getName()).log(Level.SEVERE, null, ex);
                }

                String hostname = exec("registry IpConfig/HostName");
                // Keeps the text after the first " = ". If that is missing, indexOf gives -1 and
                // the cut starts at index 2.
                hostname = hostname.substring(hostname.indexOf(" = ")+3);
                _targetJniorInfo.Hostname = hostname;

            } catch (Exception ex) {
                // Any failure after connecting disconnects and makes init return false. Disconnect
                // errors are only printed.
                Logger.getLogger(JniorControlConnection.class.getName()).log(Level.SEVERE, null, ex);
                try {
                    disconnect();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
                connected = false;
            }

        }//end if
       
        return connected;
    }
        
    /**
     * connect to the unit
     *
     * @return
     */
    public abstract boolean connect();

    /**
     * disconnect from the Jnior
     *
     * @throws IOException if there is trouble disconnecting
     */
    public abstract void disconnect() throws IOException;

    /**
     * abort a control connected operation
     */
    public void abort()
    {
        // Only sets the flag; this class never clears it.
        _abort = true;
    }//end abort

    /**
     * are we currently logged in to the unit? to login, use login()
     *
     * @return
     */
    public abstract boolean isLoggedIn();

    /**
     * get the unique serial number associated with the unit
     *
     * @return
     */
    public int getUnitSerialNumber()
    {
        try
        {
            //if we already have a valid serial number, return that
            if (0 != _targetJniorInfo.getSerialNumber())
            {
                return _targetJniorInfo.getSerialNumber();
            }
            
            String serialNumberResponse = exec("registry $SerialNumber");

            Pattern pattern = Pattern.compile("= (?<serial>\\d{9})");
            Matcher matcher = pattern.matcher(serialNumberResponse);
            if (!matcher.find())
            {
                // -1 when the response has no nine-digit serial number, or when the query fails.
                return -1;
            }

            return Integer.parseInt(matcher.group("serial"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.getLogger(JniorControlConnection.class.getName()).log(Level.SEVERE, null, ex);
        }
        return -1;
    }

    /**
     * store the given file
     *
     * @param remoteFileName
     * @param localFile
     * @return
     * @throws IOException
     */
    public abstract boolean storeFile(String remoteFileName, File localFile) throws IOException;

    /**
     * send cli command
     *
     * @param command
     * @throws Exception
     */
    public abstract void send(String command) throws Exception;

    /**
     * execute cli command and return response
     *
     * @param command
     * @return
     * @throws Exception
     */
    public abstract String exec(String command) throws Exception;

    /**
     * execute cli command and return response
     *
     * @param command
     * @param timeout
     * @return
     * @throws Exception
     */
    public abstract String exec(String command, int timeout) throws Exception;

    /**
     * retrieve a binary file from the unit to the given outputstream
     *
     * @param remoteFileName
     * @param outputStream
     * @return
     * @throws IOException
     */
    public abstract boolean retrieveFile(String remoteFileName, FileOutputStream outputStream) throws IOException;

    /**
     * login to the unit
     *
     * @param username
     * @param password
     * @return
     * @throws LoginFailedException
     */
    public abstract boolean login(String username, String password) throws LoginFailedException;

    /**
     * get information about file on remote directory
     *
     * @param path
     * @return
     * @throws IOException
     */
    public abstract FileListing[] listFiles(String path) throws IOException;

    /**
     * allow auto reconnect when there is a disconnect
     *
     * @param allow
     */
    public abstract void allowReconnect(boolean allow);

    public abstract boolean isCommandConnectionConnected();

}
