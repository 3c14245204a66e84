/*
 * Converts bytes into characters from a 64-entry table, four per 3-byte group, writing into an
 * output array the caller must allocate before calling encode. encode writes from index 0: first a
 * group completed from carried tail bytes, then whole groups, then a 1- or 2-byte remainder, and
 * stores the character count in outputLength.
 */
package com.evrovan.map.loc;

final class Base64Encoder {

    public int outputLength;
    public byte output[] = null;
	/**
	 * Indexed by 6-bit values from 0 to 63.
	 */
	private static final byte ALPHABET[] = { 65, 66, 67, 68, 69, 70, 71, 72,
			73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89,
			90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109,
			110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122,
			48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 45, 95 };
    private final byte tail[] = new byte[2];
    private int tailCount;

    public Base64Encoder(byte input[])
    {
        tailCount = 0;
    }

    public final boolean encode(byte input[], int offset, int length)
    {
        byte alphabet[] = ALPHABET;
        byte out[] = output;
        int end = offset + length;
        // -1 marks that no carried group was formed, since a real 24-bit group value always lies
        // between 0 and 16777215.
        int value = -1;
        int p = offset;
//        先与上次遗留的字节拼成一组
        switch(tailCount)
        {
        case 1:
            // 剩余数据至少两个字节
            if(p + 2 <= end)
            {
                value = (255 & tail[0]) << 16 | (255 & input[p++]) << 8 | (255 & input[p++]);
                tailCount = 0;
            }
            break;

        case 2:
            if(p + 1 <= end)
            {
                value = (255 & tail[0]) << 16 | (255 & tail[1]) << 8 | (255 & input[p++]);
                tailCount = 0;
            }
            break;
        }
        int op = 0;
        if(value != -1)
        {
            out[0] = alphabet[63 & value >> 18];
            out[1] = alphabet[63 & value >> 12];
            out[2] = alphabet[63 & value >> 6];
            op = 4;
            out[3] = alphabet[value & 63];
        }
//        开始处理新来的数据，每次 3 字节
        for(; p + 3 <= end; op += 4)
        {
            // Packs three bytes into 24 bits and emits characters for bits 23-18, 17-12, 11-6 and
            // 5-0; masking with 255 stops negative bytes from sign-extending.
            value = (255 & input[p]) << 16 | (255 & input[p + 1]) << 8 | (255 & input[p + 2]);
            p += 3;
            out[op] = alphabet[63 & value >> 18];
            out[op + 1] = alphabet[63 & value >> 12];
            out[op + 2] = alphabet[63 & value >> 6];
            out[op + 3] = alphabet[value & 63];
        }

        if(p - tailCount == end - 1)
        {
            // 剩 1 个字节：输出 2 个字符
            int used;
            byte b;
            if(tailCount > 0)
            {
                b = tail[0];
                used = 1;
            } else
            {
                b = input[p];
                p++;
                used = 0;
            }
            // Shifting one byte left by 4 pads it to 12 bits, two characters: b = 0xFF gives value
            // 4080 and indices 63 and 48.
            value = (255 & b) << 4;
            tailCount -= used;
            out[op++] = alphabet[63 & value >> 6];
            out[op++] = alphabet[value & 63];
        } else
        if(p - tailCount == end - 2)
        {
            // 剩 2 个字节：输出 3 个字符
            int used = 0;
            byte first;
            if(tailCount > 1)
            {
                first = tail[0];
                used = 1;
            } else
            {
                first = input[p];
                p++;
            }
            byte second;
            if(tailCount > 0)
            {
                second = tail[used];
                used++;
            } else
            {
                second = input[p];
                p++;
            }
            // Two bytes fill 18 bits for three characters: first 0x01 and second 0x02 give value
            // 1032 and indices 0, 16 and 8.
            value = (255 & first) << 10 | (255 & second) << 2;
            tailCount -= used;
            out[op++] = alphabet[63 & value >> 12];
            out[op++] = alphabet[63 & value >> 6];
            out[op++] = alphabet[value & 63];
        }
        assert tailCount == 0;
        assert p == end;
        // Base64 checks this count against the length it computed beforehand.
        outputLength = op;
        return true;
    }
}
