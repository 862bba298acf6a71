package alpha.xtractorxm360.android;

/**
 * Raw XXTEA (corrected Block TEA) over 32-bit words, as the XM3.1 transponder uses it. The data
 * length must be a multiple of 4 and is kept: no length word is added and no padding is removed.
 * Bytes become words big-endian, in both the data and the 16-byte key (so the key words are the
 * ints that XM31Extractor packs with a ByteBuffer). Fewer than two words are returned unchanged.
 */
public final class XXTEA {

    private static final int DELTA = 0x9E3779B9;

    private XXTEA() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        int[] v = toWords(data);
        int[] k = toWords(key);
        int n = v.length;
        if (n > 1) {
            int rounds = 6 + 52 / n;
            int sum = 0;
            int z = v[n - 1];
            int y;
            while (rounds-- > 0) {
                sum += DELTA;
                int e = (sum >>> 2) & 3;
                int p;
                for (p = 0; p < n - 1; p++) {
                    y = v[p + 1];
                    z = v[p] += mx(sum, y, z, p, e, k);
                }
                y = v[0];
                z = v[n - 1] += mx(sum, y, z, p, e, k);
            }
        }
        return toBytes(v, data);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        int[] v = toWords(data);
        int[] k = toWords(key);
        int n = v.length;
        if (n > 1) {
            int rounds = 6 + 52 / n;
            int sum = rounds * DELTA;
            int y = v[0];
            int z;
            while (rounds-- > 0) {
                int e = (sum >>> 2) & 3;
                int p;
                for (p = n - 1; p > 0; p--) {
                    z = v[p - 1];
                    y = v[p] -= mx(sum, y, z, p, e, k);
                }
                z = v[n - 1];
                y = v[0] -= mx(sum, y, z, p, e, k);
                sum -= DELTA;
            }
        }
        return toBytes(v, data);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    /**
     * Whole words only; trailing bytes beyond the last whole word are left out.
     */
    private static int[] toWords(byte[] bytes) {
        int[] words = new int[bytes.length / 4];
        for (int i = 0; i < words.length; i++) {
            words[i] = ((bytes[4 * i] & 0xFF) << 24) | ((bytes[4 * i + 1] & 0xFF) << 16)
                    | ((bytes[4 * i + 2] & 0xFF) << 8) | (bytes[4 * i + 3] & 0xFF);
        }
        return words;
    }

    /**
     * The words as bytes, in an array as long as the original; bytes after the last whole word are
     * copied through.
     */
    private static byte[] toBytes(int[] words, byte[] original) {
        byte[] bytes = original.clone();
        for (int i = 0; i < words.length; i++) {
            bytes[4 * i] = (byte) (words[i] >>> 24);
            bytes[4 * i + 1] = (byte) (words[i] >>> 16);
            bytes[4 * i + 2] = (byte) (words[i] >>> 8);
            bytes[4 * i + 3] = (byte) words[i];
        }
        return bytes;
    }
}
