/*
 * Parses the `_snapshot.log` entry of a SnapshotFile into summary facts: support tool version,
 * serial number, OS version, uptimes in days, application names and listening ports. The
 * constructor only stores the file, and analyze() must run before the getters return anything but
 * null, zero or empty lists. analyze() decodes the log once and runs a fixed sequence of regex
 * searches over the text. The serial number it finds decides, through getSeries(), which uptime
 * and application patterns apply. getModel() maps the serial's leading digit to a model label.
 */
package com.lanlarex.supporter.snapshot;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SnapshotLogFile {
    
    private final static Pattern SUPPORT_TOOL_VERSION_V1_PATTERN         = Pattern.compile("Support Tool Version: (?<version>.*)");
    private final static Pattern SUPPORT_TOOL_VERSION_V2_PATTERN         = Pattern.compile("Jnior Support Tool (?<version>.*)");
    private final static Pattern JNIOR_SUPPORTER_VERSION_PATTERN         = Pattern.compile("Jnior Supporter v(?<version>.*)", Pattern.CASE_INSENSITIVE);
    private final static Pattern SERIAL_NUMBER_PATTERN                   = Pattern.compile("S/N (?<serialnumber>.*)");
    private final static Pattern JANOS_VERSION_PATTERN                   = Pattern.compile("JANOS v(?<version>.*)");
    private final static Pattern SERIES3_VERSION_PATTERN                 = Pattern.compile("JNIOR OS (?<version>.*)");
    /**
     * Only weeks and days are captured. The optional hours count and the required clock time are
     * matched and then discarded, so uptime has whole-day resolution.
     */
    private final static Pattern RECORD_UPTIME_PATTERN                   = Pattern.compile("Record up time: ((?<weeks>\\d+) Weeks? )?((?<days>\\d+) Days? )?(\\d+ Hours? )?\\d+:\\d+.\\d+");                
    private final static Pattern TOTAL_UPTIME_PATTERN                    = Pattern.compile("Total run time: ((?<years>\\d+) Years? )?((?<weeks>\\d+) Weeks? )?((?<days>\\d+) Days? )?(\\d+ Hours? )?\\d+:\\d+.\\d+");                
    private final static Pattern DAYS_PATTERN                            = Pattern.compile("Days :\\s*(?<days>\\d+)");                
    /**
     * Used only for series 4 logs; each match contributes the rest of its line as an application
     * name.
     */
    private final static Pattern RUN_PATTERN                             = Pattern.compile("Days :/(?<application>.*)");
    private final static Pattern PROCESSES_PATTERN                       = Pattern.compile("\\d+: (?<application>.*) \\(Owner jnior\\)");
    /**
     * The port digits may be empty because of \d*, and because . stops at a line break, LISTEN
     * must come later on the same line as the colon.
     */
    private final static Pattern LISTENING_PORT_PATTERN                  = Pattern.compile(": *(?<port>\\d*).*LISTEN");

    
    /**
     * analyze() fills both lists and never clears them, so a second call appends every entry
     * again.
     */
    private final ArrayList<String> _applications = new ArrayList<>();
    private final ArrayList<String> _listeneingPorts = new ArrayList<>();

    private final SnapshotFile _snapshotFile;
    
    private String _snapshotLogContent;
    private String _supportToolVersion;
    private Integer _serialNumber;
    private String _osVersion;
    /**
     * Both uptimes are counted in days and stay 0 when no pattern matches; series 3 logs set only
     * the total.
     */
    private int _recordUptime;
    private int _totalUptime;

    public SnapshotLogFile(SnapshotFile snapshotFile) {
        _snapshotFile = snapshotFile;
    }
    
    public void analyze() {        
                         
        try {                        
            
            byte[] contents = _snapshotFile.getFileEntry("_snapshot.log");
            
            // The bytes are decoded with the platform default charset before any matching.
            _snapshotLogContent = new String(contents);
            
            Matcher matcher;
            // The three version patterns are tried in order and the first that matches wins.
            // find() takes only the first occurrence, and .* captures to the end of that line.
            if ((matcher = SUPPORT_TOOL_VERSION_V1_PATTERN.matcher(_snapshotLogContent)).find()) {
                
                // Version 1 Tool
                _supportToolVersion = matcher.group("version");
                
            } else if ( (matcher = SUPPORT_TOOL_VERSION_V2_PATTERN.matcher(_snapshotLogContent)).find()) {
                
                // Version 2 Tool
                _supportToolVersion = matcher.group("version");
            } else if ( (matcher = JNIOR_SUPPORTER_VERSION_PATTERN.matcher(_snapshotLogContent)).find()) {
                
                // Supporter Version
                _supportToolVersion = matcher.group("version");	
            } else {
                _supportToolVersion = "unknown";
                System.out.println(_snapshotFile.getFile().getPath() + " support tool version not found");
            }
            
                                   
            if ((matcher = SERIAL_NUMBER_PATTERN.matcher(_snapshotLogContent)).find()) {
                // The captured rest of the line must parse as an int. Otherwise a
                // NumberFormatException jumps to the catch below and every later step is skipped.
                _serialNumber = Integer.valueOf(matcher.group("serialnumber"));
            }            
            
            // A JANOS banner takes precedence over the series 3 OS banner when both appear.
            if ((matcher = JANOS_VERSION_PATTERN.matcher(_snapshotLogContent)).find()) {
                
                _osVersion = matcher.group("version");
                
            } else if ((matcher = SERIES3_VERSION_PATTERN.matcher(_snapshotLogContent)).find()) {
                
                _osVersion = matcher.group("version");
            } else {
                _osVersion = "unknown";
                System.out.println(_snapshotFile.getFile().getPath() + " os version not found");
            }         
            
            
            // getSeries() throws when no serial was found, so such a log stops here: the OS
            // version is already set, but uptimes, applications and ports stay empty.
            if (3 == getSeries()) {
                
                if ((matcher = DAYS_PATTERN.matcher(_snapshotLogContent)).find()) {
                
                    int days;
                    String daysString = matcher.group("days");

                    // Series 3 logs give a plain day count, which is stored as the total uptime.
                    days = Integer.valueOf(daysString);

                    _totalUptime = days;
                }
            
            } else if (4 == getSeries()) {
                
                if ((matcher = RECORD_UPTIME_PATTERN.matcher(_snapshotLogContent)).find()) {

                    int weeks;
                    int days;

                    String weeksString = matcher.group("weeks");
                    // A unit missing from the line leaves its group null, and it counts as zero.
                    // For example, "Record up time: 2 Weeks 3 Days 04:05.06" gives 2*7+3 = 17
                    // days.
                    weeks = null != weeksString ? Integer.valueOf(weeksString) : 0;

                    String daysString = matcher.group("days");
                    days = null != daysString ? Integer.valueOf(daysString) : 0;

                    _recordUptime = (weeks * 7) + days;
                }               

                if ((matcher = TOTAL_UPTIME_PATTERN.matcher(_snapshotLogContent)).find()) {

                    int years;
                    int weeks;
                    int days;

                    String yearsString = matcher.group("years");
                    years = null != yearsString ? Integer.valueOf(yearsString) : 0;

                    String weeksString = matcher.group("weeks");
                    weeks = null != weeksString ? Integer.valueOf(weeksString) : 0;

                    String daysString = matcher.group("days");
                    days = null != daysString ? Integer.valueOf(daysString) : 0;

                    // A year counts as 365 days, so "1 Year 2 Weeks 3 Days 04:05.06" yields
                    // 365+14+3 = 382.
                    _totalUptime = (years * 365) + (weeks * 7) + days;
                }
            }
            
            // Each matching line adds one entry in log order, duplicates included; the series
            // decides which line format is read.
            if (3 == getSeries()) {
            
                matcher = PROCESSES_PATTERN.matcher(_snapshotLogContent);
                while (matcher.find()) {
                    String application = matcher.group("application");
                    _applications.add(application);
                }
            } else if (4 == getSeries()) {
                
                matcher = RUN_PATTERN.matcher(_snapshotLogContent);
                while (matcher.find()) {
                    String application = matcher.group("application");
                    _applications.add(application);
                }                
            }   
            

            // Ports are collected for every series as strings, in log order, with repeats kept.
            matcher = LISTENING_PORT_PATTERN.matcher(_snapshotLogContent);
            while (matcher.find()) {
                String port = matcher.group("port");
                _listeneingPorts.add(port);
            }            

        } catch (Exception ex) {
            // Any exception is printed and logged rather than rethrown, and fields not yet reached
            // keep their earlier values.
            ex.printStackTrace();
            Logger.getLogger(SnapshotTab.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }

    public String getSnapshotLogContent() {
        return _snapshotLogContent;
    }

    public String getSupportToolVersion() {
        return _supportToolVersion;
    }

    public Integer getSerialNumber() {
        return _serialNumber;
    }

    
    public int getSeries() {
    
        if (null != _serialNumber) {
        
            // Integer division keeps the leading digit of a nine-digit serial: 612345678 /
            // 100000000 = 6, which gives series 4. A serial below 100000000 gives 0 and counts as
            // series 3.
            int firstDigit = _serialNumber / 100000000;

            // A leading digit of 5 matches neither branch and falls through to the exception, as
            // does a null serial.
            if (5 > firstDigit) {
                return 3;
            } else if (6 <= firstDigit) {
                return 4;
            }
        }
        
        throw new RuntimeException("Invalid Serial Number: " + _serialNumber);
    }
    
    public String getModel() {

        if (null != _serialNumber) {

            int firstDigit = _serialNumber / 100000000;
            
            // Digits 0 to 2 share the 310 label. A digit of 5 breaks out, and values above 9 match
            // no case; both reach the exception.
            switch (firstDigit) {
                case 0:
                case 1:
                case 2:
                    return "310";
                case 3:
                    return "312";
                case 4:
                    return "314";
                case 5:
                    break;
                case 6:
                    return "410";
                case 7:
                    return "412";
                case 8:
                    return "414";
                case 9:
                    return "412DMX";

            }
        }
        
        throw new RuntimeException("Invalid Serial Number: " + _serialNumber);
    }    
    
    public String getOsVersion() {
        return _osVersion;
    } 
    
    public int getRecordUptime() {
        return _recordUptime;
    }

    public int getTotalUptime() {
        return _totalUptime;
    }

    /**
     * Returns the list itself, so changes made by a caller show up in this object.
     */
    public ArrayList<String> getApplications() {
        return _applications;
    }
    
    public ArrayList<String> getListeningPorts() {
        return _listeneingPorts;
    }
}
