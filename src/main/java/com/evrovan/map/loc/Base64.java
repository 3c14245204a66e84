/*
 * Encodes a whole byte array by sizing the output for a fresh Base64Encoder, running it once over
 * all bytes and reading the filled buffer as US-ASCII.
 */
package com.evrovan.map.loc;

import java.io.UnsupportedEncodingException;

final class Base64 {

    public static String encode(byte input[])
    {
        String s;
        s = encodeBytes(input, 0, input.length);
        return s;
    }

    private static String encodeBytes(byte input[], int offset, int length)
    {
        try
        {
            Base64Encoder encoder = new Base64Encoder(null);
            // 每 3 字节输出 4 个字符，不足 3 字节的尾部不补 '='
            int encodedLength = length / 3 << 2;
            // Example: 5 bytes give (5 / 3) << 2 = 4 characters for the whole group, and 5 % 3 = 2
            // adds 3 more, 7 in all.
            switch (length % 3)
            {
                case 1:
                    encodedLength += 2;
                    break;
                case 2:
                    encodedLength += 3;
                    break;
                default:
                    break;
            }
            encoder.output = new byte[encodedLength];
            encoder.encode(input, 0, length);
            assert encoder.outputLength == encodedLength;
            byte output[] = encoder.output;
            // Every Java platform must support US-ASCII, so the catch only wraps a checked
            // exception that cannot occur.
            return new String(output, "US-ASCII");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AssertionError(e);
        }
    }
}
