/*
 * Provides a stream cipher built on a 256-entry byte permutation that writes its output as
 * upper-case hex, plus a static helper that turns hex digit pairs back into characters. Each crypt
 * call rebuilds the permutation from the key, XORs every character of the buffer with the
 * generated stream, and then expands the buffer in place so each character becomes two hex digits.
 */
package com.quanenia.core.util;

public class DDCrypt {

    private static final int    CRYPT_KEY_LEN  = 32;
    private static final int    CRYPT_KEY_MASK = CRYPT_KEY_LEN - 1;
    private static final byte[] CRYPT_KEY_DATA  = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                                   0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] CRYPT_HEX_DATA  =  {'0', '1', '2', '3', '4', '5', '6', '7',
                                                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * crypt reads these aliases rather than the arrays they point to.
     */
    private static final byte[] CRYPT_KEY       = CRYPT_KEY_DATA;
    private static final byte[] CRYPT_HEX       = CRYPT_HEX_DATA;


    /**
     * Number of leading characters that crypt XORs but leaves as they are, without hex expansion.
     */
    private int     m_cryptHead;
    private byte[]  m_cryptS;

    /**
     * Fills the permutation with 0..255, then swaps each slot i with slot j. j keeps a running sum
     * of the slot value and key byte i % keyLen, taken modulo 256.
     */
    private void initKey(final byte[] key, int keyLen)
    {
        this.m_cryptS = new byte[256];

        int j = 0;

        for (int i = 0; i < 256; ++i)
        {
            this.m_cryptS[i] = (byte) i;
        }

        for (int i = 0; i < 256; ++i)
        {
            j = (m_cryptS[i] & 0xFF) + j + key[i % keyLen];
            j = j & 0xFF;


            byte temp = this.m_cryptS[j];
            this.m_cryptS[j] = this.m_cryptS[i];
            this.m_cryptS[i] = temp;

        }
    }

    /**
     * Joins two upper-case hex digit characters into one value. For example, ('3','C') gives 3<<4
     * | 12 = 0x3C; a lower-case letter would decode to the wrong value.
     */
    public static char nybbleToChar(char ch, char cl)
    {
        ch &= 0xFF;
        cl &= 0xFF;

        char rtn = 0;

        // high nybble
        rtn = ch >= 'A'
                ? (char) (((ch - 0x41) + 0x0A) << 4)
                : (char) ((ch - 0x30) << 4);

        // low nybble
        rtn |= cl >= 'A'
                ? (char) ((cl - 0x41) + 0x0A)
                : (char) (cl - 0x30);

        return rtn;
    }

    public static DDCrypt setup() {

        return (new DDCrypt());
    }

    /**
     * Decodes hex digit pairs into characters, so "4a" becomes "J" after upper-casing; an
     * odd-length input makes the second read throw ArrayIndexOutOfBoundsException.
     */
    public static String stringToHex(String str) {

        char [] array = str.toUpperCase().toCharArray();
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < array.length;) {

            result.append(nybbleToChar(array[i++], array[i++]));
        }

        return result.toString();
    }

    public void crypt(StringBuffer text)
    {
        int len = text.length();

        // Because the permutation is rebuilt here, every call starts the same stream from the
        // beginning.
        initKey(CRYPT_KEY, CRYPT_KEY_LEN);

        int i = 0, j = 0;

        for (int k = 0; k < len; ++k)
        {
            i = (i + 1) & 0xFF;

            j = (m_cryptS[i] + j) & 0xFF;
            byte temp = m_cryptS[j];
            m_cryptS[j] = m_cryptS[i];
            m_cryptS[i] = temp;

            int t = (m_cryptS[i] + m_cryptS[j]) & 0xFF;

            // The byte is sign-extended, which can set high char bits; the hex pass below keeps
            // only the low 8 bits.
            text.setCharAt(k, (char)(m_cryptS[t] ^ text.charAt(k)));

        }

        len -= m_cryptHead;

        char t = 0;

        // The buffer grows to head + 2*len before writing, e.g. 3 characters with head 0 become 6.
        text.setLength(m_cryptHead + (len << 1));


        // Runs backwards because output slots 2i+head and 2i+head+1 lie at or after input slot
        // i+head; going forward would overwrite characters not yet read. For example, 0xA7 becomes
        // 'A','7'.
        for (i = len - 1; i >= 0; --i)
        {
            t = text.charAt(i + m_cryptHead);

            // high nybble
            text.setCharAt((i << 1) + m_cryptHead, (char) CRYPT_HEX[(t & 0xF0) >> 4]);
            // low nybble
            text.setCharAt((i << 1) + m_cryptHead + 1, (char) CRYPT_HEX[t & 0x0F]);

        }
    }
}
