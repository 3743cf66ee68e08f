/*
 * Get, Post and Put all require data: the resource part of the URL, followed for Post and Put by
 * -data and the body.
 */
package com.lanlarex.supporter.cinema.devices;

public class HttpRequestDevice extends CinemaDevice
{
    public HttpRequestDevice()
    {
        super("HttpRequestDevice");

        super.addAction("Get", "Get", "Resource portion of the URL", true);
        super.addAction("Post", "Post", "Resource portion of the URL.  -data followed by the DATA portion", true);
        super.addAction("Put", "Put", "Resource portion of the URL.  -data followed by the DATA portion", true);
    }
}
