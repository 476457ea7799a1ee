// Stand-in for the app server at https://app-server.example, which can't be had here. It takes the
// form that SendInfo posts to /app/add.php, stores each record in memory, prints it and answers as
// the app expects. stubs/hosts points app-server.example at this machine; its certificate is the
// one the store page stand-in uses (StorePage.ssl).
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {
    static final String[] FIELDS = {"name", "email", "contactno", "city", "age", "gender", "appname", "deviceid"};

    public final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<>());
    private final HttpsServer server;

    public AppServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("app-server.example", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StorePage.ssl()));
        server.createContext("/app/add.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            Map<String, String> record = new LinkedHashMap<>();
            for (String field : FIELDS) {
                record.put(field, form.get(field));
            }
            records.add(record);
            System.out.println("app server stored " + record);
            byte[] answer = "{\"message\":\"Successfully Added!\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public AppServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
