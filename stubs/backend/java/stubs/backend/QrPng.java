// Stand-in for the app's backend: QR codes as PNG images (the invite page's registration code, the official account's code).
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Encodes text as a QR code (byte mode, error correction level M, versions 1 to 10, mask 0) and draws
 * it as a greyscale PNG with a quiet zone of 4 modules.
 */
final class QrPng {

    /** Level M, per version 1..10: error correction codewords per block and number of blocks. */
    private static final int[] ECC_PER_BLOCK = {0, 10, 16, 26, 18, 24, 16, 18, 22, 22, 26};
    private static final int[] BLOCKS = {0, 1, 1, 1, 2, 2, 4, 4, 4, 5, 5};
    /** Format bits of level M. */
    private static final int LEVEL_M = 0;

    private final int size;
    private final boolean[][] dark;
    private final boolean[][] function;

    private QrPng(int version) {
        size = version * 4 + 17;
        dark = new boolean[size][size];
        function = new boolean[size][size];
    }

    /** The PNG of a QR code for {@code text}, {@code scale} pixels a module. */
    static byte[] png(String text, int scale) {
        QrPng q = encode(text.getBytes(StandardCharsets.UTF_8));
        return q.toPng(scale);
    }

    private static QrPng encode(byte[] data) {
        for (int v = 1; v <= 10; v++) {
            int capacity = dataCodewords(v) * 8;
            int countBits = v <= 9 ? 8 : 16;
            int needed = 4 + countBits + data.length * 8;
            if (needed > capacity) continue;
            Bits bits = new Bits();
            bits.add(0b0100, 4);
            bits.add(data.length, countBits);
            for (byte b : data) bits.add(b & 0xFF, 8);
            bits.add(0, Math.min(4, capacity - bits.length));
            bits.add(0, (8 - bits.length % 8) % 8);
            for (int pad = 0xEC; bits.length < capacity; pad ^= 0xEC ^ 0x11) bits.add(pad, 8);
            QrPng q = new QrPng(v);
            q.drawFunctionPatterns(v);
            q.drawCodewords(q.withEcc(v, bits.bytes()));
            q.applyMask0();
            return q;
        }
        throw new IllegalArgumentException("text too long for a QR code of version 10: " + data.length + " bytes");
    }

    private static int rawModules(int v) {
        int n = (16 * v + 128) * v + 64;
        if (v >= 2) {
            int align = v / 7 + 2;
            n -= (25 * align - 10) * align - 55;
            if (v >= 7) n -= 36;
        }
        return n;
    }

    private static int dataCodewords(int v) {
        return rawModules(v) / 8 - ECC_PER_BLOCK[v] * BLOCKS[v];
    }

    // ---------------------------------------------------------------- function patterns

    private void set(int x, int y, boolean isDark) {
        dark[y][x] = isDark;
        function[y][x] = true;
    }

    private void drawFunctionPatterns(int v) {
        for (int i = 0; i < size; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        finder(3, 3);
        finder(size - 4, 3);
        finder(3, size - 4);
        int[] pos = alignmentPositions(v);
        int n = pos.length;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                if (i == 0 && j == 0 || i == 0 && j == n - 1 || i == n - 1 && j == 0) continue;
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) set(pos[i] + dx, pos[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }
        drawFormat();
        if (v >= 7) {
            int rem = v;
            for (int i = 0; i < 12; i++) rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
            long bits = (long) v << 12 | rem;
            for (int i = 0; i < 18; i++) {
                boolean bit = ((bits >>> i) & 1) != 0;
                int a = size - 11 + i % 3;
                int b = i / 3;
                set(a, b, bit);
                set(b, a, bit);
            }
        }
    }

    private void finder(int cx, int cy) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int x = cx + dx;
                int y = cy + dy;
                if (x < 0 || x >= size || y < 0 || y >= size) continue;
                int d = Math.max(Math.abs(dx), Math.abs(dy));
                set(x, y, d != 2 && d != 4);
            }
        }
    }

    private int[] alignmentPositions(int v) {
        if (v == 1) return new int[0];
        int n = v / 7 + 2;
        int step = (v * 4 + n * 2 + 1) / (n * 2 - 2) * 2;
        int[] out = new int[n];
        out[0] = 6;
        for (int i = n - 1, p = size - 7; i >= 1; i--, p -= step) out[i] = p;
        return out;
    }

    /** Format information of level M with mask 0, both copies, and the dark module. */
    private void drawFormat() {
        int data = LEVEL_M << 3;
        int rem = data;
        for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) set(8, i, bit(bits, i));
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) set(14 - i, 8, bit(bits, i));
        for (int i = 0; i < 8; i++) set(size - 1 - i, 8, bit(bits, i));
        for (int i = 8; i < 15; i++) set(8, size - 15 + i, bit(bits, i));
        set(8, size - 8, true);
    }

    private static boolean bit(int x, int i) {
        return ((x >>> i) & 1) != 0;
    }

    // ---------------------------------------------------------------- data

    /** The data codewords split into blocks, each followed by its Reed-Solomon codewords, interleaved. */
    private byte[] withEcc(int v, byte[] data) {
        int blocks = BLOCKS[v];
        int eccLen = ECC_PER_BLOCK[v];
        int raw = rawModules(v) / 8;
        int shortBlocks = blocks - raw % blocks;
        int shortLen = raw / blocks;
        byte[] divisor = rsDivisor(eccLen);
        byte[][] all = new byte[blocks][];
        for (int i = 0, k = 0; i < blocks; i++) {
            int len = shortLen - eccLen + (i < shortBlocks ? 0 : 1);
            byte[] dat = java.util.Arrays.copyOfRange(data, k, k + len);
            k += len;
            byte[] ecc = rsRemainder(dat, divisor);
            byte[] block = new byte[shortLen + 1];
            System.arraycopy(dat, 0, block, 0, len);
            System.arraycopy(ecc, 0, block, shortLen + 1 - eccLen, eccLen);
            all[i] = block;
        }
        byte[] out = new byte[raw];
        int n = 0;
        for (int i = 0; i < shortLen + 1; i++) {
            for (int j = 0; j < blocks; j++) {
                if (i != shortLen - eccLen || j >= shortBlocks) out[n++] = all[j][i];
            }
        }
        return out;
    }

    private static byte[] rsDivisor(int degree) {
        byte[] r = new byte[degree];
        r[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                r[j] = (byte) gfMul(r[j] & 0xFF, root);
                if (j + 1 < degree) r[j] ^= r[j + 1];
            }
            root = gfMul(root, 0x02);
        }
        return r;
    }

    private static byte[] rsRemainder(byte[] data, byte[] divisor) {
        byte[] r = new byte[divisor.length];
        for (byte b : data) {
            int factor = (b ^ r[0]) & 0xFF;
            System.arraycopy(r, 1, r, 0, r.length - 1);
            r[r.length - 1] = 0;
            for (int i = 0; i < r.length; i++) r[i] ^= (byte) gfMul(divisor[i] & 0xFF, factor);
        }
        return r;
    }

    private static int gfMul(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    /** Places the codewords in the two-column zigzag from the bottom right. */
    private void drawCodewords(byte[] data) {
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) right = 5;
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!function[y][x] && i < data.length * 8) {
                        dark[y][x] = ((data[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                        i++;
                    }
                }
            }
        }
    }

    private void applyMask0() {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) if (!function[y][x] && (x + y) % 2 == 0) dark[y][x] = !dark[y][x];
        }
    }

    // ---------------------------------------------------------------- PNG

    private byte[] toPng(int scale) {
        int border = 4;
        int px = (size + 2 * border) * scale;
        byte[] raw = new byte[px * (px + 1)];
        for (int y = 0; y < px; y++) {
            int row = y * (px + 1);
            raw[row] = 0; // filter: none
            int my = y / scale - border;
            for (int x = 0; x < px; x++) {
                int mx = x / scale - border;
                boolean on = mx >= 0 && my >= 0 && mx < size && my < size && dark[my][mx];
                raw[row + 1 + x] = (byte) (on ? 0 : 255);
            }
        }
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, px);
        putInt(ihdr, 4, px);
        ihdr[8] = 8; // bit depth; colour type 0 (greyscale), default compression, filter, no interlace
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /** A growing bit string, most significant bit first. */
    private static final class Bits {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int pending;
        private int pendingCount;
        int length;

        void add(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                pending = pending << 1 | ((value >>> i) & 1);
                length++;
                if (++pendingCount == 8) {
                    bytes.write(pending);
                    pending = 0;
                    pendingCount = 0;
                }
            }
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }
}
