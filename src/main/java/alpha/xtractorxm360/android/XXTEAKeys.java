package alpha.xtractorxm360.android;

/**
 * XXTEA keys of the XM3.1 transponder, each four ints packed big-endian into 16 bytes. The first
 * one decrypts the transponder's replies (XM31Extractor.decodeXM31Response).
 */
public enum XXTEAKeys {
    /**
     * Made-up value for the transponder stand-in; replace it with the device's reply key.
     */
    RESPONSE(new int[]{0x01234567, 0x89ABCDEF, 0xFEDCBA98, 0x76543210});

    private final int[] keyValue;

    XXTEAKeys(int[] keyValue) {
        this.keyValue = keyValue;
    }

    public int[] getKeyValue() {
        return keyValue;
    }
}
