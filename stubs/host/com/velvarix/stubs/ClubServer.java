/*
 * Stand-in for the servers the app talks to, which can't be had here: the club's feeds
 * (club.example, www.club.example), its push-token server (api.example) and the weather API
 * (api.openweathermap.org). It is an HTTP proxy target: the app's URLs stay as written and reach it
 * through the JVM's http.proxyHost/http.proxyPort, so each request names its host and path.
 * GET answers the file <data>/<host>/<path> (404 when there is none), and for the weather API the
 * file <data>/<host>/<path>/<city>.json, the city taken from the q parameter. Each body POSTed to
 * api.example/apnprovider/tokens is appended as a line to <data>/tokens.txt.
 *
 * Run: java stubs/host/com/velvarix/stubs/ClubServer.java <data folder> <port>
 */
package com.velvarix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ClubServer implements HttpHandler {

    public static final String TOKENS_FILE = "tokens.txt";

    private final File data;

    private ClubServer(File data) {
        this.data = data;
    }

    /**
     * Serves the data folder on the loopback address; port 0 takes any free port.
     */
    public static HttpServer start(File data, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ClubServer(data));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Club server on 127.0.0.1:" + server.getAddress().getPort() + ", data " + args[0]);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        int status = 200;
        byte[] body;

        if ("POST".equals(exchange.getRequestMethod())) {
            if (host.equals("api.example") && uri.getPath().equals("/apnprovider/tokens")) {
                byte[] posted = readAll(exchange.getRequestBody());
                synchronized (ClubServer.class) {
                    try (FileOutputStream out = new FileOutputStream(new File(data, TOKENS_FILE), true)) {
                        out.write(posted);
                        out.write('\n');
                    }
                }
                body = "{\"status\": \"ok\"}".getBytes("UTF-8");
            } else {
                status = 404;
                body = new byte[0];
            }
        } else {
            File file = new File(new File(data, host), uri.getPath());
            if (host.equals("api.openweathermap.org"))
                file = new File(file, city(uri.getRawQuery()) + ".json");
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = ("No " + host + uri.getPath()).getBytes("UTF-8");
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * The city of a weather query such as "q=warszawa,pl&units=metric": "warszawa".
     */
    private static String city(String query) throws IOException {
        for (String parameter : query.split("&")) {
            if (parameter.startsWith("q="))
                return URLDecoder.decode(parameter.substring(2), "UTF-8").split(",")[0];
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        return out.toByteArray();
    }
}
