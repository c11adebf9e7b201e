// Stand-in for the shop's API server: it answers each path /api/<name> with the data file
// stubs/start/api/<name>.json, in the reply format that LCallBack reads. It computes nothing.
package com.vellador.kakang.start;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ApiServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File("stubs/start/api", new File(exchange.getRequestURI().getPath()).getName() + ".json");
                JsonObject reply = new JsonObject();
                reply.addProperty("out_code", file.isFile() ? 0 : 1);
                reply.addProperty("out_msg", file.isFile() ? "ok" : "no such API");
                reply.addProperty("out_bodydata", file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "");
                byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
