// Stand-in for the app's own backend (api, services and public assets hosts): a small HTTP server on
// this machine's loopback, on the JDK's HttpServer. The real servers can't be reached from here, so the
// app's base URLs are pointed at url() by one setting, and every path the app's Retrofit interfaces
// call (services/*.java) is answered here at the root, from the real state kept in State.
// Licences: nothing here grants a licence that was not paid, and payments never succeed (billing is a
// stand-in that answers unpaid), so every vehicle comes back expired.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    private static volatile String minVersion = "4.0.0";
    private static volatile BackendServer current;

    static final DateTimeFormatter LICENCE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final String[] MAIL_DOMAINS = {"gmail.com", "hotmail.com", "hotmail.es", "yahoo.com", "yahoo.es", "outlook.com", "icloud.com"};

    private final HttpServer server;
    private final State state = new State();
    private final SecureRandom random = new SecureRandom();
    private final byte[] key = new byte[32];
    private static final Gson GSON = new Gson();
    private final Vehicles vehicles = new Vehicles(this, state);

    /** An answer with an HTTP error status. */
    static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Req {
        String method, path, auth;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
    }

    private BackendServer(int port) throws IOException {
        random.nextBytes(key);
        state.load("stubs/backend/data.json");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port given (0 = any free port), seeded from stubs/backend/data.json in the working directory. */
    public static BackendServer start(int port) throws IOException {
        return current = new BackendServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The mail this server has "sent", oldest first (also printed to System.out). */
    public synchronized List<State.Mail> outbox() {
        return new ArrayList<>(state.outbox);
    }

    /** The minimum app version served in mobile_app_config.json. */
    public static void setMinVersion(String version) {
        minVersion = version;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub backend running at " + backend.url());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code;
        JsonElement answer;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null)
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    r.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            try (InputStream in = ex.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                if (!text.isEmpty())
                    r.body = JsonParser.parseString(text).getAsJsonObject();
            }
            answer = route(r);
            code = answer == null ? 204 : 200;
        } catch (HttpError e) {
            code = e.code;
            answer = obj("error", e.getMessage());
        } catch (RuntimeException e) {
            // A missing or malformed field in the request (bad JSON, number or date).
            code = 400;
            answer = obj("error", String.valueOf(e));
            e.printStackTrace(System.out);
        }
        System.out.println("[backend] " + r.method + " /" + r.path + " -> " + code);
        if (answer == null) {
            ex.sendResponseHeaders(204, -1);
        } else {
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    static final JsonObject OK = new JsonObject();

    private JsonElement route(Req r) {
        String m = r.method, p = r.path;
        String[] g;
        // Without a session
        if (p.equals("mobile_app_config.json") && m.equals("GET"))
            return obj("minVersion", minVersion);
        if (p.equals("supervisor/validate") && m.equals("GET"))
            return validate(need(r.query.get("email")));
        if (p.equals("supervisor/auth") && m.equals("POST"))
            return login(r);
        if (p.equals("supervisor") && m.equals("PUT"))
            return register(r);
        if (p.equals("supervisor/password") && m.equals("POST"))
            return setPassword(r);
        if (p.equals("supervisor/recovery") && m.equals("POST"))
            return recovery(r);
        if (p.equals("supervisor/verify") && m.equals("GET"))
            return verifyLink(need(r.query.get("code")));
        if (p.equals("device") && m.equals("GET")) {
            State.Tracker t = state.trackerByCode(r.query.get("available"));
            if (t == null || t.containerId != null)
                throw new HttpError(404, "device not available");
            return obj("available", true, "model", t.model);
        }
        // With a session
        State.Supervisor u = user(r);
        if (p.equals("supervisor/auth") && m.equals("DELETE")) {
            state.tokens.remove(bare(r.auth));
            u.fcmTokens.remove(r.query.get("token"));
            return OK;
        }
        if (p.equals("supervisor") && m.equals("GET"))
            return supervisorJson(u);
        if (p.equals("supervisor") && m.equals("POST")) {
            JsonObject changes = JsonParser.parseString(str(r.body, "detail")).getAsJsonObject();
            for (String k : changes.keySet())
                u.detail.add(k, changes.get(k));
            return OK;
        }
        if (p.equals("supervisor/verify") && m.equals("POST")) {
            sendVerification(u);
            return OK;
        }
        if (p.equals("supervisor/extra") && m.equals("POST")) {
            u.extra = r.body;
            u.extra.addProperty("serial", r.query.get("serial"));
            return OK;
        }
        if (p.equals("supervisor/ratings") && m.equals("POST")) {
            u.rating = r.body;
            return OK;
        }
        if (p.equals("supervisor/misc") && m.equals("POST")) {
            u.misc = r.body;
            if (!str(r.body, "token").isEmpty())
                u.fcmTokens.add(str(r.body, "token"));
            return OK;
        }
        if (p.equals("supervisor/refreshfcm") && m.equals("POST")) {
            u.fcmTokens.remove(str(r.body, "old"));
            if (!str(r.body, "new").isEmpty())
                u.fcmTokens.add(str(r.body, "new"));
            return OK;
        }
        if ((g = match("supervisors/(?:s-)?([^/]+)", p)) != null) {
            if (!g[0].equals(u.id))
                throw new HttpError(403, "not this supervisor");
            if (m.equals("GET")) {
                JsonObject prefs = new JsonObject();
                if (u.optInComms != null)
                    prefs.addProperty("optInComms", u.optInComms);
                return obj("id", u.id, "preferences", prefs);
            }
            if (m.equals("PATCH")) {
                JsonObject prefs = r.body.getAsJsonObject("preferences");
                if (prefs != null && prefs.has("optInComms") && !prefs.get("optInComms").isJsonNull())
                    u.optInComms = prefs.get("optInComms").getAsBoolean();
                return null;
            }
        }
        if (p.startsWith("supervisor/") && (p.contains("source") || p.contains("setupIntent") || p.contains("payment")))
            return billing(r, u);
        if (p.equals("messaging/email") && m.equals("POST")) {
            if (str(r.body, "body").trim().isEmpty())
                throw new HttpError(400, "empty message");
            state.mail("support", "[" + str(r.body, "source") + "] " + str(r.body, "subject"),
                    "From: " + (r.body.has("email") ? str(r.body, "email") : u.email) + "\n" + str(r.body, "body"));
            return null;
        }
        return vehicles.route(r, u);
    }

    // ---- Account

    private JsonElement validate(String email) {
        if (state.supervisorByEmail(email) != null)
            return obj("exists", true, "email", email);
        JsonObject answer = obj("exists", false, "email", email);
        int at = email.lastIndexOf('@');
        String domain = email.substring(at + 1).toLowerCase();
        if (at < 0 || List.of(MAIL_DOMAINS).contains(domain))
            return answer;
        // "Did you mean": a domain one or two letters away from a common one
        for (String known : MAIL_DOMAINS)
            if (distance(domain, known) <= 2) {
                String address = email.substring(0, at);
                answer.add("suggestion", obj("address", address, "domain", known, "full", address + "@" + known));
                break;
            }
        return answer;
    }

    private JsonElement login(Req r) {
        State.Supervisor s = state.supervisorByEmail(str(r.body, "email"));
        if (s == null || s.password == null || !s.password.equals(str(r.body, "password")))
            throw new HttpError(401, "wrong email or password");
        String token = jwt(s.id);
        state.tokens.add(token);
        if (!str(r.body, "token").isEmpty())
            s.fcmTokens.add(str(r.body, "token"));
        return obj("token", token);
    }

    private JsonElement register(Req r) {
        String email = str(r.body, "login").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new HttpError(400, "invalid email");
        if (state.supervisorByEmail(email) != null)
            throw new HttpError(409, "email already registered");
        JsonObject detail = JsonParser.parseString(str(r.body, "detail")).getAsJsonObject();
        if (str(detail, "Name").isEmpty() || str(detail, "Surname").isEmpty())
            throw new HttpError(400, "name and surname are required");
        State.Supervisor s = new State.Supervisor();
        s.id = state.newId();
        s.email = email;
        s.detail = detail;
        s.detail.addProperty("StripeId", "cus_" + s.id);
        if (detail.has("OptInProductComms") && detail.get("OptInProductComms").getAsInt() == 1)
            s.optInComms = true;
        s.signupCode = code();
        state.supervisors.put(s.id, s);
        sendVerification(s);
        return obj("id", s.id, "email", s.email, "login", s.email, "code", s.signupCode, "verified", false,
                "created", LICENCE.format(Instant.ofEpochMilli(s.created)), "detail", s.detail.toString());
    }

    private JsonElement setPassword(Req r) {
        State.Supervisor s = state.supervisorByEmail(str(r.body, "email"));
        if (s == null)
            throw new HttpError(404, "unknown email");
        String code = str(r.body, "code");
        if (code.isEmpty() || !(code.equals(s.signupCode) || code.equals(s.recoveryCode)))
            throw new HttpError(403, "wrong code");
        if (str(r.body, "password").isEmpty())
            throw new HttpError(400, "empty password");
        s.password = str(r.body, "password");
        s.signupCode = s.recoveryCode = null;
        return OK;
    }

    private JsonElement recovery(Req r) {
        State.Supervisor s = state.supervisorByEmail(str(r.body, "email"));
        if (s == null)
            throw new HttpError(404, "unknown email");
        s.recoveryCode = code();
        state.mail(s.email, "Your password recovery code",
                "Use this code to set a new password: " + s.recoveryCode);
        return OK;
    }

    private void sendVerification(State.Supervisor s) {
        s.verifyCode = Long.toHexString(random.nextLong());
        state.mail(s.email, "Verify your email", "Open this link to verify your email: " + url() + "supervisor/verify?code=" + s.verifyCode);
    }

    private JsonElement verifyLink(String code) {
        for (State.Supervisor s : state.supervisors.values())
            if (code.equals(s.verifyCode)) {
                s.verified = true;
                s.verifyCode = null;
                return obj("verified", true, "email", s.email);
            }
        throw new HttpError(404, "unknown or used verification code");
    }

    private JsonObject supervisorJson(State.Supervisor s) {
        JsonArray sources = new JsonArray();
        for (State.Source src : s.sources)
            sources.add(obj("type", src.type, "last4", src.last4, "id", src.id, "default", src.id.equals(s.defaultSource)));
        boolean iban = !str(s.detail, "IBAN").isEmpty();
        return obj("id", s.id, "login", s.email, "detail", s.detail.toString(), "verified", s.verified,
                "hasPaymentData", iban || !s.sources.isEmpty(), "sources", sources);
    }

    private JsonElement billing(Req r, State.Supervisor u) {
        String p = r.path, sourceId = r.query.get("sourceId");
        if (p.equals("supervisor/setupIntent") && r.method.equals("POST")) {
            String intent = "seti_" + Long.toHexString(random.nextLong());
            u.setupIntents.add(intent);
            return obj("client_secret", intent + "_secret_" + Long.toHexString(random.nextLong()));
        }
        if (p.equals("supervisor/payment") && r.method.equals("POST")) {
            // Only called by the app for a setup intent that billing reports as Succeeded.
            String id = str(r.body, "sourceId");
            if (u.setupIntents.isEmpty() || id.isEmpty())
                throw new HttpError(400, "no setup intent to complete");
            u.setupIntents.clear();
            State.Source src = new State.Source();
            src.id = id;
            src.type = "card";
            src.last4 = id.length() >= 4 ? id.substring(id.length() - 4) : id;
            u.sources.add(src);
            if (u.defaultSource == null)
                u.defaultSource = id;
            return OK;
        }
        State.Source src = null;
        for (State.Source s : u.sources)
            if (s.id.equals(sourceId))
                src = s;
        if (src == null)
            throw new HttpError(404, "unknown payment source");
        if (p.equals("supervisor/sources/setdefault") && r.method.equals("POST")) {
            u.defaultSource = src.id;
            return OK;
        }
        if (p.equals("supervisor/sources") && r.method.equals("DELETE")) {
            if (u.sources.size() == 1)
                throw new HttpError(400, "the last payment source can't be deleted");
            u.sources.remove(src);
            if (src.id.equals(u.defaultSource))
                u.defaultSource = u.sources.get(0).id;
            return OK;
        }
        throw new HttpError(404, "no such endpoint");
    }

    // ---- Sessions and access

    private String jwt(String id) {
        long now = System.currentTimeMillis() / 1000;
        String signing = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64(obj("id", id, "iat", now, "exp", now + 30L * 24 * 3600).toString());
        return signing + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(signing));
    }

    /** The supervisor whose token came in the Authorization header: 401 for a missing, unknown or expired one. */
    private State.Supervisor user(Req r) {
        String token = bare(r.auth);
        if (token.isEmpty() || !state.tokens.contains(token))
            throw new HttpError(401, "missing or unknown token");
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(Base64.getUrlDecoder().decode(parts[2]), hmac(parts[0] + "." + parts[1])))
            throw new HttpError(401, "bad token");
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        State.Supervisor s = state.supervisors.get(claims.get("id").getAsString());
        if (s == null || claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000)
            throw new HttpError(401, "expired token");
        return s;
    }

    private static String bare(String auth) {
        return auth == null ? "" : auth.replaceFirst("^Bearer ", "").trim();
    }

    // ---- Helpers

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static String need(String value) {
        if (value == null || value.isEmpty())
            throw new HttpError(400, "missing parameter");
        return value;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static String[] match(String regex, String path) {
        Matcher mm = Pattern.compile(regex).matcher(path);
        if (!mm.matches())
            return null;
        String[] groups = new String[mm.groupCount()];
        for (int i = 0; i < groups.length; i++)
            groups[i] = mm.group(i + 1);
        return groups;
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null)
                o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static int distance(String a, String b) {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++)
            for (int j = 0; j <= b.length(); j++)
                d[i][j] = i == 0 ? j : j == 0 ? i : Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1),
                        d[i - 1][j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
        return d[a.length()][b.length()];
    }
}
