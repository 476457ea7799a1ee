// Stand-in for the store's app page at https://play.google.com, which can't be had here. It serves
// /store/apps/details?id=<app id> for the one app published to it, with the version it was given
// in <div itemprop="softwareVersion">; any other id gets 404. stubs/hosts points play.google.com
// at this machine; its certificate is the keystore that build/android.sh makes and the tests'
// JVM trusts (javax.net.ssl.trustStore).
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StorePage {
    private final HttpsServer server;

    /** The TLS setup of both stand-ins: the keystore that the tests' JVM also trusts. */
    static SSLContext ssl() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        return ssl;
    }

    public StorePage(final String appId, final String version) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("play.google.com", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        server.createContext("/store/apps/details", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            boolean known = query != null && query.equals("id=" + appId);
            byte[] page = (known
                    ? "<html><body><div itemprop=\"softwareVersion\">" + version + "</div></body></html>"
                    : "<html><body>Not found</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(known ? 200 : 404, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
    }

    public StorePage start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
