/*
 * Serves the JSON document loaded at construction over HTTPS on the loopback address, with `start`
 * required before `stop`. Each request's body is read first. Paths under /uploads/ return picture
 * bytes, taken from the in-memory map before any file in the uploads folder beside the data file.
 * POST login matches mobile and password against the people list and maps a fresh token to that
 * person's own JSON object. Every other /api/v1/ route needs that token as a Bearer header and
 * answers with a "data" wrapper or a "message" object. Because the token maps to the loaded object
 * itself, password and picture changes made through it are what later requests read.
 */
package help.tdh.com.tdh.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTPS server that serves the
 * /api/v1/ contract the app's code implies from its own data file (stubs/data.json). It checks
 * passwords, issues and revokes random tokens, answers for the signed-in member, and keeps
 * changed passwords and uploaded pictures in memory for as long as it runs.
 */
public class StandInServer {

    static final String PICTURE_HOST = "https://cms.api-host.example";
    private static final Pattern MULTIPART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final JsonObject data;
    private final Path dataDir;
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    public StandInServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        dataDir = dataFile.toAbsolutePath().getParent();
    }

    public void start(String keyStorePath, int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SunJSSE");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The whole request is read before any answer, so an early answer such as a 401
            // leaves no unread body on a kept-alive connection.
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                servePicture(exchange, path.substring("/uploads/".length()));
                return;
            }
            if (!path.startsWith("/api/v1/")) {
                send(exchange, 404, message("not found"));
                return;
            }
            String route = exchange.getRequestMethod() + " " + path.substring("/api/v1/".length());
            if (route.equals("POST login")) {
                login(exchange, json(body));
                return;
            }
            JsonObject member = authorize(exchange);
            if (member == null) {
                send(exchange, 401, message("unauthenticated"));
                return;
            }
            route(exchange, route, member, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, message(e.toString()));
        }
    }

    private void route(HttpExchange exchange, String route, JsonObject member, byte[] body) throws IOException {
        Matcher m;
        if (route.equals("POST logout")) {
            tokens.remove(token(exchange));
            send(exchange, 200, message("logged out"));
        } else if (route.equals("GET user/profile")) {
            send(exchange, 200, wrap(userProfile(member)));
        } else if (route.equals("GET mobilizer/profile")) {
            JsonObject mobilizer = person(team(member).get("mobilizer_id").getAsLong());
            send(exchange, 200, wrap(pick(mobilizer, "id", "name", "mobile", "email", "status")));
        } else if (route.equals("GET categories")) {
            send(exchange, 200, wrap(data.getAsJsonArray("categories")));
        } else if ((m = match("GET categories/(\\d+)/service_providers", route)) != null) {
            JsonArray list = new JsonArray();
            for (JsonElement org : data.getAsJsonArray("organizations")) {
                if (org.getAsJsonObject().get("category_id").getAsString().equals(m.group(1))) {
                    list.add(pick(org.getAsJsonObject(), "id", "name"));
                }
            }
            send(exchange, 200, wrap(list));
        } else if ((m = match("GET service_providers/(\\d+)", route)) != null) {
            JsonObject org = find("organizations", Long.parseLong(m.group(1)));
            if (org == null) {
                send(exchange, 404, message("no such service provider"));
            } else {
                JsonObject details = org.deepCopy();
                details.remove("category_id");
                send(exchange, 200, wrap(details));
            }
        } else if (route.equals("GET member/members_list")) {
            JsonArray list = new JsonArray();
            for (JsonElement person : data.getAsJsonArray("people")) {
                if (sameTeam(person.getAsJsonObject(), member)) {
                    JsonObject row = pick(person.getAsJsonObject(), "id", "name", "mobile", "email");
                    row.add("profile_picture_url", profile(person.getAsJsonObject()).get("profile_picture_url"));
                    list.add(row);
                }
            }
            send(exchange, 200, wrap(list));
        } else if (route.equals("GET member/other_teams")) {
            JsonArray list = new JsonArray();
            for (JsonElement team : data.getAsJsonArray("teams")) {
                if (!team.getAsJsonObject().get("id").equals(member.get("team_id"))) {
                    list.add(otherTeam(team.getAsJsonObject()));
                }
            }
            send(exchange, 200, wrap(list));
        } else if ((m = match("GET member/(\\d+)", route)) != null) {
            JsonObject person = find("people", Long.parseLong(m.group(1)));
            if (person == null) {
                send(exchange, 404, message("no such member"));
            } else {
                JsonObject details = pick(person, "id", "name", "mobile", "email");
                for (String key : new String[]{"profile_picture_url", "address_line_1", "address_line_2"}) {
                    details.add(key, profile(person).get(key));
                }
                send(exchange, 200, wrap(details));
            }
        } else if (route.equals("GET blogs")) {
            JsonArray list = new JsonArray();
            for (JsonElement blog : data.getAsJsonArray("blogs")) {
                list.add(pick(blog.getAsJsonObject(), "id", "title", "image_url", "created_at", "updated_at"));
            }
            send(exchange, 200, wrap(list));
        } else if ((m = match("GET blogs/(\\d+)", route)) != null) {
            JsonObject blog = find("blogs", Long.parseLong(m.group(1)));
            send(exchange, blog == null ? 404 : 200, blog == null ? message("no such blog") : wrap(blog));
        } else if (route.equals("POST user/change_password")) {
            changePassword(exchange, member, json(body));
        } else if (route.equals("POST user/profile/update_profile_picture")) {
            uploadPicture(exchange, member, body);
        } else {
            send(exchange, 404, message("not found"));
        }
    }

    private void login(HttpExchange exchange, JsonObject body) throws IOException {
        for (JsonElement element : data.getAsJsonArray("people")) {
            JsonObject person = element.getAsJsonObject();
            if (person.has("password") && person.get("mobile").equals(body.get("mobile"))
                    && person.get("password").equals(body.get("password"))) {
                String token = randomToken();
                tokens.put(token, person);
                JsonObject reply = new JsonObject();
                reply.addProperty("token_type", "Bearer");
                reply.addProperty("access_token", token);
                reply.addProperty("refresh_token", randomToken());
                reply.add("role", person.get("role"));
                reply.addProperty("expires_in", 86400);
                send(exchange, 200, reply);
                return;
            }
        }
        send(exchange, 400, message("wrong mobile number or password"));
    }

    private void changePassword(HttpExchange exchange, JsonObject member, JsonObject body) throws IOException {
        if (!member.get("password").equals(body.get("old_password"))) {
            send(exchange, 400, message("the old password is wrong"));
        } else if (body.get("new_password") == null || !body.get("new_password").equals(body.get("confirm_password"))) {
            send(exchange, 400, message("the new passwords do not match"));
        } else {
            member.add("password", body.get("new_password"));
            send(exchange, 200, message("password changed"));
        }
    }

    private void uploadPicture(HttpExchange exchange, JsonObject member, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] photo = type == null || !type.contains("boundary=") ? null
                : multipartPart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), "photo");
        if (photo == null) {
            send(exchange, 400, message("no photo part"));
            return;
        }
        String name = UUID.randomUUID() + ".jpg";
        uploads.put(name, photo);
        String url = PICTURE_HOST + "/uploads/" + name;
        profile(member).addProperty("profile_picture_url", url);
        JsonObject reply = message("profile picture updated");
        reply.addProperty("profile_picture_url", url);
        send(exchange, 200, reply);
    }

    /**
     * The bytes of the named part of a multipart/form-data body, or null.
     */
    static byte[] multipartPart(byte[] body, String boundary, String partName) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher name = MULTIPART_NAME.matcher(part.substring(0, headerEnd));
            if (name.find() && name.group(1).equals(partName)) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private void servePicture(HttpExchange exchange, String name) throws IOException {
        byte[] picture = uploads.get(name);
        Path file = dataDir.resolve("uploads").resolve(name).normalize();
        if (picture == null && file.startsWith(dataDir.resolve("uploads")) && Files.isRegularFile(file)) {
            picture = Files.readAllBytes(file);
        }
        if (picture == null) {
            send(exchange, 404, message("no such picture"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, picture.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(picture);
        }
    }

    private JsonObject authorize(HttpExchange exchange) {
        String token = token(exchange);
        return token == null ? null : tokens.get(token);
    }

    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        return header.substring("Bearer ".length());
    }

    private JsonObject userProfile(JsonObject member) {
        JsonObject profile = pick(member, "id", "name", "mobile", "email", "user_type_id", "status",
                "created_at", "updated_at");
        profile.add("profile", profile(member));
        return profile;
    }

    private JsonObject otherTeam(JsonObject team) {
        JsonObject row = pick(team, "id", "name");
        JsonObject lead = person(team.get("team_lead_id").getAsLong());
        row.add("team_lead_id", lead.get("id"));
        row.add("team_lead_mobile", lead.get("mobile"));
        row.add("team_lead_name", lead.get("name"));
        if (team.has("mentor_id")) {
            JsonObject mentor = person(team.get("mentor_id").getAsLong());
            row.add("mentor_id", mentor.get("id"));
            row.add("mentor_mobile", mentor.get("mobile"));
            row.add("mentor_name", mentor.get("name"));
        }
        return row;
    }

    private boolean sameTeam(JsonObject person, JsonObject member) {
        return person.has("team_id") && person.get("team_id").equals(member.get("team_id"));
    }

    private JsonObject team(JsonObject member) {
        return find("teams", member.get("team_id").getAsLong());
    }

    private JsonObject person(long id) {
        return find("people", id);
    }

    private static JsonObject profile(JsonObject person) {
        if (!person.has("profile")) {
            person.add("profile", new JsonObject());
        }
        return person.getAsJsonObject("profile");
    }

    private JsonObject find(String collection, long id) {
        for (JsonElement element : data.getAsJsonArray(collection)) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject pick(JsonObject source, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (source.has(key)) {
                copy.add(key, source.get(key));
            }
        }
        return copy;
    }

    private static Matcher match(String regex, String route) {
        Matcher m = Pattern.compile(regex).matcher(route);
        return m.matches() ? m : null;
    }

    private static JsonObject wrap(JsonElement element) {
        JsonObject reply = new JsonObject();
        reply.add("data", element);
        return reply;
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
