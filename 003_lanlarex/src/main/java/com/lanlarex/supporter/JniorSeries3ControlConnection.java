/*
 * Controls a Series 3 unit using telnet for commands and FTP for file transfer. connect() must
 * succeed before the other operations are used. It logs in over telnet, polls the boot log for up
 * to 60 s, logs in over FTP, and then reads the serial number and hostname from the registry into
 * the target info. Command methods go through the telnet client, and file methods go through the
 * FTP client. Credentials always come from the target info; the login and reconnect overrides do
 * nothing.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.net.LoginFailedException;
import com.lanlarex.janoslib.net.TelnetClient;
import com.lanlarex.janoslib.net.TelnetClientAuthenticationFailedEvent;
import com.lanlarex.janoslib.net.TelnetClientAuthenticationListener;
import com.lanlarex.janoslib.net.TelnetClientAuthenticationSuccessEvent;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.protocols.jmpprotocol.helpers.FileListing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class JniorSeries3ControlConnection extends JniorControlConnection {
    
    /**
     * Both clients are null until connect() creates them. Every method other than disconnect()
     * uses them without a null check.
     */
    private TelnetClient _telnetClient = null;
    private FTPClient _ftpClient = null;
   
    public JniorSeries3ControlConnection(JniorInfo targetJniorInfo, Logger logger) {
        super(targetJniorInfo, logger);
    }

    @Override
    public boolean isLoggedIn() {
        // Reflects the telnet session only; FTP state is not considered.
        return _telnetClient.isLoggedIn();
    }

    @Override
    public void allowReconnect(boolean allow) {
      
    }
    
    /**
     * Returns true once telnet is logged in and either the boot log reports completion or the 60 s
     * wait runs out. Returns false if connecting, logging in or any exec fails.
     */
    private boolean initTelnetClient() {
        _telnetClient = new TelnetClient(_targetJniorInfo.IpAddress);
        _telnetClient.setAuthenticationListener(new TelnetClientAuthenticationListener() {
            @Override
            public void onAuthenticationSuccess(TelnetClientAuthenticationSuccessEvent event) {
            }

            @Override
            public void onAuthenticationFailed(TelnetClientAuthenticationFailedEvent event) {
                // After a failed authentication, the credentials are reset from the target info.
                _telnetClient.setCredentials(_targetJniorInfo.Username, _targetJniorInfo.Password);
            }
        });


        try {
            _logger.info("connecting to telnet client...");
            if (_telnetClient.connect(_targetJniorInfo.IpAddress)) {

                _logger.info("logging into telnet client...");
                if (_telnetClient.login(_targetJniorInfo.Username, _targetJniorInfo.Password)) {
                    _logger.info("telnet client ready.");

                    long timeoutExpiration = System.currentTimeMillis() + 60000;
                    _logger.info("  check the boot.log for boot completion");
                    // The boot log is read, then the loop sleeps 15 s, repeating until it finds
                    // the marker or the deadline passes.
                    while (System.currentTimeMillis() < timeoutExpiration) {
                        String bootLog = _telnetClient.exec("cat jniorboot.log");

                        // keep the last non-empty entry line of the boot log
                        String lastLine = "";
                        String[] lines = bootLog.split("\r\n");
                        for (String line : lines) {
                            // Only lines containing ", " are treated as log entries, and the last
                            // such line is logged as progress.
                            if (!"".equals(line) && line.contains(", ")) {
                                lastLine = line;
                            }
                        }
                        _logger.info(String.format("  %s", lastLine));
                        // The marker is searched for in the whole log text, not just in the last
                        // entry.
                        if (bootLog.contains("Boot Completed")) {
                            return true;
                        }
                        Thread.sleep(15000);

                    }
                    // Reaching the deadline still counts as success, so connect() goes on to set
                    // up FTP.
                    return true;
                }
            }
        } catch (Exception ex) {
            _logger.severe(ex.getMessage());
        }
        return false;
    }
    
    private boolean initFtpClient() {
        int reply = 0;
        try {

            _ftpClient = new FTPClient();
            _logger.info("  connecting to ftp client...");
            // The port is fixed at 21. A reply code outside the 2xx range is treated as a
            // connection failure.
            _ftpClient.connect(_targetJniorInfo.IpAddress, 21);

            reply = _ftpClient.getReplyCode();

            if (!FTPReply.isPositiveCompletion(reply)) {
                _ftpClient.disconnect();
                throw new IOException("Exception in connecting to FTP Server");
            }
            _logger.info("  logging into ftp client...");
            // A rejected FTP login returns false, which makes connect() fail.
            if (!_ftpClient.login(_targetJniorInfo.Username, _targetJniorInfo.Password))
                return false;
            _logger.info("  ftp client ready.");
            return true;
        } catch (UnknownHostException ex) {
            _logger.severe(ExceptionUtils.getStackTrace(ex));
            return false;
        } catch (IOException ex) {
            _logger.severe(ExceptionUtils.getStackTrace(ex));
            return false;
        }
        
    }

    @Override
    public boolean isCommandConnectionConnected() {
        return _telnetClient.isConnected();
    }

    @Override
    public boolean connect() {
         
        // FTP is set up only after telnet has logged in, and both must succeed for connect() to
        // succeed.
        boolean connected = initTelnetClient() && initFtpClient();
        if (connected) {
            try {
                
                String serialNumberResponse = exec("registry $SerialNumber");
                try {

                    // Takes the nine digits that follow "= ". For example, "SerialNumber =
                    // 123456789" yields 123456789. When nothing matches, the serial number is left
                    // unchanged.
                    Pattern pattern = Pattern.compile("= (?<serial>\\d{9})");
                    Matcher matcher = pattern.matcher(serialNumberResponse);
                    if (matcher.find()) {
                        _targetJniorInfo.setSerialNumber(Integer.valueOf(matcher.group("serial")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    java.util.logging.Logger.getLogger(JniorControlConnection.class.getName()).log(Level.SEVERE, null, ex);
                }

                String hostname = exec("registry IpConfig/HostName");
                // Keeps the text after " = ". If that separator is absent, indexOf gives -1 and
                // substring(2) simply drops the first two characters.
                hostname = hostname.substring(hostname.indexOf(" = ") + 3);
                _targetJniorInfo.Hostname = hostname;
            } catch (Exception ex) {
                try {
                    disconnect();
                } catch (IOException ex1) {
                   ex1.printStackTrace();
                }
                connected = false;
            }
        }
        return connected;
    }

    @Override
    public void disconnect() throws IOException {

        if (null != _telnetClient) {
            _telnetClient.disconnect();
            // The state is checked after the disconnect call, and the outcome is logged for each
            // client separately.
            if (_telnetClient.isConnected()) {
                _logger.severe("  telnet client did not disconnect");
            }
            else {
                _logger.info("  telnet client disconnected");
            }
        }
        
        if (null != _ftpClient) {
            _ftpClient.disconnect();
            if (_ftpClient.isConnected()) {
                _logger.severe("  ftp client did not disconnect");
            } else {
                _logger.info("  ftp client disconnected");
            }
        }
    }

    @Override
    public boolean storeFile(String _remotePath, File localFile) throws IOException {
        // Binary mode stops FTP from rewriting line endings. Apache FTPClient defaults to ASCII
        // otherwise.
        _ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        try (FileInputStream localStream = new FileInputStream(localFile)) {
            return _ftpClient.storeFile(_remotePath, localStream);
        }
    }
    
    @Override
    public void send(String text) throws Exception {
        _telnetClient.send(text);
    }
    
    @Override
    public String exec(String command) throws Exception {
        // Delegates with a default timeout value of 120000 ms.
        return exec(command, 120000);
    }

    @Override
    public String exec(String command, int timeout) throws Exception {
        return _telnetClient.exec(command);
    }
    
    @Override
    public boolean retrieveFile(String remotePath, FileOutputStream fileOutputStream) throws IOException {
        // The caller supplies the stream and is responsible for closing it.
        return _ftpClient.retrieveFile(remotePath, fileOutputStream);
    }

    @Override
    public boolean login(String userName, String password) throws LoginFailedException {
        // Credentials are taken from the target info during connect(), so this always reports
        // success.
        return true;
    }

    @Override
    public FileListing[] listFiles(String directory) throws IOException {
       // Each FTP entry maps to one FileListing, with its timestamp converted from the entry's
       // Calendar to epoch milliseconds.
       FTPFile[] ftpFiles = _ftpClient.listFiles(directory);
       FileListing[] fileListings = new FileListing[ftpFiles.length];
       for (int i = 0; i < ftpFiles.length; i++) {
           fileListings[i] = new FileListing();
           fileListings[i].setName(ftpFiles[i].getName());
           fileListings[i].setSize(ftpFiles[i].getSize());
           fileListings[i].setTimestamp(ftpFiles[i].getTimestamp().getTimeInMillis());
           fileListings[i].setIsFile(ftpFiles[i].isFile());
       }
       return fileListings;
    }

}
