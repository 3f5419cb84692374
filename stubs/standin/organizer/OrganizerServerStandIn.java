// Stand-in for the organizer server the app uploads projects to (not the real server): a small
// HTTP server on this machine that takes the app's multipart POST to /upload, stores the "file"
// part in the folder it is given and answers 200, or 413 when the file is larger than its limit.
package standin.organizer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Start: {@code mvn -B -ntp compile exec:java -Dexec.mainClass=standin.organizer.OrganizerServerStandIn
 * -Dexec.arguments=8080,target/organizer,104857600} (port, folder, largest file in bytes); the app's
 * setting organizer_host then is http://127.0.0.1:8080.
 */
public class OrganizerServerStandIn {
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final File folder;
    private final long limit;

    public OrganizerServerStandIn(int port, File folder, long limit) throws IOException {
        this.folder = folder;
        this.limit = limit;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload", this::upload);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || contentType == null || !contentType.startsWith("multipart/")) {
            answer(exchange, 400, "expected a multipart POST");
            return;
        }
        ResponseBody body = ResponseBody.create(MediaType.get(contentType), -1,
                Okio.buffer(Okio.source(exchange.getRequestBody())));
        try (MultipartReader reader = new MultipartReader(body)) {
            for (MultipartReader.Part part = reader.nextPart(); part != null; part = reader.nextPart()) {
                String disposition = part.headers().get("Content-Disposition");
                Matcher name = FILENAME.matcher(disposition == null ? "" : disposition);
                if (disposition == null || !disposition.contains("name=\"file\"") || !name.find()) continue;
                File stored = new File(folder, new File(name.group(1)).getName());
                long size;
                try (BufferedSink sink = Okio.buffer(Okio.sink(stored))) {
                    size = sink.writeAll(part.body());
                }
                if (size > limit) {
                    stored.delete();
                    answer(exchange, 413, "file of " + size + " bytes is larger than " + limit);
                } else {
                    answer(exchange, 200, "stored " + stored.getName() + " (" + size + " bytes)");
                }
                return;
            }
        }
        answer(exchange, 400, "no file part");
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "organizer-uploads");
        long limit = args.length > 2 ? Long.parseLong(args[2]) : 100L * 1024 * 1024;
        OrganizerServerStandIn server = new OrganizerServerStandIn(port, folder, limit);
        System.out.println("Organizer stand-in on http://127.0.0.1:" + server.getPort() + "/upload, storing in "
                + folder.getAbsolutePath());
    }
}
