/*
 * Downloads one URL to a local file with a GET request, following at most one redirect. download
 * reads the status, re-opens the connection at the Location header on a 301 or 302, and streams
 * the body in 4096-byte chunks only when the final status is 200. Any IOException is logged and
 * turns into false. The finally block closes the input stream and disconnects whichever connection
 * is current.
 */
package com.lanlarex.supporter.jrget;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpFile
{
   private final String _urlString;

   private double _elapsedSeconds;
   
   public HttpFile(String urlString)
   {
      super();

      _urlString = urlString;      
   }
   
   public double getElapsedSeconds()
   {
      return _elapsedSeconds;
   }
   
   /**
    * Returns false when the answer is not 200, or when an IOException is thrown, after logging it.
    */
   public boolean download(String targetFilename)
   {
      HttpURLConnection httpConnection = null;
      InputStream in = null;
      try
      {
         URL url = new URL(_urlString);         
         httpConnection = (HttpURLConnection)url.openConnection();
         httpConnection.setRequestMethod("GET");

         int status = httpConnection.getResponseCode();         
         // Only one hop is followed: a 302 leading to another 302 ends with a non-200 status and
         // false.
         if((status == HttpURLConnection.HTTP_MOVED_TEMP) || (status == HttpURLConnection.HTTP_MOVED_PERM))
         {
            String location = httpConnection.getHeaderField("Location");
            // A relative or missing Location throws MalformedURLException, an IOException, so the
            // catch returns false.
            URL newUrl = new URL(location);
            // Open the connection to the redirected URL.
            httpConnection.disconnect();
            httpConnection = (HttpURLConnection)newUrl.openConnection();
         }

         // now get the file
         status = httpConnection.getResponseCode();
         if(status == HttpURLConnection.HTTP_OK)
         {
            byte[] inbuf = new byte[4096];
            int bytesRead = 0;
            in = httpConnection.getInputStream();

            try(FileOutputStream fos = new FileOutputStream(targetFilename))
            {
               // read returns -1 at end of stream; a zero-byte read keeps the loop going.
               while(0 <= (bytesRead = in.read(inbuf)))
                  fos.write(inbuf, 0, bytesRead);
               fos.flush();
            }
         }
         // Any status other than 200 returns false without creating the target file.
         return HttpURLConnection.HTTP_OK == status;
      }
      catch (IOException ex)
      {
         Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
         return false;
      }
      finally
      {
         try
         {
            if(null != in)
               in.close();
         }
         catch (IOException ex1)
         {
            ex1.printStackTrace();
         }
         if(null != httpConnection)
            httpConnection.disconnect();
      }
   }


}
