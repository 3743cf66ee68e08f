/*
 * Recognises JANOS update files and reads their header. isJanosUpd compares the first four bytes
 * with a fixed signature. getInformation checks that signature, reopens the file and reads three
 * NUL-terminated strings through readCString. GetVersionFromBuildTag unpacks a hexadecimal build
 * tag into a readable version. File errors come back as RuntimeExceptions naming the file.
 */
package com.lanlarex.supporter.updater;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class JanosUpd {

  public static boolean isJanosUpd(File file) {

   byte[] buffer = new byte[4];

   try {
    FileInputStream fis = new FileInputStream(file.getPath());
    DataInputStream dis = new DataInputStream(fis);

    try {
      dis.read(buffer);
    } finally {
      dis.close();
    }
   } catch (Exception ex) {
    throw new RuntimeException(String.format("error determining if %s is a Janos UPD file",file.getPath()),ex);
   }

   return (buffer[0] == 0x55) && (buffer[1] == 0x50) && (buffer[2] == 0x44) && (buffer[3] == 0x00);
  }

  public static class JanosFileInformation {
    public String Copyright;
    public String Version;
    public String BuildTag;
    public String Notes;
  }

  public static JanosFileInformation getInformation(File file) {
    try {
      if(!JanosUpd.isJanosUpd(file)) {
       throw new RuntimeException("File is not a valid JANOS UPD");
      }

      FileInputStream fis = new FileInputStream(file.getPath());
      DataInputStream dis = new DataInputStream(fis);
      try {

      // Skipping on fis also moves dis, since dis reads straight from fis; the four skipped bytes
      // are the signature already checked.
      fis.skip(4);

      JanosFileInformation janosFileInfo = new JanosFileInformation();
      janosFileInfo.Copyright = readCString(dis);
      janosFileInfo.Version = readCString(dis);
      janosFileInfo.Notes = readCString(dis);
      if(janosFileInfo.Notes.startsWith("0x")) {
        // Keeps the first 14 characters, "0x" plus 12 hex digits; a Notes value starting with "0x"
        // but shorter than 14 characters throws, and the catch below wraps it.
        janosFileInfo.BuildTag = janosFileInfo.Notes.substring(0,14);
      }

      return janosFileInfo;
      } finally {
        dis.close();
      }

    } catch(Exception ex) {
      throw new RuntimeException(String.format("error getting JanosFileInformation for %s",file.getPath()),ex);
    }
  }

  public static String GetVersionFromBuildTag(String buildTag) {
    // Example: "120300010002" gives major 1, minor 2, status 3, build 1 and compile 2, so the
    // result is "v1.2 build 1.2"; with status 0 it would be "v1.2-a1.2", and a status above 3 adds
    // no marker.
    long buildVersionNum = Long.valueOf(buildTag,16);
    long major = ((buildVersionNum >> 44 ) & 0x0F);
    long minor = ((buildVersionNum >> 40 ) & 0x0F);
    long status = ((buildVersionNum >> 32 ) & 0x00FF);
    long build = ((buildVersionNum >> 16 ) & 0x00FFFF);
    long compile = ((buildVersionNum ) & 0x00FFFF);

    String buildTagVersion = String.format("v%d.%d",major,minor);
    if(0 == status) {
      buildTagVersion = buildTagVersion + "-a";
    } else if(1 == status) {
      buildTagVersion = buildTagVersion + "-b";
    } else if(2 == status) {
      buildTagVersion = buildTagVersion + "-rc";
    } else if(3 == status) {
      buildTagVersion = buildTagVersion + " build ";
    }

    buildTagVersion = buildTagVersion + String.format("%d.%d",build,compile);

    return buildTagVersion;
  }

  private static String readCString(DataInputStream dis) throws IOException {
    StringBuilder sb = new StringBuilder();

    int c;
    // Each byte from 0 to 255 becomes the char of the same value; reaching end of file before a
    // zero byte throws EOFException.
    while((c=dis.readUnsignedByte()) != 0) {
      sb.append((char) c);
    }

    return sb.toString();
  }
}
