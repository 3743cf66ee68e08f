/*
 * Encrypts bytes in fixed-size blocks by random-padding each block and raising it to the exponent
 * E modulo N, and undoes the block split and padding on decryption. rsa_encrypt cuts input into
 * 12-byte chunks, pads each to KEY_LEN bytes, exponentiates it and appends a KEY_LEN-byte result.
 * rsa_decrypt cuts input into 16-byte chunks, exponentiates them and strips the padding. Each
 * public call resets its instance buffer first, so one instance must not run two calls at once.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class Encryption
{
    private final static int KEY_LEN = 16;
    private final static BigInteger N = new BigInteger("262955313974371039274527008763701416617");
    private final static int E = 65537;
    private final static int PADDING_LENGTH = 1;


    /**
     * Per-instance buffers reused on every call; toByteArray returns a copy, so a returned array
     * survives the next reset.
     */
    private final ByteArrayOutputStream _encrypted = new ByteArrayOutputStream();
    private final DataOutputStream _encryptedOutputStream = new DataOutputStream(_encrypted);

    private final ByteArrayOutputStream _decrypted = new ByteArrayOutputStream();
    private final DataOutputStream _decryptedOutputStream = new DataOutputStream(_decrypted);


    public byte[] rsa_encrypt(byte[] plainMessage)
       throws IOException
    {
        _encrypted.reset();
        System.out.println(plainMessage);


        int pos = 0;
        int blockLength = 12;
        // Chunk count rounded up, e.g. 30 bytes gives 3 chunks of 12, 12 and 6; an empty message
        // gives 0 chunks and an empty result.
        int ceil = (int) Math.ceil(plainMessage.length / ((float) blockLength));
        for (int i = 0; i < ceil; i++)
        {
            // Shrinks only the last chunk to the bytes left; 12 is the most pad_for_encryption
            // accepts for a 16-byte key.
            if (plainMessage.length <= pos + blockLength)
                blockLength = plainMessage.length - pos;

            byte[] block = new byte[blockLength];
            System.arraycopy(plainMessage, pos, block, 0, blockLength);
            rsa_encrypt_block(block);

            pos += blockLength;
        }

        byte[] encryptedBytes = _encrypted.toByteArray();
        System.out.println("");
        System.out.println(HexUtils.hexDump(encryptedBytes));

        return encryptedBytes;
    }

    private void rsa_encrypt_block(byte[] plain_message_block)
       throws IOException
    {
        byte[] padded_message = pad_for_encryption(plain_message_block, KEY_LEN);
        BigInteger paddedBlock = new BigInteger(padded_message);


        BigInteger encrypted = mpnPow(paddedBlock);

        BigInteger decryptedBlock = mpnPow(encrypted);
        System.out.println(HexUtils.bytesToHex(decryptedBlock.toByteArray()));

        // Writes exactly KEY_LEN bytes per block so rsa_decrypt can split the output at 16-byte
        // boundaries.
        _encryptedOutputStream.write(toFixedLength(encrypted, KEY_LEN));
    }

    private static byte[] toFixedLength(BigInteger value, int length)
    {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[length];
        int copy = Math.min(bytes.length, length);
        // Copies the low-order bytes right-aligned: a 17-byte array with a sign byte loses byte 0,
        // while a 15-byte array lands at offset 1 after one zero byte.
        System.arraycopy(bytes, bytes.length - copy, result, length - copy, copy);
        return result;
    }

    private byte[] pad_for_encryption(byte[] messageBytes, int targetLength)
      throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Four bytes are reserved: the two-byte header, the zero separator and at least one
        // padding byte.
        int max_msglength = targetLength - 4;
        int msglength = messageBytes.length;

        if (msglength > max_msglength)
        {
            throw new RuntimeException(String.format("%d bytes needed for message, but there is only space for %d",
                                       msglength, max_msglength));
        }

        // Padding fills the rest, e.g. a 6-byte message gets 16 - 6 - 3 = 7 random bytes, for 16
        // in total.
        int padding_length = targetLength - msglength - 3;
        byte[] padding_bytes = new byte[padding_length];
        SecureRandom random = new SecureRandom();
        random.nextBytes(padding_bytes);

        // Random zeros are raised to 1 so the first zero after the header is the separator that
        // rsa_decrypt_block looks for.
        for (int i = 0; i < padding_bytes.length; i++)
        {
            if (padding_bytes[i] == 0)
            {
                padding_bytes[i]++; // No zeros in padding
            }
        }

        baos.write(new byte[] { 0, 2 });
        baos.write(padding_bytes);
        baos.write(0);
        baos.write(messageBytes);

        return baos.toByteArray();
    }


    public byte[] rsa_decrypt(byte[] encryptedBytes)
       throws IOException
    {
        _decrypted.reset();
        int pos = 0;
        int blockLength = 16;
        int ceil = (int) Math.ceil(encryptedBytes.length / ((float) blockLength));
        for (int i = 0; i < ceil; i++)
        {
            if (encryptedBytes.length <= pos + blockLength)
                blockLength = encryptedBytes.length - pos;

            byte[] block = new byte[blockLength];
            System.arraycopy(encryptedBytes, pos, block, 0, blockLength);
            rsa_decrypt_block(block);

            pos += blockLength;
        }

        byte[] decryptedBytes = _decrypted.toByteArray();
        return decryptedBytes;
    }

    private void rsa_decrypt_block(byte[] encryptedBytes)
       throws IOException
    {
        BigInteger block = new BigInteger(1, encryptedBytes);
        BigInteger decrypted = mpnPow(block);
        // For a value laid out as 0, 2, padding, 0, message, toByteArray drops the leading zero,
        // so the scan from index 2 starts inside the padding and stops at the separator.
        byte[] decryptedBytes = decrypted.toByteArray();
        System.out.println(HexUtils.bytesToHex(decryptedBytes));

        int padding_separator_index = -1;
        for (int i = 2; i < decryptedBytes.length; i++)
        {
            if (0 == decryptedBytes[i])
            {
                padding_separator_index = i;
                break;
            }
        }
        // If no zero is found the index stays -1 and the whole array is written; otherwise only
        // the bytes after the separator are written.
        _decryptedOutputStream.write(decryptedBytes, padding_separator_index + 1, decryptedBytes.length - padding_separator_index - 1);
    }

    // Square-and-multiply modular exponentiation with exponent E modulo N
    private BigInteger mpnPow(BigInteger encryptedBytes)
    {
        BigInteger result = BigInteger.ONE;
        // Walks E's bits from the lowest; 65537 has bits 0 and 16 set, so 17 squarings run and the
        // result is multiplied in twice.
        for (int exponent = E; 0 < exponent; exponent >>= 1)
        {
            if (1 == (exponent & 1))
            {
                result = result.multiply(encryptedBytes);
                result = result.mod(N);
            }

            encryptedBytes = encryptedBytes.multiply(encryptedBytes);
            encryptedBytes = encryptedBytes.mod(N);
        }

        return result;
    }

}
