package com.lanlarex.supporter.jrget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlarex.janoslib.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** HttpFile, which fetches the releases and package listings, against an HTTP server on this machine. */
class HttpFileTest
{
    @TempDir
    File _folder;

    @Test
    void onlyA200AnswerIsWrittenAndCountsAsDownloaded() throws Exception
    {
        HttpServer server = HttpServer.create( new InetSocketAddress( "localhost", 0 ), 0 );
        server.createContext( "/", exchange ->
        {
            byte[] body = "{\"downloads\":{}}".getBytes();
            exchange.sendResponseHeaders( "/releases".equals( exchange.getRequestURI().getPath() ) ? 200 : 404, body.length );
            exchange.getResponseBody().write( body );
            exchange.close();
        } );
        server.start();
        try
        {
            String base = "http://localhost:" + server.getAddress().getPort();
            File releases = new File( _folder, "releases.json" );
            assertTrue( new HttpFile( base + "/releases" ).download( releases.getPath() ) );
            assertEquals( "{\"downloads\":{}}", FileUtils.readAllText( releases.getPath() ) );
            File missing = new File( _folder, "missing.json" );
            assertFalse( new HttpFile( base + "/missing" ).download( missing.getPath() ) );
            assertFalse( missing.exists() );
        }
        finally
        {
            server.stop( 0 );
        }
    }
}
