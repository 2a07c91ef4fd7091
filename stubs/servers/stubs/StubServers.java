package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-ins for the three servers the app calls, on 127.0.0.1 (stubs/hosts, given as
 * -Djdk.net.hosts.file, points the app's host names here):
 * - version check, POST https://www.vendor.example/mobile/version/version_chk.asp?appid=… (SDChecker):
 *   answers the notice document kept for the appid, stubs/notices/<appid>.xml, and 404 for an
 *   unknown appid. -Dstub.notice=<file, or a name in stubs/notices> names another document; it
 *   is read on each request.
 * - serial check, GET https://auth.example/mobile/ets_voca/serial_check2.asp?serial_code=… (AuthComm):
 *   a licence server, so it always refuses (isok="0") whatever code is sent.
 * - downloads, GET https://downloads.example/mobile/ets_voca/mp3/<file> (DownloadActivity):
 *   serves stubs/files/<file> with its Content-Length, 404 for any other name.
 * HTTPS uses the key in stubs/stub-keystore.p12 (password changeit), also the client's trust store.
 * -Dstub.dir sets the stubs folder (default "stubs" in the working directory).
 */
public class StubServers {

    private static final String PASSWORD = "changeit";
    private static final String MP3_PATH = "/mobile/ets_voca/mp3/";
    private static boolean started;

    /** Starts all three once per JVM. */
    public static synchronized void start() throws Exception {
        if (started)
            return;
        final File dir = new File(System.getProperty("stub.dir", "stubs"));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "stub-keystore.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        // No provider name: naming SunJSSE breaks the handshake under Robolectric (shared/FACTS.md).
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/mobile/version/version_chk.asp", ex -> version(ex, dir));
        https.createContext("/mobile/ets_voca/serial_check2.asp", ex -> auth(ex));
        https.createContext(MP3_PATH, ex -> download(ex, new File(dir, "files")));
        // DownloadActivity leaves its first (length) response unread while it asks again.
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        started = true;
    }

    private static void version(HttpExchange ex, File dir) throws IOException {
        ex.getRequestBody().readAllBytes(); // TTPaser posts an empty body
        File doc = new File(dir, "notices/" + query(ex, "appid") + ".xml");
        String other = System.getProperty("stub.notice");
        if (doc.isFile() && other != null)
            doc = new File(other).isFile() ? new File(other) : new File(dir, "notices/" + other);
        send(ex, doc.isFile() ? Files.readAllBytes(doc.toPath()) : null, "text/xml; charset=utf-8");
    }

    private static void auth(HttpExchange ex) throws IOException {
        String code = query(ex, "serial_code");
        code = code == null ? "" : code.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<serial_check serial_code=\"" + code
                + "\" isok=\"0\"/>\n";
        send(ex, xml.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
    }

    private static void download(HttpExchange ex, File files) throws IOException {
        File file = new File(files, ex.getRequestURI().getPath().substring(MP3_PATH.length()));
        send(ex, file.isFile() ? Files.readAllBytes(file.toPath()) : null, "application/zip");
    }

    private static String query(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** 200 with Content-Length, or, when body is null, 404 with a short text body as web servers give. */
    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        int status = 200;
        if (body == null) {
            status = 404;
            body = "404 Not Found\n".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
