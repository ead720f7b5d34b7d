/*
 * StubServer: a small stand-in for the remote stream and playlist server that the app's data
 * names, which can't be had here. It serves the audio files in a local folder as plain
 * downloads, an extended M3U playlist of them, a looping live stream (/stream), and a
 * SHOUTcast v1 style status page (/7.html). Everything is computed from the folder and the
 * server's own listener state. JDK only; binds to 127.0.0.1.
 *
 * By hand:  java stubs/server/stubserver/StubServer.java [port] [folder]
 *           (defaults: port 8765, folder stubs/media)
 * In tests: StubServer s = StubServer.start(0, folder); ... s.getPort() ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_FOLDER = "stubs/media";
    public static final int MAX_LISTENERS = 32;
    public static final int BITRATE_KBPS = 128;
    /** Stream pacing: one chunk every TICK_MS, sized to roughly BITRATE_KBPS. */
    private static final int TICK_MS = 100;
    private static final int CHUNK = BITRATE_KBPS * 1000 / 8 * TICK_MS / 1000;

    private final File folder;
    private final HttpServer server;
    private final ExecutorService pool;
    private volatile boolean running = true;
    private int current;
    private int peak;
    private final Set<String> unique = new HashSet<String>();
    private volatile String songTitle;

    private StubServer(int port, File folder) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) serving the given folder. */
    public static StubServer start(int port, File folder) throws IOException {
        StubServer s = new StubServer(port, folder);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Stops accepting requests and ends any live streams promptly. */
    public void stop() {
        running = false;
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized int currentListeners() { return current; }
    public synchronized int peakListeners() { return peak; }
    public synchronized int uniqueListeners() { return unique.size(); }

    public String currentSongTitle() {
        String t = songTitle;
        if (t != null) return t;
        List<File> audio = audioFiles();
        return audio.isEmpty() ? "" : title(audio.get(0));
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "method not allowed\n");
            } else if (path.equals("/playlist.m3u")) {
                send(ex, 200, "audio/x-mpegurl", playlist());
            } else if (path.equals("/7.html")) {
                send(ex, 200, "text/html", status());
            } else if (path.equals("/stream")) {
                stream(ex);
            } else {
                serveFile(ex, path.substring(1));
            }
        } finally {
            ex.close();
        }
    }

    private String playlist() {
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (File f : audioFiles()) {
            sb.append("#EXTINF:").append(seconds(f)).append(',').append(title(f)).append('\n');
            sb.append(baseUrl()).append(f.getName()).append('\n');
        }
        return sb.toString();
    }

    private String status() {
        // This flag is 1 whenever the server runs and the folder holds audio; a SHOUTcast v1
        // server reports instead whether an encoder source is connected.
        int sourceUp = running && !audioFiles().isEmpty() ? 1 : 0;
        int cur, pk, uniq;
        synchronized (this) {
            cur = current;
            pk = peak;
            uniq = unique.size();
        }
        return "<html><body>" + cur + "," + sourceUp + "," + pk + "," + MAX_LISTENERS + "," + uniq
                + "," + BITRATE_KBPS + "," + currentSongTitle() + "</body></html>";
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(folder, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found\n");
            return;
        }
        long len = f.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-");
        if (partial) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
            if (from >= len) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain", "range not satisfiable\n");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        }
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long body = len - from;
        ex.sendResponseHeaders(partial ? 206 : 200, body == 0 ? -1 : body);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }

    /**
     * Request headers are not read, so a client that asks for Icy-MetaData gets no icy-metaint and
     * no in-stream titles, which a SHOUTcast server interleaves into the stream. MAX_LISTENERS is
     * only reported and never enforced, where SHOUTcast refuses listeners past its maximum.
     */
    private void stream(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("icy-name", "StubServer");
        ex.getResponseHeaders().set("icy-br", String.valueOf(BITRATE_KBPS));
        ex.sendResponseHeaders(200, 0); // 0 = chunked, no Content-Length
        String who = ex.getRemoteAddress().getAddress().getHostAddress();
        synchronized (this) {
            current++;
            peak = Math.max(peak, current);
            unique.add(who);
        }
        byte[] chunk = new byte[CHUNK];
        try (OutputStream out = ex.getResponseBody()) {
            while (running) {
                List<File> audio = audioFiles();
                if (audio.isEmpty()) {             // no source: generated silence
                    Arrays.fill(chunk, (byte) 0);
                    pace(out, chunk, CHUNK);
                    continue;
                }
                for (File f : audio) {
                    if (!running) break;
                    songTitle = title(f);
                    try (InputStream in = new FileInputStream(f)) {
                        for (int n; running && (n = in.read(chunk)) > 0; ) pace(out, chunk, n);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // client went away or server stopping: end this stream
        } finally {
            synchronized (this) {
                current--;
            }
        }
    }

    private static void pace(OutputStream out, byte[] buf, int n) throws IOException, InterruptedException {
        out.write(buf, 0, n);
        out.flush();
        Thread.sleep(TICK_MS);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- folder helpers ----

    /** Regular audio files in the folder (not .m3u), sorted by name. */
    private List<File> audioFiles() {
        List<File> result = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files == null) return result;
        Arrays.sort(files);
        for (File f : files) {
            String t = contentType(f.getName());
            if (f.isFile() && t.startsWith("audio/") && !t.equals("audio/x-mpegurl")) result.add(f);
        }
        return result;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".ogg")) return "audio/ogg";
        if (n.endsWith(".m3u")) return "audio/x-mpegurl";
        return "application/octet-stream";
    }

    private static String title(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return (dot > 0 ? n.substring(0, dot) : n).replace('_', ' ');
    }

    /** Whole seconds for PCM WAV (data bytes / byte rate from the header), else -1. */
    private static long seconds(File f) {
        if (!f.getName().toLowerCase().endsWith(".wav") || f.length() <= 44) return -1;
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(28);
            long byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            return byteRate == 0 ? -1 : Math.round((f.length() - 44) / (double) byteRate);
        } catch (IOException e) {
            return -1;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : DEFAULT_FOLDER);
        final StubServer s = start(port, folder);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("StubServer on " + s.baseUrl() + " serving " + folder.getAbsolutePath());
        System.out.println("  " + s.baseUrl() + "playlist.m3u  " + s.baseUrl() + "stream  " + s.baseUrl() + "7.html");
    }
}
