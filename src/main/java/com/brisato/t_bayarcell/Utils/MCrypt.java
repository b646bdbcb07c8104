package com.brisato.t_bayarcell.Utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC without padding, shared with the server: the text is padded with spaces to a multiple of
 * 16 bytes before it is encrypted, which is why every caller trims what decrypt gives back.
 * Values travel as lower-case hex.
 */
public class MCrypt {

    /**
     * The IV must be 16 bytes for CBC, and the key 16, 24 or 32 bytes for AES. Both are taken as
     * US-ASCII bytes.
     */
    private static final String iv = "tBayarCell-IV-16";
    private static final String SecretKey = "tBayarCell-Key16";

    private IvParameterSpec ivspec;
    private SecretKeySpec keyspec;
    private Cipher cipher;

    public MCrypt() {
        ivspec = new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII));
        keyspec = new SecretKeySpec(SecretKey.getBytes(StandardCharsets.US_ASCII), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(String text) throws Exception {
        // Each call re-inits the shared cipher with the same IV, so equal texts give equal output.
        // One instance must not be used from two threads at once.
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        // Padding counts UTF-8 bytes, not characters. A 15-character text with one two-byte letter
        // is already 16 bytes and gets no padding.
        return cipher.doFinal(padString(text.getBytes(StandardCharsets.UTF_8)));
    }

    public byte[] decrypt(String code) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        // NoPadding adds nothing, so the decoded length must be a multiple of 16 bytes (32 hex
        // digits per block), or doFinal rejects it.
        return cipher.doFinal(hexToBytes(code));
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder str = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xF undoes sign extension: for byte 0xFF, (b >> 4) is -1 and & 0xF
            // gives 15, so "ff". Character.forDigit gives lower-case.
            str.append(Character.forDigit((b >> 4) & 0xF, 16));
            str.append(Character.forDigit(b & 0xF, 16));
        }
        return str.toString();
    }

    private static byte[] hexToBytes(String str) {
        int len = str.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + len);
        }
        byte[] buffer = new byte[len / 2];
        for (int i = 0; i < buffer.length; i++) {
            int hi = Character.digit(str.charAt(i * 2), 16);
            int lo = Character.digit(str.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + str);
            }
            // "0a1f" becomes {0x0a, 0x1f}. Upper- and lower-case digits are both accepted.
            buffer[i] = (byte) ((hi << 4) | lo);
        }
        return buffer;
    }

    // Pads with spaces to the next multiple of 16 bytes; an empty text becomes one block of spaces.
    private static byte[] padString(byte[] source) {
        // 20 bytes give padLength 12 and a 32-byte result. 32 bytes give padLength 16, and the
        // same array is returned unchanged.
        int padLength = 16 - (source.length % 16);
        if (source.length > 0 && padLength == 16) {
            return source;
        }
        byte[] padded = new byte[source.length + padLength];
        System.arraycopy(source, 0, padded, 0, source.length);
        for (int i = source.length; i < padded.length; i++) {
            padded[i] = ' ';
        }
        return padded;
    }
}
