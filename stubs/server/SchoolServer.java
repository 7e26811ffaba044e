/*
 * Stand-in for the school's server that the kiosk app talks to through service/BaseApiService.
 * It answers the same endpoints (form-url-encoded POSTs; BioPadUpdateContact takes a JSON body)
 * for one small school loaded from /server/school.json (stubs/server/school.json), and keeps its
 * own state in memory: login tokens, the boarders' locations and leave, PINs and identifiers,
 * fingerprints, attendance, the delta log that kiosks poll, and the short-lived QR codes.
 *
 * Run: java -cp <classes + gson> server.SchoolServer [port]   (or -Dport=N; 8080 by default).
 * In tests: SchoolServer s = SchoolServer.start(0); s.baseUrl(); ... s.stop();
 *
 * Leave dates in school.json may be written as hours from start-up ("+2h", "-24h"), so the sample
 * leave stays in the future; they are turned into "yyyy-MM-dd HH:mm:ss" in the school's time zone.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class SchoolServer {
    private static final String NO_DATE = "0000-00-00 00:00:00";
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Each QR code lives this long; GetTime keeps codes issued for the next CODE_HOURS. */
    private static final int CODE_SECONDS = 300, CODE_HOURS = 12;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Instant> codes = new LinkedHashMap<>();
    private HttpServer http;

    private SchoolServer(JsonObject data) {
        this.data = data;
        for (String k : new String[]{"deltas", "movements", "attendance", "urcScans"}) data.add(k, new JsonArray());
        for (JsonElement e : out().getAsJsonArray("leave")) {
            JsonObject l = e.getAsJsonObject();
            for (String k : new String[]{"reqd", "ld", "rd", "ald", "ard"}) {
                String v = l.get(k).getAsString();
                if (v.matches("[+-]\\d+h")) {
                    l.addProperty(k, FMT.format(Instant.now().plusSeconds(3600L * Integer.parseInt(v.substring(0, v.length() - 1))).atZone(zone())));
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        SchoolServer s = start(port);
        System.out.println("School server listening on " + s.baseUrl() + " (user " + s.data.get("username").getAsString()
                + ", password " + s.data.get("password").getAsString() + ")");
    }

    /** Loads school.json from the classpath and serves it on 127.0.0.1:port (0 = any free port). */
    public static SchoolServer start(int port) throws IOException {
        JsonObject data;
        try (InputStream in = SchoolServer.class.getResourceAsStream("/server/school.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        SchoolServer s = new SchoolServer(data);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of the whole state: credentials, schools, "output" (the payload), deltas, movements, attendance, urcScans. */
    public synchronized JsonObject data() {
        return data.deepCopy();
    }

    public synchronized JsonObject boarder(int cid) {
        return find(out().getAsJsonArray("boarders"), "cid", cid).deepCopy();
    }

    /** Issues a token for the kiosk account, as Authenticate does. */
    public synchronized String newToken() {
        String t = new BigInteger(128, random).toString(16);
        tokens.add(t);
        return t;
    }

    /** Marks this kiosk disabled (DeltaCheck then answers "ks":"1") or enabled. */
    public synchronized void setKillSwitch(boolean on) {
        data.addProperty("killSwitch", on);
    }

    /** Deletes a contact on the school side and records the deleteContact delta. */
    public synchronized void deleteContact(int cid) {
        find(out().getAsJsonArray("boarders"), "cid", cid).addProperty("del", true);
        JsonObject o = new JsonObject();
        JsonArray cids = new JsonArray();
        cids.add(cid);
        o.add("cids", cids);
        delta("deleteContact", new JsonObject(), o);
    }

    /** Edits the config (the "config" object of the payload) and records a config delta. */
    public synchronized void changeConfig(Consumer<JsonObject> edit) {
        edit.accept(config());
        delta("config", new JsonObject(), new JsonObject());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> f = params(ex);
            synchronized (this) {
                if (!name.equals("Authenticate") && !name.equals("SchoolSearch") && !tokens.contains(f.get("authToken"))) {
                    status = 401;
                    reply = error("Invalid or missing authToken");
                } else {
                    reply = route(name, f);
                    if (reply == null) {
                        status = 404;
                        reply = error("Unknown endpoint " + name);
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = error(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private String route(String name, Map<String, String> f) {
        switch (name) {
            case "Authenticate": return authenticate(f);
            case "SchoolSearch": return schoolSearch(f);
            case "GetKioskPayload": return payload(f);
            case "DeltaCheck": return deltaCheck(f);
            case "GetTime": return getTime(f);
            case "SetBoarderLocation": return setBoarderLocation(f);
            case "SaveLeave": return saveLeave(f);
            case "SISOToLeave": return sisoToLeave(f);
            case "SaveAttendance": return saveAttendance(f);
            case "SaveEnrolment": return saveEnrolment(f);
            case "BioPadUpdateContact": return updateContact(f);
            case "QRSISO": return qrSiso(f);
            case "SaveURCScan": return saveUrcScan(f);
            default: return null;
        }
    }

    private String authenticate(Map<String, String> f) {
        JsonObject r = new JsonObject();
        if (data.get("username").getAsString().equals(f.get("username")) && data.get("password").getAsString().equals(f.get("password"))) {
            r.addProperty("tokenID", newToken());
            r.addProperty("code", "0");
            r.addProperty("error", "");
        } else {
            r.addProperty("tokenID", "-1");
            r.addProperty("code", "401");
            r.addProperty("error", "Invalid username or password");
        }
        return gson.toJson(r);
    }

    private String schoolSearch(Map<String, String> f) {
        String kw = f.getOrDefault("kw", "").trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("schools")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("a").getAsString().toLowerCase(Locale.ROOT).contains(kw) || s.get("l").getAsString().toLowerCase(Locale.ROOT).contains(kw)) {
                results.add(s);
            }
        }
        JsonObject r = new JsonObject();
        r.add("results", results);
        return gson.toJson(r);
    }

    /** "payload" is {"what":"boarders,config,fingerprints,leave,staff"}; "me" and maxDeltaID always come. */
    private String payload(Map<String, String> f) {
        String what = "boarders,config,fingerprints,leave,staff";
        if (f.get("payload") != null && !f.get("payload").isEmpty()) {
            JsonObject p = JsonParser.parseString(f.get("payload")).getAsJsonObject();
            if (p.has("what")) what = p.get("what").getAsString();
        }
        List<String> parts = Arrays.asList(what.replace(" ", "").split(","));
        JsonObject o = new JsonObject();
        o.add("me", out().get("me"));
        for (String k : new String[]{"boarders", "config", "fingerprints", "leave", "staff"}) {
            if (parts.contains(k)) o.add(k, out().get(k));
        }
        if (parts.contains("staff")) o.add("staffRoles", out().get("staffRoles"));
        o.add("maxDeltaID", out().get("maxDeltaID"));
        JsonObject r = new JsonObject();
        r.add("output", o);
        return gson.toJson(r);
    }

    private String deltaCheck(Map<String, String> f) {
        int since = f.get("i") == null || f.get("i").isEmpty() ? 0 : num(f.get("i"));
        JsonArray d = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("deltas")) {
            if (e.getAsJsonObject().get("i").getAsInt() > since) d.add(e);
        }
        JsonObject r = new JsonObject();
        r.addProperty("nid", out().get("maxDeltaID").getAsString());
        r.add("d", d);
        r.addProperty("ks", data.get("killSwitch").getAsBoolean() ? "1" : "0");
        r.addProperty("v", data.get("version").getAsString());
        return gson.toJson(r);
    }

    /** Server time in the asked zone, and the unexpired codes, topped up to cover the next CODE_HOURS. */
    private String getTime(Map<String, String> f) {
        String tz = f.get("tz");
        ZoneId zone = tz == null || tz.isEmpty() ? zone() : ZoneId.of(tz);
        Instant now = Instant.now();
        codes.values().removeIf(x -> !x.isAfter(now));
        Instant last = now;
        for (Instant x : codes.values()) if (x.isAfter(last)) last = x;
        while (last.isBefore(now.plusSeconds(3600L * CODE_HOURS))) {
            last = last.plusSeconds(CODE_SECONDS);
            codes.put(Long.toString(random.nextLong() & Long.MAX_VALUE, 36), last);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Instant> c : codes.entrySet()) {
            JsonArray pair = new JsonArray();
            pair.add(c.getKey());
            pair.add(FMT.format(c.getValue().atZone(zone)));
            list.add(pair);
        }
        JsonObject r = new JsonObject();
        r.addProperty("utc", FMT.format(now.atZone(zone)));
        r.add("codes", list);
        return gson.toJson(r);
    }

    private String setBoarderLocation(Map<String, String> f) {
        int cid = num(f.get("cid")), lid = num(f.get("locID"));
        int rid = f.get("reqID") == null || f.get("reqID").isEmpty() ? 0 : num(f.get("reqID"));
        JsonObject b = find(out().getAsJsonArray("boarders"), "cid", cid);
        int previous = b.get("rid").getAsInt();
        move(b, lid, rid, f.get("c"));
        // Leaving the leave request the boarder was on is the return from that leave.
        JsonObject leave = previous > 0 && previous != rid ? leave(previous) : null;
        if (leave != null && leave.get("ard").getAsString().equals(NO_DATE)) {
            leave.addProperty("ard", now());
            delta("leave", ids(cid, leave), leave);
        }
        JsonObject r = new JsonObject();
        r.addProperty("cid", cid);
        r.addProperty("lid", lid);
        r.addProperty("rid", rid);
        return gson.toJson(r);
    }

    /** "p" is the leave request as the kiosk builds it; its own "r" (a UUID) is kept as "uuid". */
    private String saveLeave(Map<String, String> f) {
        JsonObject p = JsonParser.parseString(f.get("p")).getAsJsonObject();
        find(out().getAsJsonArray("boarders"), "cid", p.get("cid").getAsInt());
        int id = 0;
        for (JsonElement e : out().getAsJsonArray("leave")) id = Math.max(id, num(e.getAsJsonObject().get("r").getAsString()));
        id++;
        JsonObject l = new JsonObject();
        l.addProperty("r", String.valueOf(id));
        l.addProperty("uuid", text(p, "r", ""));
        l.addProperty("reqd", text(p, "reqd", now()));
        for (String k : new String[]{"cid", "rcid", "t"}) l.addProperty(k, p.has(k) ? p.get(k).getAsInt() : 0);
        l.addProperty("ld", text(p, "ld", ""));
        l.addProperty("rd", text(p, "rd", ""));
        l.addProperty("ald", text(p, "ald", NO_DATE));
        l.addProperty("ard", text(p, "ard", NO_DATE));
        for (String k : new String[]{"lt", "rt", "hcid"}) l.addProperty(k, p.has(k) ? p.get(k).getAsInt() : 0);
        l.addProperty("d", text(p, "d", ""));
        l.addProperty("n", text(p, "n", ""));
        l.addProperty("s", p.has("s") ? p.get("s").getAsInt() : 1);
        out().getAsJsonArray("leave").add(l);
        delta("leave", ids(l.get("cid").getAsInt(), l), l);
        JsonObject r = new JsonObject();
        r.addProperty("reqID", id);
        return gson.toJson(r);
    }

    /** "p" is [{"cid","reqID","lid"}], "n" the kiosk's time, "c" the approving contact. */
    private String sisoToLeave(Map<String, String> f) {
        JsonArray items = JsonParser.parseString(f.get("p")).getAsJsonArray();
        String n = f.get("n") == null || f.get("n").isEmpty() ? now() : f.get("n");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            int cid = item.get("cid").getAsInt(), rid = item.get("reqID").getAsInt();
            JsonObject leave = leave(rid);
            if (leave == null) throw new IllegalArgumentException("Unknown leave request " + rid);
            move(find(out().getAsJsonArray("boarders"), "cid", cid), item.get("lid").getAsInt(), rid, f.get("c"));
            leave.addProperty("ald", n);
            delta("leave", ids(cid, leave), leave);
        }
        JsonObject r = new JsonObject();
        r.addProperty("moved", items.size());
        return gson.toJson(r);
    }

    /** "tag" is the roll-call category, "d" is [{"cid","n","s"}]. */
    private String saveAttendance(Map<String, String> f) {
        JsonArray items = JsonParser.parseString(f.get("d")).getAsJsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            find(out().getAsJsonArray("boarders"), "cid", item.get("cid").getAsInt());
            JsonObject a = new JsonObject();
            a.addProperty("tag", f.getOrDefault("tag", "0"));
            a.addProperty("cid", item.get("cid").getAsInt());
            a.addProperty("n", text(item, "n", ""));
            a.addProperty("s", item.get("s").getAsInt());
            a.addProperty("d", now());
            data.getAsJsonArray("attendance").add(a);
        }
        JsonObject r = new JsonObject();
        r.addProperty("saved", items.size());
        return gson.toJson(r);
    }

    /** Stores the template as a new fingerprint entry; "fpt"="2" means td is the scanner's slot id, used as the ident. */
    private String saveEnrolment(Map<String, String> f) {
        int cid = num(f.get("cid"));
        String td = f.getOrDefault("td", "");
        JsonObject c = contact(cid);
        JsonArray fps = out().getAsJsonArray("fingerprints");
        int id = 0;
        for (JsonElement e : fps) id = Math.max(id, e.getAsJsonObject().get("i").getAsInt());
        id++;
        JsonObject fp = new JsonObject();
        fp.addProperty("i", id);
        fp.addProperty("cid", cid);
        fp.addProperty("td", td);
        fp.addProperty("u", data.get("username").getAsString());
        fps.add(fp);
        c.getAsJsonArray("idt").add(ident("2".equals(f.get("fpt")) ? td : String.valueOf(id), 2));
        JsonObject p = new JsonObject();
        p.addProperty("cid", cid);
        p.addProperty("td", td);
        delta("fingerprint", p, new JsonObject());
        contactDelta(c);
        JsonObject r = new JsonObject();
        r.addProperty("entryID", id);
        return gson.toJson(r);
    }

    /** JSON body {authToken, type, cid, val}: type "1" sets the PIN, "2" adds a card. */
    private String updateContact(Map<String, String> f) {
        JsonObject c = contact(num(f.get("cid")));
        String val = f.get("val");
        if ("1".equals(f.get("type"))) {
            c.addProperty("pin", val);
        } else if ("2".equals(f.get("type"))) {
            c.getAsJsonArray("idt").add(ident(val, 1));
        } else {
            throw new IllegalArgumentException("Unknown type " + f.get("type"));
        }
        contactDelta(c);
        JsonObject r = new JsonObject();
        r.addProperty("cid", c.get("cid").getAsInt());
        r.addProperty("type", f.get("type"));
        return gson.toJson(r);
    }

    /**
     * A rotating code must be one GetTime issued and not yet expired; a static one ("lid::key") one of
     * school.json's staticQR for that location. With a "cid" field (a phone signing in), that boarder is
     * moved to locID.
     */
    private String qrSiso(Map<String, String> f) {
        int lid = num(f.get("locID"));
        String code = f.getOrDefault("code", "");
        boolean ok;
        if (Boolean.parseBoolean(f.get("isStatic"))) {
            ok = code.startsWith(lid + "::") && data.getAsJsonArray("staticQR").contains(new JsonPrimitive(code));
        } else {
            ok = codes.containsKey(code) && codes.get(code).isAfter(Instant.now());
        }
        if (!ok) return error("Invalid or expired QR code");
        find(config().getAsJsonArray("loc"), "i", lid);
        int cid = f.get("cid") == null || f.get("cid").isEmpty() ? 0 : num(f.get("cid"));
        if (cid > 0) move(find(out().getAsJsonArray("boarders"), "cid", cid), lid, 0, "");
        JsonObject r = new JsonObject();
        r.addProperty("locID", lid);
        r.addProperty("cid", cid);
        return gson.toJson(r);
    }

    private String saveUrcScan(Map<String, String> f) {
        JsonObject s = new JsonObject();
        s.addProperty("cid", f.getOrDefault("cid", ""));
        s.addProperty("uuid", f.getOrDefault("uuid", ""));
        s.addProperty("d", now());
        data.getAsJsonArray("urcScans").add(s);
        JsonObject r = new JsonObject();
        r.addProperty("saved", 1);
        return gson.toJson(r);
    }

    /** Moves a boarder, records the movement and the loc delta {cid, lid, rid}. */
    private void move(JsonObject b, int lid, int rid, String by) {
        find(config().getAsJsonArray("loc"), "i", lid);
        int cid = b.get("cid").getAsInt();
        JsonObject m = new JsonObject();
        m.addProperty("cid", cid);
        m.addProperty("from", b.get("lid").getAsInt());
        m.addProperty("lid", lid);
        m.addProperty("rid", rid);
        m.addProperty("c", by == null ? "" : by);
        m.addProperty("d", now());
        data.getAsJsonArray("movements").add(m);
        b.addProperty("lid", lid);
        b.addProperty("rid", rid);
        JsonObject p = new JsonObject();
        p.addProperty("cid", cid);
        p.addProperty("lid", lid);
        p.addProperty("rid", rid);
        delta("loc", p, new JsonObject());
    }

    private void contactDelta(JsonObject c) {
        JsonObject p = new JsonObject();
        p.addProperty("cid", c.get("cid").getAsInt());
        JsonObject o = new JsonObject();
        o.add("idt", c.get("idt").deepCopy());
        o.add("pin", c.get("pin"));
        delta("contact", p, o);
    }

    /** Appends {m, i, d, p, o} with the next id, which becomes the payload's maxDeltaID. */
    private void delta(String module, JsonObject p, JsonObject o) {
        int id = out().get("maxDeltaID").getAsInt() + 1;
        JsonObject d = new JsonObject();
        d.addProperty("m", module);
        d.addProperty("i", id);
        d.addProperty("d", now());
        d.add("p", p);
        d.add("o", o.deepCopy());
        data.getAsJsonArray("deltas").add(d);
        out().addProperty("maxDeltaID", id);
    }

    private JsonObject ids(int cid, JsonObject leave) {
        JsonObject p = new JsonObject();
        p.addProperty("cid", cid);
        p.addProperty("r", leave.get("r").getAsString());
        return p;
    }

    private JsonObject leave(int r) {
        for (JsonElement e : out().getAsJsonArray("leave")) {
            if (e.getAsJsonObject().get("r").getAsString().equals(String.valueOf(r))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject contact(int cid) {
        for (String list : new String[]{"boarders", "staff"}) {
            for (JsonElement e : out().getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("cid").getAsInt() == cid) return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("Unknown contact " + cid);
    }

    private static JsonObject find(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("Unknown " + (key.equals("i") ? "location " : "boarder ") + id);
    }

    private static JsonObject ident(String code, int type) {
        JsonObject i = new JsonObject();
        i.addProperty("i", code);
        i.addProperty("t", type);
        return i;
    }

    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    private JsonObject out() {
        return data.getAsJsonObject("output");
    }

    private JsonObject config() {
        return out().getAsJsonObject("config");
    }

    private ZoneId zone() {
        return ZoneId.of(config().getAsJsonObject("reach").get("timezone").getAsString());
    }

    private String now() {
        return FMT.format(Instant.now().atZone(zone()));
    }

    private String error(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("error", message);
        return gson.toJson(r);
    }

    /** Form fields (URL-decoded), or the fields of a JSON object body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> f = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                f.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } else {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return f;
    }
}
