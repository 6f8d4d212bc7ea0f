/*
 * Stand-in for the app's own server, which is not rebuilt here: a loopback server that speaks the
 * socket frame of SocketApiRequestHandlerNetwork and plain HTTP for the Host URLs, so the app's
 * code can run in tests and in the start.
 *
 * Socket: one request per connection. Request and reply frames are
 * "$KYJ$" (5 bytes), version (1), command (2), status (2), body length (4), UTF-8 JSON body.
 * A command is answered with the status and body a test set, else stubs/server/data/<command>.json
 * with status 0, else status -1 and an empty body.
 * HTTP: a path is answered with what a test set, else the file stubs/server/data/http/<path>,
 * else 404. Every request (command or path, and its body) is kept in order.
 */
package com.quavozo.app.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavozo.app.Host;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ServerStandIn {

    /** Ports of the start; they are Host's defaults. */
    public static final int START_SOCKET_PORT = 17071;
    public static final int START_HTTP_PORT = 17080;
    public static final File DATA_DIR = new File("stubs/server/data");

    private static final byte[] FLAG = "$KYJ$".getBytes(StandardCharsets.UTF_8);
    private static ServerStandIn sForTests;

    private final File mDataDir;
    private final ServerSocket mSocketServer;
    private final HttpServer mHttpServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "server-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, Answer> mAnswers = new ConcurrentHashMap<>();
    private final Map<String, Answer> mHttpAnswers = new ConcurrentHashMap<>();
    private final List<Request> mRequests = new ArrayList<>();
    private volatile PrintStream mLog;

    private ServerStandIn(int socketPort, int httpPort, File dataDir) throws IOException {
        mDataDir = dataDir;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mSocketServer = new ServerSocket(socketPort, 50, loopback);
        try {
            mHttpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        } catch (IOException e) {
            mSocketServer.close();
            throw e;
        }
        mHttpServer.createContext("/", this::serveHttp);
        mHttpServer.setExecutor(mExecutor);
        mHttpServer.start();
        mExecutor.execute(this::acceptLoop);
    }

    /** Starts a stand-in on 127.0.0.1 (port 0: any free port) answering from dataDir. */
    public static ServerStandIn start(int socketPort, int httpPort, File dataDir) throws IOException {
        return new ServerStandIn(socketPort, httpPort, dataDir);
    }

    /**
     * The stand-in that tests share (one per class loader), on free ports, answering from
     * stubs/server/data. On its first call it sets quavozo.socket.host/port and quavozo.http.base
     * for Host; call it before anything loads Host (e.g. in @BeforeClass). If Host was loaded
     * earlier, it listens where Host points instead. Call reset() before each test.
     */
    public static synchronized ServerStandIn forTests() throws IOException {
        if (sForTests == null) {
            ServerStandIn server = start(0, 0, DATA_DIR);
            System.setProperty("quavozo.socket.host", "127.0.0.1");
            System.setProperty("quavozo.socket.port", String.valueOf(server.getSocketPort()));
            System.setProperty("quavozo.http.base", server.getHttpBase());
            if (Host.DEFAULT_SOCKET_API_PORT != server.getSocketPort() || !Host.getPHPAddress().equals(server.getHttpBase())) {
                server.stop();
                server = start(Host.DEFAULT_SOCKET_API_PORT, URI.create(Host.getPHPAddress()).getPort(), DATA_DIR);
            }
            sForTests = server;
        }
        return sForTests;
    }

    /** Runs the stand-in on the start ports until killed, printing each request. */
    public static void main(String[] args) throws IOException {
        ServerStandIn server = start(START_SOCKET_PORT, START_HTTP_PORT, DATA_DIR);
        server.printRequestsTo(System.out);
        System.out.println("server stand-in: socket 127.0.0.1:" + server.getSocketPort() + ", http " + server.getHttpBase());
    }

    public int getSocketPort() {
        return mSocketServer.getLocalPort();
    }

    public int getHttpPort() {
        return mHttpServer.getAddress().getPort();
    }

    public String getHttpBase() {
        return "http://127.0.0.1:" + getHttpPort() + "/";
    }

    /** Answers command with this status and body (e.g. entity("{...}"), or "" for none). */
    public void answer(int command, int status, String body) {
        answer(command, command, status, body);
    }

    /** Answers command with a reply frame of another command (e.g. the upgrade notice 4509). */
    public void answer(int command, int replyCommand, int status, String body) {
        mAnswers.put(command, new Answer(status, "application/json", body.getBytes(StandardCharsets.UTF_8), replyCommand));
    }

    /** Answers the HTTP path (e.g. "/upload/house_picture", query ignored) with code and body. */
    public void answerHttp(String path, int code, String contentType, byte[] body) {
        mHttpAnswers.put(path.startsWith("/") ? path : "/" + path, new Answer(code, contentType, body));
    }

    public void answerHttp(String path, int code, String body) {
        answerHttp(path, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The reply body the app parses as ApiResponse.Entity: {"result":...,"respTimestamp":now}. */
    public static String entity(String resultJson) {
        return "{\"result\":" + resultJson + ",\"respTimestamp\":" + System.currentTimeMillis() + "}";
    }

    /** Forgets the answers tests set and the requests kept so far. */
    public void reset() {
        mAnswers.clear();
        mHttpAnswers.clear();
        synchronized (mRequests) {
            mRequests.clear();
        }
    }

    /** Every request so far, in order of arrival. */
    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The last socket request for command, or null. */
    public Request lastRequest(int command) {
        List<Request> requests = getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).command == command) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** The last HTTP request for path (query ignored), or null. */
    public Request lastRequest(String path) {
        List<Request> requests = getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (path.equals(requests.get(i).path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public void printRequestsTo(PrintStream log) {
        mLog = log;
    }

    public void stop() {
        mHttpServer.stop(0);
        try {
            mSocketServer.close();
        } catch (IOException ignored) {
        }
        mExecutor.shutdownNow();
    }

    private void keep(Request request) {
        synchronized (mRequests) {
            mRequests.add(request);
        }
        PrintStream log = mLog;
        if (log != null) {
            log.println("server stand-in <- " + request);
        }
    }

    // ---- socket ----

    private void acceptLoop() {
        while (!mSocketServer.isClosed()) {
            try {
                final Socket socket = mSocketServer.accept();
                mExecutor.execute(() -> serveSocket(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveSocket(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] flag = new byte[5];
            in.readFully(flag);
            int version = in.readUnsignedByte();
            int command = in.readUnsignedShort();
            int status = in.readShort();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            keep(new Request(command, status, new String(body, StandardCharsets.UTF_8)));

            Answer answer = mAnswers.get(command);
            if (answer == null) {
                File file = new File(mDataDir, command + ".json");
                answer = file.isFile() ? new Answer(0, null, Files.readAllBytes(file.toPath())) : new Answer(-1, null, new byte[0]);
            }
            int replyCommand = answer.replyCommand < 0 ? command : answer.replyCommand;
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.write(FLAG);
            out.writeByte(version);
            out.writeShort(replyCommand);
            out.writeShort(answer.code);
            out.writeInt(answer.body.length);
            out.write(answer.body);
            out.flush();
        } catch (IOException e) {
            // the app closed or broke the connection; nothing to answer
        }
    }

    // ---- http ----

    private void serveHttp(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> fields = new LinkedHashMap<>();
        parseUrlEncoded(uri.getRawQuery(), fields);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), fields, files);
        } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        }
        keep(new Request(exchange.getRequestMethod(), path, new String(body, StandardCharsets.UTF_8), fields, files));

        Answer answer = mHttpAnswers.get(path);
        if (answer == null) {
            File file = new File(new File(mDataDir, "http"), path.substring(1));
            if (file.isFile()) {
                answer = new Answer(200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                answer = new Answer(404, "text/plain", new byte[0]);
            }
        }
        if (answer.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        }
        exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> fields) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Text parts go to fields; file parts give their file name in fields and their bytes in files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                return;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    fields.put(name, fileName);
                    files.put(name, data);
                } else {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + param + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static final class Answer {
        final int code;
        final String contentType;
        final byte[] body;
        final int replyCommand;

        Answer(int code, String contentType, byte[] body) {
            this(code, contentType, body, -1);
        }

        Answer(int code, String contentType, byte[] body, int replyCommand) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
            this.replyCommand = replyCommand;
        }
    }

    /**
     * One request as the stand-in got it: a socket command (path null) or an HTTP call
     * (command -1).
     */
    public static final class Request {
        public final int command;
        public final int status;
        public final String method;
        public final String path;
        /** The socket JSON body, or the HTTP body as text. */
        public final String body;
        /** HTTP query and form fields (for a file part: its file name). */
        public final Map<String, String> fields;
        /** HTTP multipart file parts by field name. */
        public final Map<String, byte[]> files;

        Request(int command, int status, String body) {
            this(command, status, null, null, body, new LinkedHashMap<String, String>(), new LinkedHashMap<String, byte[]>());
        }

        Request(String method, String path, String body, Map<String, String> fields, Map<String, byte[]> files) {
            this(-1, 0, method, path, body, fields, files);
        }

        private Request(int command, int status, String method, String path, String body, Map<String, String> fields, Map<String, byte[]> files) {
            this.command = command;
            this.status = status;
            this.method = method;
            this.path = path;
            this.body = body;
            this.fields = fields;
            this.files = files;
        }

        /** The socket body as a JSON object. */
        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        @Override
        public String toString() {
            if (path == null) {
                return "command " + command + " " + body;
            }
            return method + " " + path + " " + fields;
        }
    }
}
