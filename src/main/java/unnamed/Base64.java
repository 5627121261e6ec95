/*
 * Converts between bytes and standard Base64 text with '=' padding, using two lookup tables filled
 * by the static initializer. encode turns each 3-byte group into 4 characters and pads the last
 * group. decode first removes whitespace in place, then checks every character and the padding,
 * and returns null on malformed input.
 */
package unnamed;

@SuppressWarnings("unused")
public final class Base64 {
    private static final int BASELENGTH = 128;
    private static final int LOOKUPLENGTH = 64;
    private static final int TWENTYFOURBITGROUP = 24;
    private static final int EIGHTBIT = 8;
    private static final int SIXTEENBIT = 16;
    private static final int FOURBYTE = 4;
    private static final int SIGN = -128;
    /**
     * '=' stays -1 in DECODEMAP, so isData rejects it and padding is checked separately with
     * isPad.
     */
    private static char PAD = '=';
    private static final byte[] DECODEMAP = new byte[BASELENGTH];
    private static final char[] ENCODEMAP = new char[LOOKUPLENGTH];

    private static boolean isWhiteSpace(char octet) {
        return octet == 32 || octet == 13 || octet == 10 || octet == 9;
    }

    private static boolean isPad(char octet) {
        return octet == PAD;
    }

    /**
     * Codes of 128 and above are rejected before indexing, so DECODEMAP is never read out of
     * bounds.
     */
    private static boolean isData(char octet) {
        return octet < BASELENGTH && DECODEMAP[octet] != -1;
    }

    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        int lengthDataBits = binaryData.length * EIGHTBIT;
        // An empty array gives an empty string, and null gives null.
        if (lengthDataBits == 0) {
            return "";
        }
        // The remainder picks the tail: 0 means no padding, 8 one leftover byte, 16 two. For 5
        // bytes, 40 bits give 1 full triplet and remainder 16, so 2 quartets and 8 characters
        // ending in one '='.
        int fewerThan24bits = lengthDataBits % TWENTYFOURBITGROUP;
        int numberTriplets = lengthDataBits / TWENTYFOURBITGROUP;
        int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
        char[] encodedData = new char[numberQuartet * FOURBYTE];
        int dataIndex = 0;
        int encodedIndex = 0;
        for (int i = 0; i < numberTriplets; ++i) {
            byte b1 = binaryData[dataIndex++];
            byte b2 = binaryData[dataIndex++];
            byte b3 = binaryData[dataIndex++];
            byte b2Low4 = (byte) (b2 & 0xF);
            byte b1Low2 = (byte) (b1 & 3);
            // Shifting a negative byte sign-extends it, so the XOR clears the copied high bits.
            // For 0xFF, -1 >> 2 stays -1, and ^ 0xC0 leaves 0x3F, which is index 63.
            byte b1High6 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
            byte b2High4 = (b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xF0);
            byte b3High2 = (b3 & 0x80) == 0 ? (byte) (b3 >> 6) : (byte) (b3 >> 6 ^ 0xFC);
            encodedData[encodedIndex++] = ENCODEMAP[b1High6];
            encodedData[encodedIndex++] = ENCODEMAP[b2High4 | b1Low2 << 4];
            encodedData[encodedIndex++] = ENCODEMAP[b3High2 | b2Low4 << 2];
            encodedData[encodedIndex++] = ENCODEMAP[b3 & 0x3F];
        }
        // One leftover byte yields two characters and two pads, and its low 2 bits become the high
        // bits of the second index.
        if (fewerThan24bits == EIGHTBIT) {
            byte b1 = binaryData[dataIndex];
            byte b1Low2 = (byte) (b1 & 3);
            byte b1High6 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
            encodedData[encodedIndex++] = ENCODEMAP[b1High6];
            encodedData[encodedIndex++] = ENCODEMAP[b1Low2 << 4];
            encodedData[encodedIndex++] = PAD;
            encodedData[encodedIndex++] = PAD;
        } else if (fewerThan24bits == SIXTEENBIT) {
            byte b1 = binaryData[dataIndex];
            byte b2 = binaryData[dataIndex + 1];
            byte b2Low4 = (byte) (b2 & 0xF);
            byte b1Low2 = (byte) (b1 & 3);
            byte b1High6 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
            byte b2High4 = (b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xF0);
            encodedData[encodedIndex++] = ENCODEMAP[b1High6];
            encodedData[encodedIndex++] = ENCODEMAP[b2High4 | b1Low2 << 4];
            encodedData[encodedIndex++] = ENCODEMAP[b2Low4 << 2];
            encodedData[encodedIndex++] = PAD;
        }
        return new String(encodedData);
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        char[] base64Data = encoded.toCharArray();
        // Space, CR, LF and tab are dropped before the length check, so line-wrapped input still
        // decodes.
        int len = stripWhiteSpace(base64Data);
        // A length that is not a multiple of 4 after stripping returns null, while empty or
        // all-whitespace input gives an empty array.
        if (len % FOURBYTE != 0) {
            return null;
        }
        int numberQuadruple = len / FOURBYTE;
        if (numberQuadruple == 0) {
            return new byte[0];
        }
        int dataIndex = 0;
        int encodedIndex = 0;
        // Sized for full groups; the padded cases copy into a shorter array.
        byte[] decodedData = new byte[numberQuadruple * 3];
        char d1;
        // Every quadruple but the last must hold four data characters, so a pad here returns null.
        for (int i = 0; i < numberQuadruple - 1; ++i) {
            char c1;
            char c2;
            char c3;
            if (!isData(d1 = base64Data[dataIndex++]) || !isData(c1 = base64Data[dataIndex++]) || !isData(c2 = base64Data[dataIndex++]) || !isData(c3 = base64Data[dataIndex++])) {
                return null;
            }
            byte b1 = DECODEMAP[d1];
            byte b2 = DECODEMAP[c1];
            byte b3 = DECODEMAP[c2];
            byte b4 = DECODEMAP[c3];
            // Four 6-bit values pack into three bytes: "TWFu" gives 19, 22, 5, 46, which become
            // 77, 97 and 110 (the last from 5 << 6 | 46 = 366, cast to byte).
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) ((b2 & 0xF) << 4 | b3 >> 2 & 0xF);
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
        }
        // the last quadruple may end with one or two pad characters
        char c1;
        if (!isData(d1 = base64Data[dataIndex++]) || !isData(c1 = base64Data[dataIndex++])) {
            return null;
        }
        char d2 = base64Data[dataIndex++];
        char d3 = base64Data[dataIndex++];
        if (isData(d2) && isData(d3)) {
            byte b1 = DECODEMAP[d1];
            byte b2 = DECODEMAP[c1];
            byte b3 = DECODEMAP[d2];
            byte b4 = DECODEMAP[d3];
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) ((b2 & 0xF) << 4 | b3 >> 2 & 0xF);
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
            return decodedData;
        } else if (isPad(d2) && isPad(d3)) {
            byte b1 = DECODEMAP[d1];
            byte b2 = DECODEMAP[c1];
            if ((b2 & 0xF) != 0) {
                return null;
            }
            byte[] tmp = new byte[(numberQuadruple - 1) * 3 + 1];
            System.arraycopy(decodedData, 0, tmp, 0, (numberQuadruple - 1) * 3);
            tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
            return tmp;
        }
        // "xxx=" holds two bytes, and the third character's low 2 bits must be zero. Any other
        // mix, such as "xx=x", falls through to null.
        if (!isPad(d2) && isPad(d3)) {
            byte b1 = DECODEMAP[d1];
            byte b2 = DECODEMAP[c1];
            byte b3 = DECODEMAP[d2];
            if ((b3 & 3) != 0) {
                return null;
            }
            byte[] tmp = new byte[(numberQuadruple - 1) * 3 + 2];
            System.arraycopy(decodedData, 0, tmp, 0, (numberQuadruple - 1) * 3);
            tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            tmp[encodedIndex] = (byte) ((b2 & 0xF) << 4 | b3 >> 2 & 0xF);
            return tmp;
        }
        return null;
    }

    /**
     * Compacts the non-whitespace characters to the front of the same array and returns their
     * count; slots past that count keep stale characters.
     */
    private static int stripWhiteSpace(char[] data) {
        if (data == null) {
            return 0;
        }
        int len = data.length;
        int newSize = 0;
        for (int i = 0; i < len; ++i) {
            if (Base64.isWhiteSpace(data[i])) continue;
            data[newSize++] = data[i];
        }
        return newSize;
    }

    static {
        // Every code starts as -1 (invalid). The standard alphabet is then filled both ways:
        // uppercase 0–25, lowercase 26–51, digits 52–61, '+' 62 and '/' 63.
        for (int i = 0; i < BASELENGTH; ++i) {
            Base64.DECODEMAP[i] = -1;
        }
        for (int i = 90; i >= 65; --i) {
            Base64.DECODEMAP[i] = (byte) (i - 65);
        }
        for (int i = 122; i >= 97; --i) {
            Base64.DECODEMAP[i] = (byte) (i - 97 + 26);
        }
        for (int i = 57; i >= 48; --i) {
            Base64.DECODEMAP[i] = (byte) (i - 48 + 52);
        }
        Base64.DECODEMAP[43] = 62;
        Base64.DECODEMAP[47] = 63;
        for (int i = 0; i <= 25; ++i) {
            Base64.ENCODEMAP[i] = (char) (65 + i);
        }
        int i = 26;
        int j = 0;
        while (i <= 51) {
            Base64.ENCODEMAP[i] = (char) (97 + j++);
            ++i;
        }
        i = 52;
        j = 0;
        while (i <= 61) {
            Base64.ENCODEMAP[i] = (char) (48 + j++);
            ++i;
        }
        Base64.ENCODEMAP[62] = 43;
        Base64.ENCODEMAP[63] = 47;
    }
}
