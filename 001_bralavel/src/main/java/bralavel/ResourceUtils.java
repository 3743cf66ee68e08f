package bralavel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {
   /**
    * Attempt to extract resource to local drive
    * @param name - name of resource to extract
    * @param dstFile - file to extract the resource to
    * @throws java.io.IOException
    */
   public static void extractResource(String name, File dstFile) throws IOException {
      System.out.println(String.format("extract %s to %s", name, dstFile.getPath()));
      // The leading "/" resolves the name from the classpath root.
      try ( InputStream resource = ResourceUtils.class.getResourceAsStream(name)) {
         if (resource == null) {
            throw new IOException("Resource not found: " + name);
         }
         // An existing destination file is truncated.
         try ( FileOutputStream outStream = new FileOutputStream(dstFile) ) {
            byte[] buffer = new byte[1024];
            int bytes;
            while ((bytes = resource.read(buffer)) != -1) {
                         outStream.write(buffer, 0, bytes);            
            }
            outStream.close();
            resource.close();
         }
      } catch( IOException ex ) {
         // Keeps the original cause and adds the resource name.
         throw new IOException("Unable to extract resource: " + name, ex);
      }
   }
}
