/*
 * Stand-in for the recognition service, which can't be had here (it is also the subscription
 * authority). It listens over HTTP on this machine only and looks posted audio up, by the SHA-1
 * digest of its bytes, in a catalog file (Java properties: "<digest>.<ELEMENT>=value", the
 * "subscription" URL, "${base}" standing for this service's own address). A known track is
 * answered with its catalog elements; unknown audio or an empty body gets no ALBUM, ARTIST or
 * TRACK_TITLE. Every answer carries SUBSCRIPTION (unpaid) unless a test's own call sets the
 * subscriber paid, and no trial is granted unless a test's own call asks for one. On GET it serves
 * the album art files the catalog's ALBUM_ART URLs name, from the folder "art" beside the catalog.
 *
 * Run: java stubs.RecognitionService [port] [catalog file]; it logs what it receives and answers.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class RecognitionService implements HttpHandler {
    private static final String[] ELEMENTS = {"ALBUM", "ARTIST", "TRACK_TITLE", "ALBUM_ART", "WALLPAPER",
            "RINGER", "RECOMMEND", "FULL_SONG", "SMS_MESSAGE"};

    private final Properties catalog = new Properties();
    private final File artFolder;
    private final HttpServer server;
    private volatile boolean paid = false;
    private volatile String[] trial = null;

    public RecognitionService(int port, File catalogFile) throws IOException {
        InputStream in = new FileInputStream(catalogFile);
        try {
            catalog.load(in);
        } finally {
            in.close();
        }
        artFolder = new File(catalogFile.getAbsoluteFile().getParentFile(), "art");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        log("listening on port " + getPort() + " with catalog " + catalogFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Marks the subscriber paid; only a test's own call does this. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Sends the trial headers preload-id, days-valid and sub-url with the next answers. */
    public void grantTrial(String preloadId, int daysValid, String subUrl) {
        trial = new String[] {preloadId, String.valueOf(daysValid), subUrl};
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                serveArt(exchange);
            } else {
                recognize(exchange);
            }
        } catch (Exception e) {
            log("failed: " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private String value(String key) {
        String value = catalog.getProperty(key);
        return value == null ? null : value.replace("${base}", "http://localhost:" + getPort());
    }

    private void recognize(HttpExchange exchange) throws Exception {
        byte[] audio = readAll(exchange.getRequestBody());
        String digest = sha1(audio);
        StringBuilder xml = new StringBuilder("<RESULT>");
        if (audio.length > 0 && catalog.getProperty(digest + ".TRACK_TITLE") != null) {
            for (int i = 0; i < ELEMENTS.length; i++) {
                String value = value(digest + "." + ELEMENTS[i]);
                if (value != null) {
                    xml.append('<').append(ELEMENTS[i]).append('>').append(value)
                            .append("</").append(ELEMENTS[i]).append('>');
                }
            }
        }
        if (!paid) {
            xml.append("<SUBSCRIPTION>").append(value("subscription")).append("</SUBSCRIPTION>");
        }
        xml.append("</RESULT>");

        String[] granted = trial;
        if (granted != null) {
            exchange.getResponseHeaders().set("preload-id", granted[0]);
            exchange.getResponseHeaders().set("days-valid", granted[1]);
            exchange.getResponseHeaders().set("sub-url", granted[2]);
        }
        log("POST " + exchange.getRequestURI() + ": " + audio.length + " bytes of audio, sha1 " + digest
                + (granted == null ? "" : ", trial " + granted[0] + " for " + granted[1] + " days")
                + " -> 200 " + xml);
        send(exchange, 200, xml.toString().getBytes("UTF-8"));
    }

    private void serveArt(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (String key : catalog.stringPropertyNames()) {
            if (key.endsWith(".ALBUM_ART") && value(key).endsWith(path)) {
                File file = new File(artFolder, path.substring(path.lastIndexOf('/') + 1));
                log("GET " + path + " -> 200 " + file.length() + " bytes");
                InputStream in = new FileInputStream(file);
                try {
                    send(exchange, 200, readAll(in));
                } finally {
                    in.close();
                }
                return;
            }
        }
        log("GET " + path + " -> 404");
        exchange.sendResponseHeaders(404, -1);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
        for (int i = 0; i < digest.length; i++) {
            hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
        }
        return hex.toString();
    }

    private static void log(String line) {
        System.out.println("recognition stand-in: " + line);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File catalog = new File(args.length > 1 ? args[1] : "stubs/catalog/catalog.properties");
        new RecognitionService(port, catalog);
    }
}
