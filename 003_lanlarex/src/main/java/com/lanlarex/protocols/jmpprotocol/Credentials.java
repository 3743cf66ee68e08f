package com.lanlarex.protocols.jmpprotocol;

/**
 * A username and password pair.
 */
public class Credentials
{
    private final String _username;
    private final String _password;

    public Credentials(String username, String password)
    {
        _username = username;
        _password = password;
    }

    public String getUsername()
    {
        return _username;
    }

    public String getPassword()
    {
        return _password;
    }
}
