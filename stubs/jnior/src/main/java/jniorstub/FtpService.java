// A stand-in for the device's FTP server (TCP 21, active mode), played by the stand-in program in
// stubs/jnior for runs and tests of the program. Not the device itself. Apache FtpServer serves
// the unit's folder.
package jniorstub;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpService
{
    private static final int PORT = 21;
    private final Map<Unit, FtpServer> _servers = new HashMap<>();

    public synchronized void start(final Unit unit) throws FtpException
    {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(unit.getAddress().getHostAddress());
        listenerFactory.setPort(PORT);
        serverFactory.addListener("default", listenerFactory.createListener());
        ConnectionConfigFactory connectionConfigFactory = new ConnectionConfigFactory();
        connectionConfigFactory.setMaxLogins(100);
        connectionConfigFactory.setAnonymousLoginEnabled(false);
        serverFactory.setConnectionConfig(connectionConfigFactory.createConnectionConfig());

        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = userManagerFactory.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(unit.getUsername());
        user.setPassword(unit.getPassword());
        user.setHomeDirectory(unit.getRoot().getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        userManager.save(user);
        serverFactory.setUserManager(userManager);

        // the server clears the map when it stops
        Map<String, Ftplet> ftplets = new HashMap<>();
        ftplets.put("sessions", new DefaultFtplet()
        {
            @Override
            public FtpletResult onConnect(final FtpSession session) throws FtpException, IOException
            {
                InetSocketAddress remote = session.getClientAddress();
                Unit.Session unitSession = unit.addSession("ftp", remote.getAddress().getHostAddress() + ":" + remote.getPort(), PORT,
                                                           () -> session.setAttribute("closed", true));
                session.setAttribute("unitSession", unitSession);
                return super.onConnect(session);
            }

            @Override
            public FtpletResult onDisconnect(FtpSession session) throws FtpException, IOException
            {
                Object unitSession = session.getAttribute("unitSession");
                if (unitSession instanceof Unit.Session)
                {
                    unit.removeSession((Unit.Session) unitSession);
                }
                return super.onDisconnect(session);
            }

            @Override
            public FtpletResult onLogin(FtpSession session, FtpRequest request) throws FtpException, IOException
            {
                unit.log("ftp login from " + session.getClientAddress().getAddress().getHostAddress());
                return super.onLogin(session, request);
            }
        });
        serverFactory.setFtplets(ftplets);

        FtpServer server = serverFactory.createServer();
        server.start();
        _servers.put(unit, server);
    }

    /** Stops the unit's FTP server (a reboot); its sessions drop. */
    public synchronized void stop(Unit unit)
    {
        FtpServer server = _servers.remove(unit);
        if (null != server)
        {
            server.stop();
        }
    }
}
