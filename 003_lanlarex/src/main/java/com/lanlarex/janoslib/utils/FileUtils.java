package com.lanlarex.janoslib.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers named after the whole-file read and write calls the callers expect.
 */
public class FileUtils
{
    /**
     * The whole file, decoded with the platform charset.
     */
    public static String readAllText(String filePath) throws IOException
    {
        return new String(readAllBytes(filePath));
    }

    public static byte[] readAllBytes(String filePath) throws IOException
    {
        return Files.readAllBytes(Paths.get(filePath));
    }

    /**
     * Creates the file or replaces its contents.
     */
    public static void writeAllBytes(String filePath, byte[] bytes) throws IOException
    {
        Files.write(Paths.get(filePath), bytes);
    }

    /**
     * Creates the file or adds the bytes to its end.
     */
    public static void appendAllBytes(String filePath, byte[] bytes) throws IOException
    {
        Files.write(Paths.get(filePath), bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * Copies the source from sourceOffset on into the destination at destinationOffset. The
     * destination ends with the copied bytes, so (src, 0, dst, 0) makes an exact copy.
     */
    public static void copyfile(File source, long sourceOffset, File destination, long destinationOffset) throws IOException
    {
        try (RandomAccessFile in = new RandomAccessFile(source, "r");
             RandomAccessFile out = new RandomAccessFile(destination, "rw"))
        {
            out.setLength(destinationOffset);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel().position(destinationOffset);
            long position = sourceOffset;
            long size = inChannel.size();
            // transferTo may move fewer bytes than asked, and each call writes on from where the
            // last one ended.
            while (position < size)
            {
                position += inChannel.transferTo(position, size - position, outChannel);
            }
        }
    }

    /**
     * Deletes the directory and everything below it.
     */
    public static void deleteDirectory(File directory)
    {
        File[] files = directory.listFiles();
        if (null != files)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    deleteDirectory(file);
                } else
                {
                    file.delete();
                }
            }
        }
        directory.delete();
    }

    /**
     * The MD5 of the file's contents as upper case hex.
     */
    public static String getFileMd5(String filePath) throws NoSuchAlgorithmException, IOException
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return HexUtils.bytesToHex(md.digest(readAllBytes(filePath)));
    }
}
