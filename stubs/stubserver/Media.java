// Stand-in for the app's backend server (see MarketServer): makes the files it serves, placeholder
// images and the captcha as PNG, and the APK / data-pack zips of the catalogue apps.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds response bytes in memory. placeholder and captcha lay out pixels as 0xRRGGBB arrays, and
 * png encodes them into IHDR, IDAT and IEND chunks. apk and dataPack put fixed entries into zips
 * whose filler comes from a Random seeded by a string hash, so equal arguments always give equal
 * bytes. captcha takes only the characters 0 to 9, since each one indexes DIGITS.
 */
final class Media {

    private Media() {
    }

    /** 5x7 digits, one int per row, the low 5 bits from left to right. */
    private static final int[][] DIGITS = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
            {30, 1, 1, 14, 1, 1, 30}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
            {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
            {14, 17, 17, 15, 1, 2, 12}};

    /** A solid placeholder whose size follows the kind of image named by the path. */
    static byte[] placeholder(String path) {
        int w = 96, h = 96;
        if (path.startsWith("img/shot/")) {
            w = 180; h = 320;
        } else if (path.startsWith("img/thumb/")) {
            w = 90; h = 160;
        } else if (path.startsWith("img/banner/") || path.startsWith("img/cover/")) {
            w = 320; h = 140;
        }
        int hash = path.hashCode();
        int rgb = 0x404040 | (hash & 0xBFBFBF);
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, rgb);
        return png(w, h, px);
    }

    /** The captcha: the digits drawn large on a light background with a few noise dots. */
    static byte[] captcha(String text) {
        int scale = 4, w = 20 + text.length() * 6 * scale, h = 7 * scale + 12;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xEEF2F6);
        Random r = new Random(text.hashCode());
        for (int n = 0; n < text.length(); n++) {
            int[] glyph = DIGITS[text.charAt(n) - '0'];
            int ox = 10 + n * 6 * scale, oy = 6 + r.nextInt(3) - 1, color = 0x203060 + r.nextInt(0x40) * 0x10000;
            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 5; x++) {
                    if ((glyph[y] >> (4 - x) & 1) != 0) {
                        for (int dy = 0; dy < scale; dy++) {
                            for (int dx = 0; dx < scale; dx++) {
                                px[(oy + y * scale + dy) * w + ox + x * scale + dx] = color;
                            }
                        }
                    }
                }
            }
        }
        for (int n = 0; n < w * h / 40; n++) {
            px[r.nextInt(w * h)] = 0x8090A0;
        }
        return png(w, h, px);
    }

    /** Encodes RGB pixels (0xRRGGBB) as a PNG: 8-bit truecolour, no filtering. */
    static byte[] png(int w, int h, int[] px) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = px[y * w + x];
                    z.write(c >> 16 & 255);
                    z.write(c >> 8 & 255);
                    z.write(c & 255);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 255);
        out.write(v >>> 8 & 255);
        out.write(v & 255);
    }

    /** An APK-shaped zip for a package and version, its bytes fixed by the arguments. */
    static byte[] apk(String packageName, int versionCode, String versionName, String title) {
        String manifest = "<manifest package=\"" + packageName + "\" versionCode=\"" + versionCode
                + "\" versionName=\"" + versionName + "\" label=\"" + title + "\"/>\n";
        return zip(new String[]{"AndroidManifest.xml", "classes.dex", "assets/about.txt"},
                new byte[][]{manifest.getBytes(StandardCharsets.UTF_8), noise(packageName + versionCode, 48 * 1024),
                        (title + " " + versionName + "\n").getBytes(StandardCharsets.UTF_8)});
    }

    /** A data pack: one obb file under Android/obb/<package>/, as the unzip step expects. */
    static byte[] dataPack(String packageName, int versionCode) {
        String obb = "Android/obb/" + packageName + "/main." + versionCode + "." + packageName + ".obb";
        return zip(new String[]{obb}, new byte[][]{noise(obb, 64 * 1024)});
    }

    private static byte[] noise(String seed, int size) {
        byte[] b = new byte[size];
        new Random(seed.hashCode()).nextBytes(b);
        return b;
    }

    private static byte[] zip(String[] names, byte[][] contents) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            for (int i = 0; i < names.length; i++) {
                ZipEntry e = new ZipEntry(names[i]);
                e.setTime(1764547200000L);
                zip.putNextEntry(e);
                zip.write(contents[i]);
                zip.closeEntry();
            }
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
