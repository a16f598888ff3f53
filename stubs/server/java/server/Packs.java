/* Stand-in storage for the backend replacement: the pack archives the app downloads from its storage host (BCS_HOST, bucket "bcs"), built on first request from plain placeholder files. */
package server;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** Serves "/bcs/<kind>/<id>.zip": each kind (book, answer, tietu, ...) registers a builder; a pack is built once and kept. */
final class Packs {
    /** Builds the archive of one pack, or null when there is no such pack. */
    interface Builder {
        byte[] build(String id) throws IOException;
    }

    private static final Map<BackendServer, Packs> ALL = new WeakHashMap<BackendServer, Packs>();

    private final Map<String, Builder> kinds = new ConcurrentHashMap<String, Builder>();
    private final Map<String, byte[]> made = new ConcurrentHashMap<String, byte[]>();

    /** The one instance of a server; the first call registers the "/bcs/" source. */
    static synchronized Packs of(BackendServer s) {
        Packs packs = ALL.get(s);
        if (packs == null) {
            System.setProperty("java.awt.headless", "true");
            packs = new Packs();
            ALL.put(s, packs);
            final Packs p = packs;
            s.files("/bcs/", (path, call) -> p.get(path));
        }
        return packs;
    }

    /** Registers the builder of the packs named "/<kind>/<id>.zip". */
    void kind(String kind, Builder builder) {
        kinds.put(kind, builder);
    }

    private synchronized byte[] get(String path) throws IOException {
        byte[] body = made.get(path);
        if (body != null) return body;
        int slash = path.indexOf('/');
        if (slash < 0 || !path.endsWith(".zip")) return null;
        Builder b = kinds.get(path.substring(0, slash));
        if (b == null) return null;
        body = b.build(path.substring(slash + 1, path.length() - 4));
        if (body != null) made.put(path, body);
        return body;
    }

    /** A zip of the entries (name to bytes), encrypted with the password when it is not empty. */
    static byte[] zip(String password, Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean encrypt = password != null && !password.isEmpty();
        try (ZipOutputStream zip = encrypt ? new ZipOutputStream(out, password.toCharArray()) : new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipParameters p = new ZipParameters();
                p.setFileNameInZip(e.getKey());
                p.setEncryptFiles(encrypt);
                p.setEncryptionMethod(encrypt ? EncryptionMethod.ZIP_STANDARD : EncryptionMethod.NONE);
                zip.putNextEntry(p);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A PNG of one solid colour (0xRRGGBB), or fully transparent when rgb is negative. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        if (rgb >= 0) {
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, w, h);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A WAV of ms milliseconds of silence (8 kHz, 8-bit mono). */
    static byte[] silence(int ms) {
        int samples = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) b.put((byte) 128);
        return b.array();
    }
}
