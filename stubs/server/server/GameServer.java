// Stand-in game server (not the real one): the REST API of api/ApiService under /api/ (JDK HTTP server), the live show over Socket.IO (LiveShow), pages and images, state in memory seeded from stubs/server/data.json.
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

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class GameServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Random RANDOM = new Random();

    final JsonObject data;
    final Map<Integer, JsonObject> players = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, JsonObject> clans = new LinkedHashMap<>();
    final List<JsonObject> members = new ArrayList<>();
    final Map<Integer, JsonObject> shows = new LinkedHashMap<>();
    final Map<Integer, JsonObject> games = new LinkedHashMap<>();
    final Map<Integer, JsonObject> questions = new HashMap<>();
    final List<JsonObject> entries = new ArrayList<>();
    final Map<String, byte[]> media = new HashMap<>();
    final Map<String, Integer> requests = new HashMap<>();
    private int seq = 1000;
    private HttpServer http;
    private LiveShow live;

    private GameServer(JsonObject data) {
        this.data = data;
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("players")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("avatar", "/img/avatar-" + gi(p, "id") + ".png");
            players.put(gi(p, "id"), p);
        }
        for (JsonElement e : data.getAsJsonArray("clans")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("avatar", "/img/clan-" + gi(c, "id") + ".png");
            c.addProperty("at", now);
            clans.put(gi(c, "id"), c);
            for (JsonElement m : c.remove("members").getAsJsonArray()) {
                JsonObject mo = m.getAsJsonObject();
                mo.addProperty("id", ++seq);
                mo.addProperty("clan_id", gi(c, "id"));
                mo.addProperty("at", now);
                members.add(mo);
            }
        }
        for (JsonElement e : data.getAsJsonArray("shows")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("at", now + gi(s, "minutes") * 60000L);
            shows.put(gi(s, "id"), s);
            index(s);
        }
        for (JsonElement e : data.getAsJsonArray("open_games")) {
            JsonObject g = e.getAsJsonObject();
            g.addProperty("end", now + gi(g, "hours") * 3600000L);
            games.put(gi(g, "id"), g);
            index(g);
            if (g.has("results")) for (JsonElement r : g.remove("results").getAsJsonArray()) {
                JsonObject en = r.getAsJsonObject();
                en.addProperty("id", ++seq);
                en.addProperty("game_id", gi(g, "id"));
                en.addProperty("finished", true);
                entries.add(en);
            }
        }
        for (JsonElement e : data.getAsJsonArray("guest_questions")) questions.put(gi(e.getAsJsonObject(), "id"), e.getAsJsonObject());
    }

    private void index(JsonObject game) {
        for (JsonElement q : game.getAsJsonArray("questions")) {
            q.getAsJsonObject().addProperty("game", gi(game, "id"));
            questions.put(gi(q.getAsJsonObject(), "id"), q.getAsJsonObject());
        }
    }

    public static GameServer start(int port) throws IOException {
        Path file = Path.of(System.getProperty("server.data", "stubs/server/data.json"));
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)).getAsJsonObject();
        GameServer server = new GameServer(seed);
        server.live = new LiveShow(server);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server-http");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        return server;
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String url() {
        return host() + "/api/";
    }

    public String socketUrl() {
        return live.url();
    }

    public synchronized void goLive(int showId) {
        for (JsonObject s : shows.values()) s.addProperty("live", gi(s, "id") == showId ? 1 : 0);
        shows.get(showId).addProperty("at", System.currentTimeMillis());
        shows.get(showId).remove("archived");
        for (JsonObject p : players.values()) if (p.has("shows_done")) p.getAsJsonArray("shows_done").remove(new JsonPrimitive(showId));
    }

    /** The last code issued to a phone number, as the server's log shows it. */
    public synchronized String smsCode(String number) {
        return codes.get(phone(number));
    }

    /** The push token a player's last phone sign-in registered, where the server would send its notifications. */
    public synchronized String pushToken(int playerId) {
        return gs(players.get(playerId), "push_token");
    }

    /** A new player (a username, or none yet), as a sign-up makes one; returns its id. */
    public synchronized int addPlayer(String username) {
        JsonObject p = newPlayer("BR");
        if (username != null) p.addProperty("username", username);
        return gi(p, "id");
    }

    /** Books a payment to a player's balance (negative: from it), as a won game or a cash-out does: a row of the statement. */
    public synchronized void pay(int playerId, int cents, String what) {
        statement(players.get(playerId), cents, what);
    }

    /** A show a player has watched to its end, as the show's run records it: it leaves that player's games list. */
    public synchronized void finishShow(int playerId, int showId) {
        JsonObject p = players.get(playerId);
        if (!p.has("shows_done")) p.add("shows_done", new JsonArray());
        if (!finished(p, showId)) p.getAsJsonArray("shows_done").add(showId);
    }

    /** How many requests the path under /api/ (such as "getUpcomingShow") has received. */
    public synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    /** A seeded player signed in: the player JSON with a new token, as a sign-in answers it. */
    public synchronized String signIn(int playerId) {
        JsonObject p = players.get(playerId);
        return GSON.toJson(playerJson(p, newToken(p)));
    }

    public void stop() {
        live.stop();
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in game server: REST " + server.url() + " pages " + server.host() + " socket " + server.socketUrl());
        Thread.currentThread().join();
    }


    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class J extends LinkedHashMap<String, Object> {
        J with(String k, Object v) {
            put(k, v);
            return this;
        }
    }

    static J j(Object... kv) {
        J m = new J();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            Req r = new Req(ex);
            String path = r.path;
            if (path.startsWith("/api/")) {
                Object answer;
                synchronized (this) {
                    requests.merge(path.substring(5), 1, Integer::sum);
                    answer = api(r, path.substring(5));
                }
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/img/")) {
                type = "image/png";
                out = png(path);
            } else if (path.startsWith("/media/") && media.containsKey(path)) {
                type = "image/jpeg";
                out = media.get(path);
            } else if (path.equals("/version.json")) {
                out = GSON.toJson(j("br.com.valvoza.mobistar", data.get("version"))).getBytes(StandardCharsets.UTF_8);
            } else {
                type = "text/html; charset=utf-8";
                out = page(path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            type = "application/json";
            out = GSON.toJson(j("errors", List.of(f.getMessage()), "message", f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "application/json";
            out = GSON.toJson(j("message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String page(String path) {
        JsonObject pages = data.getAsJsonObject("pages");
        String html = null;
        Matcher m = Pattern.compile("/page/(.+?)/?").matcher(path);
        if (m.matches() && m.group(1).startsWith("challenge/")) {
            JsonObject c = challenge(m.group(1).substring(10));
            html = c == null ? null : gs(c, "html");
        } else if (m.matches() && pages.has(m.group(1))) {
            html = pages.get(m.group(1)).getAsString();
        }
        if (html == null) throw new Fail(404, "Page not found");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>";
    }

    private static byte[] png(String path) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }


    private Object api(Req r, String path) {
        String route = r.method + " " + path;
        switch (route) {
            case "POST verify/phone":
                return sendCode(r);
            case "GET verify":
                if (!r.get("number").isEmpty()) return sendCode(r);
                break;
            case "POST login":
                return phoneLogin(r);
            case "POST social/login":
                return socialLogin(r);
            case "GET getGuestQuestions": {
                JsonArray qs = appQuestions(data.getAsJsonArray("guest_questions"), true);
                return j("success", true, "questions", qs, "question_limit", qs.size());
            }
            case "GET refresh": {
                JsonObject p = players.get(r.num("player_id", 0));
                if (p == null) throw new Fail(401, "Unauthenticated.");
                return j("token", newToken(p));
            }
            default:
        }
        Integer id = r.bearer == null ? null : tokens.get(r.bearer);
        JsonObject me = id == null ? null : players.get(id);
        if (me == null) throw new Fail(401, "Unauthenticated.");
        switch (route) {
            case "GET home":
            case "GET announcements":
                return home(me);
            case "POST profile":
                return updateProfile(r, me);
            case "POST avatar": {
                byte[] file = r.files.get("avatar");
                if (file == null || file.length == 0) throw new Fail(422, "Choose a picture.");
                String at = "/media/avatar-" + gi(me, "id") + "-" + (++seq) + ".jpg";
                media.put(at, file);
                me.addProperty("avatar", at);
                return j("token", r.bearer, "avatar", url(at), "avatar_url", url(at), "message", "Avatar updated.");
            }
            case "POST verify/code":
                return mergeAccount(r, me, r.bearer);
            case "POST verify_game":
                return verifyGame(r, me);
            case "GET unlockGame":
                return unlockGame(r, me);
            case "POST finishGame":
            case "POST finishOpenGame":
                return finishGame(r, me, route.endsWith("OpenGame"));
            case "POST startTimedGame": {
                JsonObject en = entry(r.num("player_game_id", 0), me);
                en.addProperty("started", System.currentTimeMillis());
                return j("success", true, "player_game_id", gi(en, "id"));
            }
            case "POST finishTimedGame":
                return finishTimedGame(r, me);
            case "POST postAttendedMockQuestions": {
                if (!me.has("attended")) me.add("attended", new JsonObject());
                me.getAsJsonObject("attended").addProperty(r.get("question_id"), r.get("answer_id"));
                return j("success", true);
            }
            case "GET categories": {
                List<J> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("categories")) {
                    JsonObject c = e.getAsJsonObject();
                    int total = games.values().stream().filter(g -> gi(g, "category_id") == gi(c, "id")).mapToInt(g -> g.getAsJsonArray("questions").size()).sum();
                    list.add(j("id", gi(c, "id"), "name", gs(c, "name"), "total_question", total));
                }
                return j("success", true, "data", j("data", list));
            }
            case "GET getOpenGames":
                return openGames(r, me);
            case "GET getMockQuestions":
                return mockQuestions(r, me);
            case "GET player":
                return playerStats(me);
            case "GET player/settings":
                return j("payout_min", gi(data, "payout_min") / 100, "is_unlock_menu_visible", true, "ranking", rank(me),
                        "points", gi(me, "points"), "challenge_prize_url", host() + "/page/prize");
            case "GET player/balances": {
                List<JsonElement> rows = new ArrayList<>();
                if (me.has("statement")) me.getAsJsonArray("statement").forEach(rows::add);
                Collections.reverse(rows);
                return j("success", true, "data", page(rows, r, 15));
            }
            case "GET packages": {
                List<J> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("packages")) {
                    J p = GSON.fromJson(e, J.class);
                    p.put("is_subscribed", subscribed(me, gs(e.getAsJsonObject(), "product_id")) ? "1" : "0");
                    list.add(p);
                }
                return j("data", j("data", list));
            }
            case "POST receipts/verify":
                return verifyReceipt(r, me);
            case "GET cashout/options":
                return j("message", "", "data", data.get("cashout_methods"));
            case "POST cashout":
                return cashout(r, me);
            case "GET referral":
                return applyReferral(r.get("code").trim(), me);
            case "GET getUpcomingShow":
            case "GET getArchiveShow": {
                boolean past = route.endsWith("Archive" + "Show");
                List<Object> list = shows.values().stream().filter(s -> isPast(s, me) == past)
                        .sorted(Comparator.comparingLong(s -> past ? -gl(s, "at") : gl(s, "at")))
                        .map(s -> showJson(s, me)).collect(Collectors.toList());
                J pg = page(list, r, 6);
                return j("success", true, "games", pg.get("data"), "total", list.size());
            }
            case "GET leaderboard/player": {
                List<Object> list = ranked().stream().map(p -> rankRow(p, gi(p, "points"))).collect(Collectors.toList());
                return j("success", true, "top_players", page(list, r, 10), "player", rankRow(me, gi(me, "points")).with("rank", rank(me)));
            }
            case "GET leaderboard/clan": {
                List<J> list = clans.values().stream().map(c -> j("id", gi(c, "id"), "clan_name", gs(c, "name"),
                                "clan_avatar_url", url(gs(c, "avatar")), "total_point", clanPoints(c)))
                        .sorted(Comparator.comparingInt(c -> -(Integer) c.get("total_point"))).limit(r.num("limit", 10)).collect(Collectors.toList());
                return j("success", true, "top_clans", list);
            }
            case "GET challenges": {
                String status = r.get("status");
                List<Object> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("challenges")) {
                    JsonObject c = e.getAsJsonObject();
                    if (status.isEmpty() || status.equals(gs(c, "status"))) list.add(challengeJson(c));
                }
                return j("success", true, "data", page(list, r, 50));
            }
            case "GET challenges/active/sponsors": {
                List<J> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("sponsors")) list.add(j("banner_url", url("/img/" + e.getAsString() + ".png")));
                return j("success", true, "sponsors", list);
            }
            case "GET clan_members":
                return clanMembers(r, me);
            case "POST clan_members":
                return joinClan(r, me);
            case "POST clan_members/cancel":
                return leaveClan(r, me);
            case "GET clans": {
                String keyword = r.get("keyword").toLowerCase(Locale.ROOT);
                List<Object> list = clans.values().stream().filter(c -> gs(c, "name").toLowerCase(Locale.ROOT).contains(keyword))
                        .sorted(Comparator.comparingInt(c -> -gi(c, "id"))).map(c -> group(c, me)).collect(Collectors.toList());
                return j("success", true, "data", page(list, r, 15));
            }
            case "POST clans":
                return saveClan(r, me, null);
            default:
        }
        Matcher m = Pattern.compile("([A-Za-z_/]+?)/([^/]+)(/leaderboard|/html)?").matcher(path);
        if (!m.matches()) throw new Fail(404, "Not found: " + route);
        String base = r.method + " " + m.group(1) + (m.group(3) == null ? "" : " " + m.group(3));
        String arg = m.group(2);
        switch (base) {
            case "GET getOpenGames":
                return gameStart(game(arg, "open"), me, null);
            case "GET getTimedGames":
                return gameStart(game(arg, "timed"), me, entry(0, me));
            case "GET getTimedGames /leaderboard":
                return timedLeaderboard(game(arg, "timed"), r, me);
            case "GET challenges /html": {
                JsonObject c = challenge(arg);
                return j("success", true, "data", c == null ? null : j("challenge_html_file", host() + "/page/challenge/" + gi(c, "id"), "challenge_name", gs(c, "name")));
            }
            case "GET challenges/leaderboard":
                return challengeLeaderboard(arg, r, me);
            case "GET clans":
                return j("success", true, "data", group(clan(arg), me));
            case "POST clans":
                return saveClan(r, me, clan(arg));
            case "DELETE clans": {
                JsonObject c = clan(arg);
                if (gi(c, "owner") != gi(me, "id")) throw new Fail(403, "Only the owner can delete this clan.");
                clans.remove(gi(c, "id"));
                members.removeIf(x -> gi(x, "clan_id") == gi(c, "id"));
                return j("success", true, "message", "Clan deleted.");
            }
            case "DELETE clan_members":
                return removeMember(member(arg, 0), me);
            case "PUT clan_members/approval":
                return approveMember(member(arg, 0), r.num("is_approved", 0) == 1, me);
            case "PUT clan_members/changeRole":
                return changeRole(member(arg, r.num("clan_id", 0)), r.get("role"), me);
            default:
                throw new Fail(404, "Not found: " + route);
        }
    }


    private Object sendCode(Req r) {
        String digits = phone(r.get("number"));
        if (digits.length() < 12) throw new Fail(422, "Invalid phone number.");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(digits, code);
        System.out.println("[game-server] SMS code for +" + digits + ": " + code);
        return j("status", true, "success", true, "phone", "+" + digits, "message", "We sent a code to +" + digits + ".");
    }

    static String phone(String raw) {
        String digits = raw.replaceAll("\\D", "");
        return digits.length() <= 11 && !digits.isEmpty() ? "55" + digits : digits;
    }

    private void checkCode(Req r, String digits) {
        String code = codes.get(digits);
        if (code == null || !code.equals(r.get("channel_verification").trim())) throw new Fail(422, "The verification code is invalid.");
        codes.remove(digits);
    }

    private Object phoneLogin(Req r) {
        String digits = phone(r.get("channel_id"));
        checkCode(r, digits);
        JsonObject p = find("phone", digits);
        if (p == null) {
            p = newPlayer(r.get("country"));
            p.addProperty("phone", digits);
        }
        if (!r.get("push_token").isEmpty()) p.addProperty("push_token", r.get("push_token"));
        return playerJson(p, newToken(p));
    }

    private Object socialLogin(Req r) {
        if (r.get("channel_id").isEmpty()) throw new Fail(422, "The sign-in token is missing.");
        JsonObject p = find("google_id", r.get("channel_id"));
        if (p == null && !r.get("email").isEmpty()) p = find("email", r.get("email"));
        if (p == null) {
            p = newPlayer(r.get("country"));
            p.addProperty("name", r.get("name"));
            if (!r.get("image_url").isEmpty()) p.addProperty("avatar", r.get("image_url"));
        }
        p.addProperty("google_id", r.get("channel_id"));
        if (!r.get("email").isEmpty()) p.addProperty("email", r.get("email"));
        if (!r.get("referral").isEmpty() && !gb(p, "referral_applied") && find("referral", r.get("referral")) != p) applyReferral(r.get("referral"), p);
        return playerJson(p, newToken(p));
    }

    private JsonObject newPlayer(String country) {
        JsonObject p = new JsonObject();
        int id = ++seq;
        p.addProperty("id", id);
        p.addProperty("country", country.isEmpty() ? "BR" : country);
        p.addProperty("referral", "R" + id + Integer.toString(RANDOM.nextInt(36 * 36 * 36), 36).toUpperCase(Locale.ROOT));
        players.put(id, p);
        return p;
    }

    private JsonObject find(String key, String value) {
        return players.values().stream().filter(p -> gs(p, key).equalsIgnoreCase(value) && !value.isEmpty()).findFirst().orElse(null);
    }

    private String newToken(JsonObject p) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        tokens.put(token, gi(p, "id"));
        return token;
    }

    synchronized JsonObject playerByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : players.get(id);
    }

    private J playerJson(JsonObject p, String token) {
        String avatar = gs(p, "avatar").isEmpty() ? null : url(gs(p, "avatar"));
        return j("success", true, "id", gi(p, "id"), "token", token, "username", p.has("username") ? gs(p, "username") : null,
                "avatar", avatar, "avatar_url", avatar, "referral", gs(p, "referral"), "is_referral_code_applied", gb(p, "referral_applied"),
                "phone_number", gs(p, "phone"), "email", gs(p, "email"));
    }

    private Object updateProfile(Req r, JsonObject me) {
        String name = r.get("username").trim();
        if (name.isEmpty()) throw new Fail(422, "The username is required.");
        JsonObject other = find("username", name);
        if (other != null && other != me) throw new Fail(422, "The username has already been taken.");
        me.addProperty("username", name);
        if (!r.get("country").isEmpty()) me.addProperty("country", r.get("country"));
        String referral = r.get("referral").trim();
        if (!referral.isEmpty() && !gb(me, "referral_applied") && !referral.equalsIgnoreCase(gs(me, "referral")) && find("referral", referral) != null)
            applyReferral(referral, me);
        return playerJson(me, r.bearer).with("message", "Profile updated.");
    }

    private Object applyReferral(String code, JsonObject me) {
        if (gb(me, "referral_applied")) throw new Fail(422, "You have already used a referral code.");
        if (code.equalsIgnoreCase(gs(me, "referral"))) throw new Fail(422, "You cannot use your own referral code.");
        JsonObject owner = find("referral", code);
        if (owner == null) throw new Fail(422, "Invalid referral code.");
        me.addProperty("referral_applied", true);
        me.addProperty("referred_by", gi(owner, "id"));
        me.addProperty("diamond", gi(me, "diamond") + 1);
        owner.addProperty("diamond", gi(owner, "diamond") + 1);
        return j("success", true, "is_referral_code_applied", true, "message", "Referral code applied: you and @" + gs(owner, "username") + " earned a diamond.");
    }

    private Object mergeAccount(Req r, JsonObject me, String token) {
        String digits = phone(r.get("channel_id"));
        checkCode(r, digits);
        JsonObject other = find("phone", digits);
        if (other != null && other != me) {
            for (String k : new String[]{"balance", "points", "diamond"}) me.addProperty(k, gi(me, k) + gi(other, k));
            if (other.has("statement")) {
                if (!me.has("statement")) me.add("statement", new JsonArray());
                me.getAsJsonArray("statement").addAll(other.getAsJsonArray("statement"));
            }
            players.remove(gi(other, "id"));
            tokens.values().removeIf(v -> v == gi(other, "id"));
            members.removeIf(x -> gi(x, "player_id") == gi(other, "id"));
        }
        me.addProperty("phone", digits);
        if (!r.get("email").isEmpty()) me.addProperty("email", r.get("email"));
        return playerJson(me, token).with("message", "Accounts merged.");
    }

    private Object playerStats(JsonObject me) {
        JsonObject clan = clanOf(me);
        long tomorrow = (System.currentTimeMillis() / 86400000L + 1) * 86400000L;
        J progress = j("progress_reset_diamond", gi(me, "points") % 100, "progress_extra_life", Math.min(100, gi(me, "diamond") * 25),
                "days_activate", gi(me, "lives") == 2 ? 30 : 0, "recharge_in", utc(tomorrow, "yyyy-MM-dd'T'HH:mm:ssZ"));
        return playerJson(me, null).with("balance", gi(me, "balance")).with("lives", gi(me, "lives")).with("diamond", gi(me, "diamond"))
                .with("points", gi(me, "points")).with("ranking", rank(me)).with("progress", GSON.toJson(progress))
                .with("country", gs(me, "country").isEmpty() ? "BR" : gs(me, "country"))
                .with("clan_id", clan == null ? 0 : gi(clan, "id")).with("clan_name", clan == null ? "" : gs(clan, "name"))
                .with("clan_avatar_url", clan == null ? "" : url(gs(clan, "avatar"))).with("payout_min", gi(data, "payout_min") / 100);
    }

    private List<JsonObject> ranked() {
        return players.values().stream().sorted(Comparator.comparingInt((JsonObject p) -> -gi(p, "points")).thenComparingInt(p -> gi(p, "id")))
                .collect(Collectors.toList());
    }

    private int rank(JsonObject me) {
        return gi(me, "points") == 0 ? 0 : ranked().indexOf(me) + 1;
    }

    private J rankRow(JsonObject p, int points) {
        JsonObject clan = clanOf(p);
        String avatar = gs(p, "avatar").isEmpty() ? "" : url(gs(p, "avatar"));
        return j("id", gi(p, "id"), "username", gs(p, "username"), "avatar", avatar, "avatar_url", avatar,
                "clan_name", clan == null ? "" : gs(clan, "name"), "total_point", points, "balance", gi(p, "balance"));
    }

    synchronized void award(JsonObject p, int points, int cents, String what) {
        p.addProperty("points", gi(p, "points") + points);
        for (JsonElement e : data.getAsJsonArray("challenges")) {
            JsonObject c = e.getAsJsonObject();
            if (points > 0 && gs(c, "status").equals("on_going")) {
                JsonObject scores = c.getAsJsonObject("scores");
                scores.addProperty(String.valueOf(gi(p, "id")), gi(scores, String.valueOf(gi(p, "id"))) + points);
            }
        }
        if (cents != 0) statement(p, cents, what);
    }

    private void statement(JsonObject p, int cents, String what) {
        p.addProperty("balance", gi(p, "balance") + cents);
        if (!p.has("statement")) p.add("statement", new JsonArray());
        JsonObject row = new JsonObject();
        row.addProperty("id", ++seq);
        row.addProperty("balance", Math.abs(cents));
        row.addProperty("type", cents > 0 ? "income" : "outcome");
        row.addProperty("name", what);
        row.addProperty("created_at_as_date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
        row.addProperty("balance_as_format", money(Math.abs(cents)));
        p.getAsJsonArray("statement").add(row);
    }

    static String money(int cents) {
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(cents / 100.0);
    }

    private Object cashout(Req r, JsonObject me) {
        JsonObject method = null;
        for (JsonElement e : data.getAsJsonArray("cashout_methods")) if (gs(e.getAsJsonObject(), "id").equals(r.get("type"))) method = e.getAsJsonObject();
        if (method == null) throw new Fail(422, "Choose a cash-out method.");
        String address = r.get(gs(method, "required_params")).trim();
        if (address.isEmpty()) throw new Fail(422, "The " + gs(method, "name") + " key is required.");
        int balance = gi(me, "balance");
        if (balance <= 0) throw new Fail(422, "There is no balance to cash out.");
        if (balance < gi(data, "payout_min")) throw new Fail(422, "The minimum cash-out is " + money(gi(data, "payout_min")) + ".");
        statement(me, -balance, "Cash-out " + gs(method, "name") + " " + address);
        return j("success", true, "balance", 0, "message", "Cash-out of " + money(balance) + " to " + address + " requested.");
    }

    private boolean subscribed(JsonObject me, String product) {
        return me.has("subscriptions") && me.getAsJsonArray("subscriptions").contains(new JsonPrimitive(product));
    }

    private Object verifyReceipt(Req r, JsonObject me) {
        String product = r.get("product_id");
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("packages")) known |= gs(e.getAsJsonObject(), "product_id").equals(product);
        if (!known || r.get("receipt-data").isEmpty()) throw new Fail(422, "The receipt could not be verified.");
        if (!me.has("subscriptions")) me.add("subscriptions", new JsonArray());
        if (!subscribed(me, product)) me.getAsJsonArray("subscriptions").add(product);
        if (product.contains("life")) me.addProperty("lives", 2);
        return j("success", true, "is_subscribed", "1", "message", "Subscription active.");
    }


    private boolean isPast(JsonObject s, JsonObject me) {
        return gb(s, "archived") || gi(s, "live") == 0 && gl(s, "at") < System.currentTimeMillis() || finished(me, gi(s, "id"));
    }

    static boolean finished(JsonObject me, int showId) {
        return me.has("shows_done") && me.getAsJsonArray("shows_done").contains(new JsonPrimitive(showId));
    }

    private Object home(JsonObject me) {
        List<Object> list = shows.values().stream().filter(s -> !isPast(s, me))
                .sorted(Comparator.comparingInt((JsonObject s) -> -gi(s, "live")).thenComparingLong(s -> gl(s, "at")))
                .map(s -> showJson(s, me)).collect(Collectors.toList());
        List<J> notes = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("announcements")) notes.add(j("id", notes.size() + 1, "description", e.getAsString()));
        return j("success", true, "setting", data.get("setting"), "games", list, "data", j("data", notes));
    }

    synchronized J showJson(JsonObject s, JsonObject me) {
        int id = gi(s, "id");
        boolean open = !gb(s, "private") && !gb(s, "special") && !gb(s, "battle");
        J g = j("id", id, "game_title", gs(s, "title"), "game_promoter", gs(s, "promoter"), "game_cover", url("/img/cover-" + id + ".png"),
                "game_category", gs(s, "category"), "schedule", utc(gl(s, "at"), "yyyy-MM-dd'T'HH:mm:ssZ"), "amount", gi(s, "amount"),
                "points", gi(s, "points"), "live", gi(s, "live"), "watch_only", gi(s, "watch_only"), "is_battle_game", gi(s, "battle"),
                "player_limit", gi(s, "player_limit"), "player_joined", teams(id).size(), "selected_teamname", teams(id).getOrDefault(gi(me, "id"), ""),
                "total_questions", String.valueOf(s.getAsJsonArray("questions").size()), "is_game_private", gi(s, "private"),
                "is_special_game", gi(s, "special"), "is_game_verified", open || verified(me, id), "winner_count", gi(s, "winner_count"),
                "streaming", "", "answer-time", gi(data, "answer_time"), "settings", data.get("show_settings"));
        if (gi(s, "live") == 1) g.put("socket", GSON.toJson(j("url", live.url() + "/show-" + id, "port", String.valueOf(live.port()))));
        return g;
    }

    static boolean verified(JsonObject me, int showId) {
        return me.has("verified") && me.getAsJsonArray("verified").contains(new JsonPrimitive(showId));
    }

    synchronized Map<Integer, String> teams(int showId) {
        Map<Integer, String> out = new LinkedHashMap<>();
        for (JsonObject p : players.values())
            if (p.has("teams") && p.getAsJsonObject("teams").has(String.valueOf(showId))) out.put(gi(p, "id"), gs(p.getAsJsonObject("teams"), String.valueOf(showId)));
        return out;
    }

    private Object verifyGame(Req r, JsonObject me) {
        JsonObject s = shows.get(r.num("game_id", 0));
        if (s == null) throw new Fail(404, "Game not found.");
        int id = gi(s, "id");
        if (s.has("password") && !gs(s, "password").equals(r.get("password").trim())) throw new Fail(422, gb(s, "special") ? "Wrong verification code." : "Wrong password.");
        String team = "";
        if (gb(s, "battle")) {
            Map<Integer, String> teams = teams(id);
            team = teams.get(gi(me, "id"));
            if (team == null) {
                if (teams.size() >= gi(s, "player_limit")) return j("success", true, "limit_exceeded", 1, "message", "This battle is full.");
                JsonArray names = s.getAsJsonArray("teams");
                team = names.get(teams.size() % names.size()).getAsString();
                if (!me.has("teams")) me.add("teams", new JsonObject());
                me.getAsJsonObject("teams").addProperty(String.valueOf(id), team);
            }
        }
        if (!me.has("verified")) me.add("verified", new JsonArray());
        if (!verified(me, id)) me.getAsJsonArray("verified").add(id);
        return j("success", true, "limit_exceeded", 0, "team_name", team, "message", "Game unlocked.");
    }

    private Object unlockGame(Req r, JsonObject me) {
        JsonObject s = shows.values().stream().filter(x -> gb(x, "archived") && gs(x, "unlock_code").equalsIgnoreCase(r.get("code").trim()) && !r.get("code").isBlank())
                .findFirst().orElseThrow(() -> new Fail(422, "Invalid code."));
        if (s.has("unlock_password")) {
            if (r.get("password").isEmpty())
                return j("success", false, "is_password_required", true, "game_id", gi(s, "id"), "message", "This game needs a password.");
            if (!gs(s, "unlock_password").equals(r.get("password").trim())) throw new Fail(422, "Wrong password.");
        }
        return j("success", true, "is_password_required", false, "message", "Game unlocked.",
                "data", j("game_id", gi(s, "id"), "game_title", gs(s, "title"), "questions", appQuestions(s.getAsJsonArray("questions"), true)));
    }


    static JsonArray appQuestions(JsonArray qs, boolean withCorrect) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < qs.size(); i++) out.add(GSON.toJsonTree(appQuestion(qs.get(i).getAsJsonObject(), i, qs.size(), withCorrect)));
        return out;
    }

    static J appQuestion(JsonObject q, int index, int count, boolean withCorrect) {
        List<J> answers = new ArrayList<>();
        JsonArray texts = q.getAsJsonArray("answers");
        for (int a = 0; a < texts.size(); a++) {
            J ans = j("id", gi(q, "id") * 10 + a + 1, "answer", texts.get(a).getAsString());
            if (withCorrect) ans.put("correct", a == gi(q, "correct") ? 1 : 0);
            answers.add(ans);
        }
        return j("id", gi(q, "id"), "current_question", index + 1, "question", gs(q, "question"), "question_time", gi(q, "time"),
                "islast", index == count - 1, "is_free", gb(q, "free"), "game_order", String.valueOf(index + 1), "answers", answers);
    }

    static int correctId(JsonObject q) {
        return gi(q, "id") * 10 + gi(q, "correct") + 1;
    }

    private JsonObject game(String id, String type) {
        JsonObject g = games.get(parse(id));
        if (g == null || !gs(g, "type").equals(type)) throw new Fail(404, "Game not found.");
        return g;
    }

    private J gameEntry(JsonObject g, JsonObject me) {
        boolean timedDone = entries.stream().anyMatch(e -> gi(e, "game_id") == gi(g, "id") && gi(e, "player_id") == gi(me, "id") && gb(e, "finished"));
        return j("id", String.valueOf(gi(g, "id")), "type", gs(g, "type"), "game_title", gs(g, "title"), "game_promoter", gs(g, "promoter"),
                "game_promoter_logo", url("/img/promoter-" + gi(g, "id") + ".png"), "game_category", category(gi(g, "category_id")),
                "amount", String.valueOf(gi(g, "amount")), "is_money_prize", gi(g, "is_money_prize"), "is_point_prize", gb(g, "is_money_prize") ? 0 : 1,
                "points", String.valueOf(gi(g, "points")), "is_played", played(me, gi(g, "id")) || timedDone,
                "is_initiated", entries.stream().anyMatch(e -> gi(e, "game_id") == gi(g, "id") && gi(e, "player_id") == gi(me, "id")));
    }

    private String category(int id) {
        for (JsonElement e : data.getAsJsonArray("categories")) if (gi(e.getAsJsonObject(), "id") == id) return gs(e.getAsJsonObject(), "name");
        return "";
    }

    private static boolean played(JsonObject me, int gameId) {
        return me.has("played") && me.getAsJsonArray("played").contains(new JsonPrimitive(gameId));
    }

    private Object openGames(Req r, JsonObject me) {
        int category = r.num("category_id", 0);
        boolean completed = r.num("is_completed", 0) == 1;
        List<Object> list = new ArrayList<>();
        for (JsonObject g : games.values()) {
            J entry = gameEntry(g, me);
            boolean done = (Boolean) entry.get("is_played") || gs(g, "type").equals("timed") && gl(g, "end") < System.currentTimeMillis();
            if ((category == 0 || gi(g, "category_id") == category) && done == completed) list.add(entry);
        }
        J pg = page(list, r, 20);
        return j("success", true, "games", pg.get("data"), "total", list.size());
    }

    private Object mockQuestions(Req r, JsonObject me) {
        JsonObject g = r.get("game_id").isEmpty() ? games.values().stream().filter(x -> gs(x, "type").equals("random")).findFirst().orElse(null)
                : game(r.get("game_id"), "random");
        if (g == null) throw new Fail(404, "Game not found.");
        List<JsonElement> pool = new ArrayList<>();
        for (JsonElement q : g.getAsJsonArray("questions"))
            if (!me.has("attended") || !me.getAsJsonObject("attended").has(String.valueOf(gi(q.getAsJsonObject(), "id")))) pool.add(q);
        if (pool.isEmpty()) return j("success", false, "is_limit_reached", true, "message", "You have answered every question of this game.");
        Collections.shuffle(pool, RANDOM);
        JsonArray picked = new JsonArray();
        pool.stream().limit(Math.max(1, gi(g, "question_limit"))).forEach(picked::add);
        return j("success", true, "is_limit_reached", false, "remaining", pool.size(), "question_limit", picked.size(), "game_id", gi(g, "id"),
                "game_title", gs(g, "title"), "game_promoter", gs(g, "promoter"), "game_promoter_logo", url("/img/promoter-" + gi(g, "id") + ".png"),
                "game_promoter_banner", url("/img/banner-" + gi(g, "id") + ".png"), "points", String.valueOf(gi(g, "points")),
                "questions", appQuestions(picked, true));
    }

    private Object gameStart(JsonObject g, JsonObject me, JsonObject entry) {
        boolean timed = entry != null;
        if (timed && gl(g, "end") < System.currentTimeMillis()) return j("success", false, "is_limit_reached", true, "message", "This timed game has ended.");
        JsonArray qs = appQuestions(g.getAsJsonArray("questions"), true);
        return j("success", true, "is_limit_reached", false, "remaining", qs.size(), "question_limit", qs.size(),
                "data", j("questions", qs, "question_limit", qs.size(), "player_game_id", timed ? gi(entry, "id") : 0, "is_hint_enabled", timed,
                        "game_id", gi(g, "id"), "game_title", gs(g, "title"), "points", String.valueOf(gi(g, "points")), "game_type", gs(g, "type"),
                        "amount", gi(g, "amount"), "is_money_prize", gb(g, "is_money_prize"), "game_promoter", gs(g, "promoter"),
                        "game_promoter_logo", url("/img/promoter-" + gi(g, "id") + ".png"), "game_promoter_banner", url("/img/banner-" + gi(g, "id") + ".png")));
    }

    private JsonObject entry(int id, JsonObject me) {
        for (JsonObject e : entries) if (gi(e, "id") == id && gi(e, "player_id") == gi(me, "id")) return e;
        if (id != 0) throw new Fail(422, "Unknown player_game_id.");
        JsonObject e = new JsonObject();
        e.addProperty("id", ++seq);
        e.addProperty("player_id", gi(me, "id"));
        entries.add(e);
        return e;
    }

    private int[] score(String answers) {
        int[] out = new int[2];
        if (answers.isBlank()) return out;
        for (JsonElement e : JsonParser.parseString(answers).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            JsonObject q = questions.get(parse(gs(a, "question_id")));
            if (q == null) continue;
            out[1]++;
            if (parse(gs(a, "answer_id")) == correctId(q)) out[0]++;
        }
        return out;
    }

    private Object finishGame(Req r, JsonObject me, boolean open) {
        int[] sc = score(r.get("questions"));
        JsonObject g = games.get(r.num("game_id", 0));
        if (g == null && !r.get("questions").isBlank()) {
            JsonArray given = JsonParser.parseString(r.get("questions")).getAsJsonArray();
            JsonObject q = given.isEmpty() ? null : questions.get(parse(gs(given.get(0).getAsJsonObject(), "question_id")));
            int gameId = q == null ? 0 : gi(q, "game");
            g = games.containsKey(gameId) ? games.get(gameId) : shows.get(gameId);
        }
        if (g == null) throw new Fail(422, "Unknown game.");
        boolean winner = sc[1] > 0 && sc[0] == sc[1];
        boolean first = games.containsKey(gi(g, "id")) && (gs(g, "type").equals("random") || !played(me, gi(g, "id")));
        int points = sc[0] * Math.max(gi(g, "per_correct"), 0);
        int cents = winner && gb(g, "is_money_prize") ? gi(g, "amount") : 0;
        if (first) {
            award(me, points, cents, "Prize: " + gs(g, "title"));
            if (open) {
                if (!me.has("played")) me.add("played", new JsonArray());
                me.getAsJsonArray("played").add(gi(g, "id"));
            }
        }
        return j("success", true, "is_winner", winner, "is_ended_mission", false, "game_promoter", gs(g, "promoter"), "game_title", gs(g, "title"),
                "points", first ? points : 0, "amount", first ? cents : 0, "total_correct_answer", sc[0]);
    }

    private Object finishTimedGame(Req r, JsonObject me) {
        JsonObject g = game(r.get("game_id"), "timed");
        JsonObject e = entry(r.num("player_game_id", 0), me);
        boolean first = entries.stream().noneMatch(x -> x != e && gi(x, "game_id") == gi(g, "id") && gi(x, "player_id") == gi(me, "id") && gb(x, "finished"));
        int[] sc = score(r.get("questions"));
        e.addProperty("game_id", gi(g, "id"));
        e.addProperty("correct", sc[0]);
        e.addProperty("elapsed", r.num("elapsed_time", 0));
        e.addProperty("finished", true);
        int points = first ? sc[0] * gi(g, "per_correct") : 0;
        if (first) award(me, points, 0, "");
        List<JsonObject> board = board(gi(g, "id"));
        int ranking = board.indexOf(best(board, gi(me, "id"))) + 1;
        return j("success", true, "is_winner", ranking == 1, "is_ended_mission", gl(g, "end") < System.currentTimeMillis(), "game_promoter", gs(g, "promoter"),
                "game_title", gs(g, "title"), "points", points, "elapsed_time", gi(e, "elapsed"), "total_correct_answer", sc[0], "ranking", ranking);
    }

    private List<JsonObject> board(int gameId) {
        Map<Integer, JsonObject> best = new LinkedHashMap<>();
        Comparator<JsonObject> order = Comparator.comparingInt((JsonObject e) -> -gi(e, "correct")).thenComparingInt(e -> gi(e, "elapsed"));
        for (JsonObject e : entries)
            if (gi(e, "game_id") == gameId && gb(e, "finished")) best.merge(gi(e, "player_id"), e, (a, b) -> order.compare(a, b) <= 0 ? a : b);
        return best.values().stream().sorted(order).collect(Collectors.toList());
    }

    private static JsonObject best(List<JsonObject> board, int playerId) {
        return board.stream().filter(e -> gi(e, "player_id") == playerId).findFirst().orElse(null);
    }

    private Object timedLeaderboard(JsonObject g, Req r, JsonObject me) {
        List<JsonObject> board = board(gi(g, "id"));
        List<J> rows = new ArrayList<>();
        for (int i = 0; i < board.size(); i++) if (players.containsKey(gi(board.get(i), "player_id"))) rows.add(timedRow(board.get(i), i, g));
        JsonObject mine = best(board, gi(me, "id"));
        J player = mine == null ? rankRow(me, 0).with("ranking", 0).with("total_correct_answer", 0).with("elapsed_time_text", "-")
                .with("prize_points", 0).with("prize_amount", 0) : timedRow(mine, board.indexOf(mine), g);
        return j("success", true, "game", j("id", gi(g, "id"), "total_question", g.getAsJsonArray("questions").size(), "is_money_prize", gi(g, "is_money_prize"),
                "amount", gi(g, "amount"), "points", gi(g, "points"), "game_title", gs(g, "title"), "end_date", utc(gl(g, "end"), "yyyy-MM-dd'T'HH:mm:ssZ")),
                "player", player, "top_players", page(rows, r, 100).get("data"));
    }

    private J timedRow(JsonObject e, int index, JsonObject g) {
        int ms = gi(e, "elapsed");
        return rankRow(players.get(gi(e, "player_id")), 0).with("ranking", index + 1).with("total_correct_answer", gi(e, "correct"))
                .with("elapsed_time_text", String.format("%02d:%02d:%02d", ms / 60000, ms / 1000 % 60, ms / 10 % 100))
                .with("prize_points", index == 0 ? gi(g, "points") : 0).with("prize_amount", index == 0 ? gi(g, "amount") : 0);
    }


    private JsonObject challenge(String id) {
        for (JsonElement e : data.getAsJsonArray("challenges")) if (String.valueOf(gi(e.getAsJsonObject(), "id")).equals(id)) return e.getAsJsonObject();
        return null;
    }

    private J challengeJson(JsonObject c) {
        long day = 86400000L, now = System.currentTimeMillis();
        String from = utc(now + gi(c, "days_from") * day, "yyyy-MM-dd HH:mm:ss"), to = utc(now + gi(c, "days_to") * day, "yyyy-MM-dd HH:mm:ss");
        return j("id", gi(c, "id"), "name", gs(c, "name"), "full_name", gs(c, "name"), "description", gs(c, "description"), "status", gs(c, "status"),
                "type", "points", "start_date", from, "started_at", from, "end_date", to, "completed_at", gs(c, "status").equals("completed") ? to : null,
                "html_file", "challenge/" + gi(c, "id"), "logo", "challenge-" + gi(c, "id") + ".png", "logo_url", url("/img/challenge-" + gi(c, "id") + ".png"),
                "total_winner_player", 1, "total_winner_clan", 0, "is_editable", 0, "user_id", 1, "created_at", from, "updated_at", from);
    }

    private Object challengeLeaderboard(String id, Req r, JsonObject me) {
        JsonObject c = challenge(id);
        if (c == null) throw new Fail(404, "Challenge not found.");
        JsonObject scores = c.getAsJsonObject("scores");
        List<JsonObject> order = scores.keySet().stream().map(k -> players.get(parse(k))).filter(p -> p != null)
                .sorted(Comparator.comparingInt((JsonObject p) -> -gi(scores, String.valueOf(gi(p, "id")))).thenComparingInt(p -> gi(p, "id")))
                .collect(Collectors.toList());
        List<Object> rows = order.stream().map(p -> rankRow(p, gi(scores, String.valueOf(gi(p, "id"))))).collect(Collectors.toList());
        int mine = gi(scores, String.valueOf(gi(me, "id")));
        return j("success", true, "top_players", page(rows, r, 20), "player", rankRow(me, mine)
                .with("rank_in_challenge", order.indexOf(me) + 1).with("points_in_challenge", mine));
    }


    private JsonObject clan(String id) {
        JsonObject c = clans.get(parse(id));
        if (c == null) throw new Fail(404, "Clan not found.");
        return c;
    }

    synchronized JsonObject clanOf(JsonObject p) {
        for (JsonObject m : members) if (gi(m, "player_id") == gi(p, "id") && gi(m, "is_approved") == 1) return clans.get(gi(m, "clan_id"));
        return null;
    }

    private JsonObject membership(int clanId, int playerId) {
        return members.stream().filter(m -> gi(m, "clan_id") == clanId && gi(m, "player_id") == playerId).findFirst().orElse(null);
    }

    private int clanPoints(JsonObject c) {
        return members.stream().filter(m -> gi(m, "clan_id") == gi(c, "id") && gi(m, "is_approved") == 1 && players.containsKey(gi(m, "player_id")))
                .mapToInt(m -> gi(players.get(gi(m, "player_id")), "points")).sum();
    }

    private J group(JsonObject c, JsonObject me) {
        JsonObject mine = membership(gi(c, "id"), gi(me, "id"));
        boolean joined = mine != null && gi(mine, "is_approved") == 1;
        String at = utc(gl(c, "at"), "yyyy-MM-dd HH:mm:ss");
        return j("id", gi(c, "id"), "name", gs(c, "name"), "description", gs(c, "description"), "type", gs(c, "type"), "avatar", gs(c, "avatar"),
                "avatar_url", url(gs(c, "avatar")), "player_id", String.valueOf(gi(c, "owner")), "user_id", gi(c, "owner"),
                "total_member", members.stream().filter(m -> gi(m, "clan_id") == gi(c, "id") && gi(m, "is_approved") == 1).count(),
                "is_joined", joined ? 1 : 0, "is_waiting_approval", mine != null && !joined ? 1 : 0,
                "is_admin", joined && gs(mine, "role").equals("admin") ? 1 : 0, "is_owner", gi(c, "owner") == gi(me, "id") ? 1 : 0,
                "total_point", clanPoints(c), "created_at", at, "updated_at", at);
    }

    private Object saveClan(Req r, JsonObject me, JsonObject c) {
        String name = r.get("name").trim();
        if (name.isEmpty()) throw new Fail(422, "The clan name is required.");
        if (clans.values().stream().anyMatch(x -> x != c && gs(x, "name").equalsIgnoreCase(name))) throw new Fail(422, "The clan name has already been taken.");
        if (c == null) {
            if (clanOf(me) != null) throw new Fail(422, "You are already in a clan.");
        } else if (gi(c, "owner") != gi(me, "id")) throw new Fail(403, "Only the owner can edit this clan.");
        JsonObject clan = c == null ? new JsonObject() : c;
        if (c == null) {
            int id = ++seq;
            clan.addProperty("id", id);
            clan.addProperty("owner", gi(me, "id"));
            clan.addProperty("at", System.currentTimeMillis());
            clan.addProperty("avatar", "/img/clan-" + id + ".png");
            clans.put(id, clan);
            members.removeIf(m -> gi(m, "player_id") == gi(me, "id"));
            addMember(id, gi(me, "id"), "admin", 1);
        }
        clan.addProperty("name", name);
        clan.addProperty("description", r.get("description").trim());
        clan.addProperty("type", r.get("type").equals("private") ? "private" : "public");
        byte[] image = r.files.values().stream().findFirst().orElse(null);
        if (image != null && image.length > 0) {
            String at = "/media/clan-" + gi(clan, "id") + "-" + (++seq) + ".jpg";
            media.put(at, image);
            clan.addProperty("avatar", at);
        }
        return j("success", true, "message", c == null ? "Clan created." : "Clan updated.", "data", group(clan, me));
    }

    private JsonObject addMember(int clanId, int playerId, String role, int approved) {
        JsonObject m = new JsonObject();
        m.addProperty("id", ++seq);
        m.addProperty("clan_id", clanId);
        m.addProperty("player_id", playerId);
        m.addProperty("role", role);
        m.addProperty("is_approved", approved);
        m.addProperty("at", System.currentTimeMillis());
        members.add(m);
        return m;
    }

    private JsonObject member(String id, int clanId) {
        int key = parse(id);
        JsonObject m = members.stream().filter(x -> gi(x, "id") == key).findFirst().orElse(membership(clanId, key));
        if (m == null) throw new Fail(404, "Member not found.");
        return m;
    }

    private void requireAdmin(JsonObject m, JsonObject me) {
        JsonObject mine = membership(gi(m, "clan_id"), gi(me, "id"));
        if (mine == null || gi(mine, "is_approved") != 1 || !gs(mine, "role").equals("admin")) throw new Fail(403, "Only a clan admin can do this.");
    }

    private Object clanMembers(Req r, JsonObject me) {
        int clanId = r.num("clan_id", 0);
        int approved = r.num("is_approved", 1);
        List<Object> list = new ArrayList<>();
        for (JsonObject m : members) {
            JsonObject p = players.get(gi(m, "player_id"));
            if (gi(m, "clan_id") != clanId || gi(m, "is_approved") != approved || p == null) continue;
            String at = utc(gl(m, "at"), "yyyy-MM-dd HH:mm:ss");
            list.add(j("id", gi(m, "id"), "clan_id", clanId, "player_id", gi(p, "id"), "role", gs(m, "role"), "is_approved", approved, "is_banned", 0,
                    "created_at", at, "updated_at", at, "player", j("id", gi(p, "id"), "username", gs(p, "username"),
                            "avatar", gs(p, "avatar").isEmpty() ? "" : url(gs(p, "avatar")), "total_point", String.valueOf(gi(p, "points")),
                            "total", String.valueOf(gi(p, "points")), "total_weekly", String.valueOf(gi(p, "points")))));
        }
        return j("success", true, "data", page(list, r, 15));
    }

    private Object joinClan(Req r, JsonObject me) {
        JsonObject c = clan(r.get("clan_id"));
        if (membership(gi(c, "id"), gi(me, "id")) != null) throw new Fail(422, "You have already asked to join this clan.");
        if (clanOf(me) != null) throw new Fail(422, "You are already in a clan.");
        addMember(gi(c, "id"), gi(me, "id"), "member", 0);
        return j("success", true, "message", "Your request to join #" + gs(c, "name") + " was sent.");
    }

    private Object leaveClan(Req r, JsonObject me) {
        JsonObject c = clan(r.get("clan_id"));
        JsonObject m = membership(gi(c, "id"), gi(me, "id"));
        if (m == null) throw new Fail(422, "You are not in this clan.");
        if (gi(c, "owner") == gi(me, "id")) throw new Fail(422, "The owner cannot leave the clan; delete it instead.");
        members.remove(m);
        return j("success", true, "message", gi(m, "is_approved") == 1 ? "You left #" + gs(c, "name") + "." : "Request cancelled.");
    }

    private Object removeMember(JsonObject m, JsonObject me) {
        requireAdmin(m, me);
        if (gi(clans.get(gi(m, "clan_id")), "owner") == gi(m, "player_id")) throw new Fail(422, "The owner cannot be removed.");
        members.remove(m);
        return j("success", true, "message", "Member removed.");
    }

    private Object approveMember(JsonObject m, boolean approve, JsonObject me) {
        requireAdmin(m, me);
        if (!approve) {
            members.remove(m);
            return j("success", true, "message", "Request rejected.");
        }
        if (clanOf(players.get(gi(m, "player_id"))) != null) throw new Fail(422, "This player is already in a clan.");
        m.addProperty("is_approved", 1);
        members.removeIf(x -> x != m && gi(x, "player_id") == gi(m, "player_id"));
        return j("success", true, "message", "Request approved.");
    }

    private Object changeRole(JsonObject m, String role, JsonObject me) {
        requireAdmin(m, me);
        if (!role.equals("admin") && !role.equals("member")) throw new Fail(422, "Unknown role.");
        if (gi(clans.get(gi(m, "clan_id")), "owner") == gi(m, "player_id")) throw new Fail(422, "The owner's role cannot change.");
        m.addProperty("role", role);
        return j("success", true, "message", "Role changed to " + role + ".");
    }


    private J page(List<?> all, Req r, int defLimit) {
        int limit = Math.max(1, r.num("limit", defLimit));
        int page = Math.max(1, r.num("page", 1));
        int last = Math.max(1, (all.size() + limit - 1) / limit);
        List<?> slice = all.subList(Math.min(all.size(), (page - 1) * limit), Math.min(all.size(), page * limit));
        String path = host() + r.path;
        return j("current_page", page, "data", slice, "first_page_url", path + "?page=1", "from", slice.isEmpty() ? 0 : (page - 1) * limit + 1,
                "last_page", last, "last_page_url", path + "?page=" + last, "path", path, "per_page", limit,
                "to", (page - 1) * limit + slice.size(), "total", all.size());
    }

    String url(String path) {
        return path.startsWith("http") || path.isEmpty() ? path : host() + path;
    }

    static String utc(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static int gi(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : e.getAsInt();
    }

    static long gl(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsLong() : 0;
    }

    static String gs(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean gb(JsonObject o, String k) {
        return gi(o, k) != 0;
    }
}
