/* Stand-in art for the backend replacement: plain solid-colour PNG placeholders (and other small files) served under /files/. */
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** Each registered image gets its own colour (the next hue in a golden-angle sequence); bytes are made on first request. */
final class Images {
    private static final Map<BackendServer, Images> ALL = new WeakHashMap<BackendServer, Images>();

    private final Map<String, int[]> specs = new ConcurrentHashMap<String, int[]>();
    private final Map<String, byte[]> made = new ConcurrentHashMap<String, byte[]>();
    private int count = 0;

    /** The one instance of a server; the first call registers the "/files/" source. */
    static synchronized Images of(BackendServer s) {
        Images images = ALL.get(s);
        if (images == null) {
            System.setProperty("java.awt.headless", "true");
            images = new Images();
            ALL.put(s, images);
            final Images i = images;
            s.files("/files/", (path, call) -> i.get(path));
        }
        return images;
    }

    /** Registers a solid image of w x h at /files/ + path; returns "/files/" + path. */
    synchronized String solid(String path, int w, int h) {
        if (!specs.containsKey(path)) specs.put(path, new int[]{w, h, nextColour(), 0});
        return "/files/" + path;
    }

    /** Registers a transparent image with one black frame line, the outline of a colouring picture. */
    synchronized String outline(String path, int w, int h) {
        if (!specs.containsKey(path)) specs.put(path, new int[]{w, h, 0, 1});
        return "/files/" + path;
    }

    /** Registers a ready file (for example a placeholder package). */
    String file(String path, byte[] body) {
        made.put(path, body);
        return "/files/" + path;
    }

    private int nextColour() {
        float hue = (count * 0.381966f) % 1f;
        float sat = count % 2 == 0 ? 0.55f : 0.75f;
        float bri = count % 3 == 0 ? 0.80f : 0.92f;
        count++;
        return Color.HSBtoRGB(hue, sat, bri) & 0xffffff;
    }

    private byte[] get(String path) throws IOException {
        byte[] body = made.get(path);
        if (body != null) return body;
        int[] spec = specs.get(path);
        if (spec == null) return null;
        BufferedImage img = new BufferedImage(spec[0], spec[1], BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (spec[3] == 1) {
            int line = Math.max(4, Math.min(spec[0], spec[1]) / 40);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(line));
            g.drawRect(spec[0] / 8, spec[1] / 8, spec[0] * 3 / 4, spec[1] * 3 / 4);
        } else {
            g.setColor(new Color(spec[2]));
            g.fillRect(0, 0, spec[0], spec[1]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        body = out.toByteArray();
        made.put(path, body);
        return body;
    }
}
