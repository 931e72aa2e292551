package example;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/** The example server, started once per test run on a free port of 127.0.0.1. */
public final class ExamplePages {

    private static Server server;

    private ExamplePages() {
    }

    public static synchronized int port() throws Exception {
        if (server == null) server = PznExample.start(0);
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** GET of a path such as /spot/News?lang=de; the body, with the status on failure. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection();
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return status < 400 ? body : "HTTP " + status + ": " + body;
        } catch (IOException e) {
            return "HTTP " + status;
        }
    }
}
