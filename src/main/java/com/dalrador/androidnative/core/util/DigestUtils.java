package com.dalrador.androidnative.core.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility methods for calculating the MD5 hash of a string or byte array.
 */
public class DigestUtils {

    /**
     * Responsible for getting an MD5 hash from the given string and returning it as string
     *
     * @param s             The string to convert to MD5 hash
     * @param shouldCapitol Whether or not the hash should be capitalized
     * @return MD5 hash of given string.
     */
    public static String getMd5Hash(final String s, boolean shouldCapitol) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset (UTF-8 on Android), so non-ASCII input
            // is hashed as those bytes.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String, padded with leading zeros to the full 32 characters
            String h = new BigInteger(1, messageDigest).toString(16);
            // BigInteger drops leading zeros. A digest whose first byte is 0x0a gives 31 hex
            // characters, so one "0" is prepended to make 32.
            while (h.length() < 32) {
                h = "0" + h;
            }

            // Upper-casing only affects the hex letters a to f.
            return shouldCapitol ? h.toUpperCase() : h;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A null input ends up here, so the method returns an empty string instead of a hash.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Responsible for getting the MD5 hash in lower case
     *
     * @param s The string to convert to MD5 hash
     * @return MD5 hash of given string.
     */
    public static String getMd5Hash(final String s) {
        return DigestUtils.getMd5Hash(s, false);
    }

    /**
     * Responsible for getting a MD5 hash from the given byte array and returning it as a byte
     *
     * @param byteArray The byte array to generate md5 hash for
     * @return MD5 hash of the supplied byte array
     */
    public static byte[] getMd5Hash(final byte[] byteArray) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            return digest.digest(byteArray);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null is returned only when MD5 is unavailable.
        return null;
    }

}
