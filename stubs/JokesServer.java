/*
 * Reads the data file once in the constructor, skipping blank and # lines, turning a "version" row
 * into the versionStatus JSON and keeping every other row as a joke, sorted descending by its
 * updatedAt text. It then starts an HttpServer on the loopback address that routes /jokes to
 * servePage and /images/ to serveImage. servePage builds each page's JSON by hand through toJson
 * and quote, working out timeAgo against the current clock on every request. serveImage takes its
 * colour from the hash of the request path, so the same name always gives the same picture.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the jokes web API, which can't be had here. It serves the jokes of a data file
 * (tab-separated; stubs/jokes.tsv is a short one) on this machine's loopback address:
 *
 *   GET /jokes?after=CURSOR  {"jokes": [...], "versionStatus": {...}}: the PAGE_SIZE newest jokes
 *                            updated before CURSOR (the newest of all for an empty one), [] at the end
 *   GET /images/NAME.png     the picture that a joke's imageUrl or avatarUrl names: one solid colour
 *
 * Run: java stubs/JokesServer.java PORT DATA_FILE, and start the app with -Djokes.api=http://127.0.0.1:PORT/
 */
public class JokesServer {
    static final int PAGE_SIZE = 5;

    private final HttpServer server;
    /** jokeId, updatedAt (ISO instant), name, title, content, image; newest first. */
    private final List<String[]> jokes = new ArrayList<>();
    private String versionStatus = "{}";

    public static void main(String[] args) throws IOException {
        JokesServer server = new JokesServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Jokes API on http://127.0.0.1:" + server.port() + "/");
    }

    public JokesServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t", -1);
            if (fields[0].equals("version")) {
                versionStatus = "{\"updateAvailable\":" + fields[1] + ",\"supported\":" + fields[2]
                        + ",\"message\":" + quote(fields[3]) + "}";
            } else {
                jokes.add(fields);
            }
        }
        jokes.sort(Comparator.comparing((String[] joke) -> joke[1]).reversed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/jokes", this::servePage);
        server.createContext("/images/", this::serveImage);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void servePage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String after = "";
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("after=")) {
                after = URLDecoder.decode(parameter.substring(6), UTF_8);
            }
        }
        String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        List<String> page = new ArrayList<>();
        for (String[] joke : jokes) {
            if (page.size() < PAGE_SIZE && (after.isEmpty() || joke[1].compareTo(after) < 0)) {
                page.add(toJson(joke, images));
            }
        }
        send(exchange, "application/json",
                ("{\"jokes\":[" + String.join(",", page) + "],\"versionStatus\":" + versionStatus + "}").getBytes(UTF_8));
    }

    private static String toJson(String[] joke, String images) {
        boolean hasImage = !joke[5].isBlank();
        return "{\"jokeId\":" + joke[0] + ",\"updatedAt\":" + quote(joke[1])
                + ",\"timeAgo\":" + quote(timeAgo(joke[1])) + ",\"name\":" + quote(joke[2])
                + ",\"avatarUrl\":" + quote(images + URLEncoder.encode(joke[2], UTF_8) + ".png")
                + ",\"title\":" + quote(joke[3]) + ",\"content\":" + quote(joke[4])
                + ",\"image\":" + (hasImage ? quote(joke[5]) : "null")
                + ",\"imageUrl\":" + (hasImage ? quote(images + joke[5] + ".png") : "null") + "}";
    }

    private static String timeAgo(String updatedAt) {
        long minutes = Duration.between(Instant.parse(updatedAt), Instant.now()).toMinutes();
        if (minutes < 60) {
            return minutes + " min ago";
        }
        return minutes < 24 * 60 ? minutes / 60 + " h ago" : minutes / (24 * 60) + " days ago";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void serveImage(HttpExchange exchange) throws IOException {
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, exchange.getRequestURI().getPath().hashCode() | 0x404040);
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
