package com.lanlarex.janoslib.net;

/**
 * The unit refused the credentials, or the login did not complete.
 */
public class LoginFailedException extends Exception
{
    public LoginFailedException(String message)
    {
        super(message);
    }
}
