// Stand-in for kobjects' org.kobjects.base64.Base64 (shipped with ksoap2, which no registry
// serves): Base64 decoding of the text the web service sends.
package org.kobjects.base64;

public class Base64 {

    /**
     * Decodes standard Base64; line breaks and other whitespace are skipped.
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
