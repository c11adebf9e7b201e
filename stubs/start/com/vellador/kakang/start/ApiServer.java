// Stand-in for the shop's API server: it answers the paths the app calls, /api/<name>, in the
// reply format that LCallBack reads. The catalogue (homeIndex, getCategory, the goods after the
// home's six in getProductOfGood) and the server's version are the data files
// stubs/start/api/<name>.json; accounts, SMS codes, sessions (the cookie "sid"), avatars, uploads
// and paging are worked out from what the app sends and kept in memory for the run. It serves the
// uploaded images under /upload/ and, as the update, the app package that the build writes.
package com.vellador.kakang.start;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    private final SecureRandom random = new SecureRandom();
    /**
     * The code last sent to each phone.
     */
    private final Map<String, String> codes = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private static class Account {
        String id, phone, password, openid, nickName, avatar;

        JsonObject model() {
            JsonObject user = new JsonObject();
            user.addProperty("ID", id);
            user.addProperty("NICK_NAME", nickName);
            user.addProperty("AVATAR", avatar);
            return user;
        }
    }

    public static HttpServer start(int port) throws IOException {
        final ApiServer api = new ApiServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                JsonObject reply = api.answer(new File(exchange.getRequestURI().getPath()).getName(),
                        body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), exchange);
                send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/upload/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "image/jpeg", api.uploads.get(new File(exchange.getRequestURI().getPath()).getName()));
            }
        });
        server.createContext("/download/kakang.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get("target/app.ap_")));
            }
        });
        server.start();
        return server;
    }

    /**
     * Sends the bytes, or a 404 where there are none.
     */
    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String name, JsonObject in, HttpExchange exchange) throws IOException {
        Account user = sessions.get(session(exchange));
        switch (name) {
            case "sendSms": {
                String phone = text(in, "txtMobile");
                if (!phone.matches("\\d{11}")) {
                    return reply(1, "手机号格式错误", "");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return reply(0, "验证码已发送", "{}");
            }
            case "register": {
                String phone = text(in, "txtUserName");
                if (!checkCode(phone, text(in, "txtSmsCode"))) {
                    return reply(1, "验证码错误", "");
                }
                if (byPhone(phone) != null) {
                    return reply(1, "该手机号已注册", "");
                }
                Account account = create(phone, null, null);
                account.password = text(in, "txtPassword");
                return logIn(exchange, "ModelUser", account);
            }
            case "login": {
                Account account = byPhone(text(in, "txtUserName"));
                if (account == null || !text(in, "txtPassword").equals(account.password)) {
                    return reply(1, "账号或密码错误", "");
                }
                return logIn(exchange, "ModelUser", account);
            }
            case "checkWechatLogin": {
                for (Account account : accounts) {
                    if (text(in, "openid").equals(account.openid)) {
                        return logIn(exchange, "modelUser", account);
                    }
                }
                return reply(0, "请进入绑定", "{}");
            }
            case "bindPhone": {
                String phone = text(in, "txtMobile");
                if (!checkCode(phone, text(in, "txtSmsCode"))) {
                    return reply(1, "验证码错误", "");
                }
                // The profile comes as its Map's text: {key=value, key=value}.
                Map<String, String> profile = new HashMap<>();
                for (String pair : text(in, "map").replaceAll("^\\{|}$", "").split(", ")) {
                    String[] entry = pair.split("=", 2);
                    profile.put(entry[0], entry.length > 1 ? entry[1] : "");
                }
                Account account = byPhone(phone);
                if (account == null) {
                    account = create(phone, profile.get("name"), profile.get("profile_image_url"));
                }
                account.openid = profile.get("openid");
                return logIn(exchange, "modelUser", account);
            }
            case "userIndex": {
                if (user == null) {
                    return reply(1, "请先登录", "");
                }
                JsonObject data = file(name);
                data.add("modeluser", user.model());
                return reply(0, "ok", data.toString());
            }
            case "uploadImg": {
                String image = text(in, "txtFiledata");
                String file = UUID.randomUUID() + ".jpg";
                uploads.put(file, Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1)));
                JsonObject data = new JsonObject();
                data.addProperty("src", "/upload/" + file);
                return reply(0, "ok", data.toString());
            }
            case "updateAvatar": {
                if (user == null) {
                    return reply(1, "请先登录", "");
                }
                user.avatar = text(in, "txtAvatar");
                return reply(0, "ok", "{}");
            }
            case "getProductOfGood": {
                // One list: the home's six goods, then the data file's; page N is its Nth six.
                JsonArray goods = file("homeIndex").getAsJsonArray("List_product_good");
                goods.addAll(file(name).getAsJsonArray("List_product_good"));
                int page = Integer.parseInt(text(in, "pageIndex"));
                JsonArray list = new JsonArray();
                for (int i = 6 * (page - 1); i < Math.min(6 * page, goods.size()); i++) {
                    list.add(goods.get(i));
                }
                JsonObject data = new JsonObject();
                data.add("List_product_good", list);
                return reply(0, "ok", data.toString());
            }
            case "checkAndroidVersion": {
                JsonObject data = file(name);
                data.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + text(data, "url"));
                return reply(0, "ok", data.toString());
            }
            default:
                return new File("stubs/start/api", name + ".json").isFile()
                        ? reply(0, "ok", file(name).toString()) : reply(1, "no such API", "");
        }
    }

    private static JsonObject reply(int code, String msg, String data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("out_code", code);
        reply.addProperty("out_msg", msg);
        reply.addProperty("out_bodydata", data);
        return reply;
    }

    private static JsonObject file(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/start/api", name + ".json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String text(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    /**
     * The session id of the request's "sid" cookie.
     */
    private static String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
            if (cookie.startsWith("sid=")) {
                return cookie.substring(4);
            }
        }
        return null;
    }

    /**
     * Whether the code is the one last sent to the phone; a matching code is used up.
     */
    private boolean checkCode(String phone, String code) {
        return !code.isEmpty() && codes.remove(phone, code);
    }

    private Account byPhone(String phone) {
        for (Account account : accounts) {
            if (account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private Account create(String phone, String nickName, String avatar) {
        Account account = new Account();
        account.id = String.valueOf(accounts.size() + 1);
        account.phone = phone;
        account.nickName = nickName != null ? nickName : phone.substring(0, 3) + "****" + phone.substring(7);
        account.avatar = avatar != null ? avatar : "";
        accounts.add(account);
        return account;
    }

    /**
     * Starts a session for the account and answers with the user under the key the screen reads.
     */
    private JsonObject logIn(HttpExchange exchange, String key, Account account) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, account);
        exchange.getResponseHeaders().add("Set-Cookie", "sid=" + id + "; Path=/");
        JsonObject data = new JsonObject();
        data.add(key, account.model());
        return reply(0, "ok", data.toString());
    }
}
