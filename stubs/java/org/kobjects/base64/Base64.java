// Stand-in for kobjects' org.kobjects.base64.Base64 (a library no registry serves).
// Working encoder/decoder over java.util.Base64, with only the two members the app uses.
package org.kobjects.base64;

public class Base64 {

    private Base64() {
    }

    /** Standard Base64 (RFC 4648 alphabet, '=' padding), on one line. A null array gives null. */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes standard Base64. Line breaks, spaces and other characters outside the alphabet are
     * skipped, as a tolerant decoder does. A null string gives null; malformed input throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
