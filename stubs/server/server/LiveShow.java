// Stand-in game server: the live show over Socket.IO (netty-socketio, Engine.IO 3), one namespace /show-<id> per show, one run of its timeline for all its players.
package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static server.GameServer.gi;
import static server.GameServer.gs;
import static server.GameServer.j;

final class LiveShow {
    private final GameServer game;
    private final SocketIOServer io;
    private final int port;
    private final Map<UUID, Run> runs = new ConcurrentHashMap<>();
    private final Map<Integer, Show> running = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    /** One run of a show's timeline: its players (by id, kept when they leave) and the question open. */
    private static final class Show {
        final int id;
        final Map<Integer, Run> players = new ConcurrentHashMap<>();
        final Map<Integer, Integer> votes = new ConcurrentHashMap<>();
        volatile boolean open, last, decided;
        volatile int questionId;

        Show(int id) {
            this.id = id;
        }
    }

    /** A player in a show's run. */
    private static final class Run {
        final JsonObject player;
        final Show show;
        volatile boolean eliminated, pending, lifeUsed, watchSent;
        volatile int answer, correct;

        Run(JsonObject player, Show show) {
            this.player = player;
            this.show = show;
        }
    }

    LiveShow(GameServer game) throws IOException {
        this.game = game;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        io = new SocketIOServer(config);
        for (int showId : game.shows.keySet()) listen(io.addNamespace("/show-" + showId), showId);
        io.start();
    }

    String url() {
        return "http://127.0.0.1:" + port;
    }

    int port() {
        return port;
    }

    void stop() {
        stopped = true;
        io.stop();
    }

    private void listen(SocketIONamespace ns, int showId) {
        ns.addConnectListener(client -> {
            JsonObject p = game.playerByToken(client.getHandshakeData().getSingleUrlParam("token"));
            if (p == null) {
                client.disconnect();
                return;
            }
            Run run = runs.values().stream().anyMatch(r -> gi(r.player, "id") == gi(p, "id")) ? null : join(ns, showId, p);
            if (run != null) runs.put(client.getSessionId(), run);
            Thread t = new Thread(() -> {
                sleep(300);
                if (run == null) client.sendEvent("socket-exists");
                else stats(ns, showId);
            }, "live-show-" + showId);
            t.setDaemon(true);
            t.start();
        });
        ns.addDisconnectListener(client -> {
            runs.remove(client.getSessionId());
            stats(ns, showId);
        });
        ns.addEventListener("answer", Integer.class, (client, answer, ack) -> {
            Run r = runs.get(client.getSessionId());
            boolean ok = r != null && r.show.open && !r.eliminated && r.answer == 0 && answer != null && answer / 10 == r.show.questionId;
            if (ok) {
                r.answer = answer;
                r.show.votes.merge(answer, 1, Integer::sum);
            }
            if (ack.isAckRequested()) ack.sendAckData(ok);
        });
        ns.addEventListener("life", Object.class, (client, data, ack) -> {
            Run r = runs.get(client.getSessionId());
            if (r == null) return;
            boolean ok;
            synchronized (game) {
                int lives = gi(r.player, "lives");
                ok = r.pending && !r.lifeUsed && !r.show.last && lives > 0;
                if (ok && lives == 1) r.player.addProperty("lives", 0);
            }
            if (ok) {
                r.pending = false;
                r.lifeUsed = true;
            }
            client.sendEvent("life_used", ok);
        });
        ns.addEventListener("chat", Object.class, (client, data, ack) -> {
            Run r = runs.get(client.getSessionId());
            if (r == null || data == null) return;
            String avatar = gs(r.player, "avatar").isEmpty() ? "" : game.url(gs(r.player, "avatar"));
            Map<String, Object> from = j("username", gs(r.player, "username"), "avatar", avatar);
            if (!(data instanceof Map)) {
                ns.getBroadcastOperations().sendEvent("chat", String.valueOf(data), from);
                return;
            }
            Object clanId = ((Map<?, ?>) data).get("clan_id");
            JsonObject clan = game.clanOf(r.player);
            if (clan == null || !String.valueOf(gi(clan, "id")).equals(String.valueOf(clanId))) return;
            for (SocketIOClient other : ns.getAllClients()) {
                Run o = runs.get(other.getSessionId());
                if (o != null && game.clanOf(o.player) == clan)
                    other.sendEvent("chat_clan_" + gi(clan, "id"), String.valueOf(((Map<?, ?>) data).get("message")), from);
            }
        });
    }

    private void stats(SocketIONamespace ns, int showId) {
        ns.getBroadcastOperations().sendEvent("stats", (int) runs.values().stream().filter(r -> r.show.id == showId).count());
    }

    /** The player in the show's run, the run started for its first player; a player who comes after a question was decided watches. */
    private synchronized Run join(SocketIONamespace ns, int showId, JsonObject p) {
        Show sh = running.computeIfAbsent(showId, id -> {
            Show started = new Show(id);
            Thread t = new Thread(() -> play(ns, started), "live-show-" + id);
            t.setDaemon(true);
            t.start();
            return started;
        });
        JsonObject s = game.shows.get(showId);
        boolean open = gi(s, "private") == 0 && gi(s, "special") == 0 && gi(s, "battle") == 0;
        return sh.players.computeIfAbsent(gi(p, "id"), id -> {
            Run r = new Run(p, sh);
            synchronized (game) {
                r.eliminated = sh.decided || !open && !GameServer.verified(p, showId);
            }
            return r;
        });
    }

    /** Sends an event to every connection of the show's run. */
    private void send(SocketIONamespace ns, Show sh, String event, Object... data) {
        for (SocketIOClient c : ns.getAllClients()) {
            Run r = runs.get(c.getSessionId());
            if (r != null && r.show == sh) c.sendEvent(event, data);
        }
    }

    private static int seconds(JsonObject setting, String key) {
        String[] mmss = gs(setting, key).split(":");
        return mmss.length < 2 ? 0 : Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    private void pause(long millis) {
        for (long end = System.currentTimeMillis() + millis; !stopped && System.currentTimeMillis() < end; ) sleep(50);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void play(SocketIONamespace ns, Show sh) {
        sleep(300);
        JsonObject s = game.shows.get(sh.id);
        JsonObject setting = game.data.getAsJsonObject("setting");
        JsonObject popups = game.data.getAsJsonObject("show_settings");
        long second = game.data.has("show_second_ms") ? gi(game.data, "show_second_ms") : 1000;
        send(ns, sh, "opening-tiles-time", 0);
        send(ns, sh, "opening-titles-new", String.valueOf(s.has("opening_titles") ? s.get("opening_titles") : new JsonArray()));
        pause(seconds(setting, "opening-titles-time") * second);
        JsonArray qs = s.getAsJsonArray("questions");
        for (int i = 0; i < qs.size() && !stopped; i++) {
            JsonObject q = qs.get(i).getAsJsonObject();
            for (SocketIOClient c : ns.getAllClients()) {
                Run r = runs.get(c.getSessionId());
                if (r != null && r.show == sh && r.eliminated && !r.watchSent) {
                    c.sendEvent("watch");
                    r.watchSent = true;
                }
            }
            sh.last = i == qs.size() - 1;
            sh.questionId = gi(q, "id");
            sh.votes.clear();
            sh.players.values().forEach(r -> r.answer = 0);
            sh.open = true;
            send(ns, sh, "question", GameServer.appQuestion(q, i, qs.size(), false));
            int answerTime = gi(q, "time") > 0 ? gi(q, "time") : gi(game.data, "answer_time");
            pause(answerTime * second + 700);
            sh.open = false;
            Map<String, Object> counts = j();
            for (int a = 1; a <= q.getAsJsonArray("answers").size(); a++) counts.put(String.valueOf(sh.questionId * 10 + a), sh.votes.getOrDefault(sh.questionId * 10 + a, 0));
            int correct = GameServer.correctId(q);
            send(ns, sh, "correct", correct, counts);
            for (Run r : sh.players.values()) {
                if (r.answer == correct) r.correct++;
                else if (gi(q, "free") == 0 && !r.eliminated) {
                    if (sh.last) r.eliminated = true;
                    else r.pending = true;
                }
            }
            if (gi(q, "free") == 0) sh.decided = true;
            pause(Math.max(1, seconds(setting, "correct-answer-time") + seconds(setting, "questions-between-time") + seconds(setting, "answer-collect-time")) * second);
            for (Run r : sh.players.values()) {
                if (r.pending) {
                    r.pending = false;
                    r.eliminated = true;
                }
            }
        }
        if (stopped) return;
        send(ns, sh, "close-titles", String.valueOf(s.has("closing_titles") ? s.get("closing_titles") : new JsonArray()));
        pause(seconds(setting, "closing-titles-time") * second);
        List<Run> surv = new ArrayList<>();
        for (Run r : sh.players.values()) if (!r.eliminated) surv.add(r);
        List<Map<String, Object>> winners = new ArrayList<>();
        List<Map<String, Object>> teams = new ArrayList<>();
        int prize = surv.isEmpty() ? 0 : gi(s, "amount") * 100 / surv.size();
        synchronized (game) {
            for (Run r : surv) {
                JsonObject w = r.player;
                int id = gi(w, "id");
                String avatar = gs(w, "avatar").isEmpty() ? "" : game.url(gs(w, "avatar"));
                winners.add(j("id", id, "username", gs(w, "username"), "avatar_url", avatar, "avatar", avatar, "points", gi(s, "points")));
                if (paid.add(sh.id + ":" + id)) game.award(w, gi(s, "points"), prize, "Prize: " + gs(s, "title"));
            }
            for (Run r : sh.players.values()) {
                if (!r.player.has("shows_done")) r.player.add("shows_done", new JsonArray());
                if (!GameServer.finished(r.player, sh.id)) r.player.getAsJsonArray("shows_done").add(sh.id);
            }
            Map<Integer, String> members = game.teams(sh.id);
            if (s.has("teams")) for (JsonElement name : s.getAsJsonArray("teams")) {
                int count = 0, sum = 0;
                for (Run r : surv)
                    if (name.getAsString().equals(members.get(gi(r.player, "id")))) {
                        count++;
                        sum += r.correct;
                    }
                teams.add(j("name", name.getAsString(), "totalWinners", count, "average_corrected_answer", count == 0 ? "0" : String.format("%.1f", sum / (double) count)));
            }
        }
        if (teams.isEmpty()) send(ns, sh, "winners", prize, winners);
        else send(ns, sh, "winners", prize, winners, teams);
        pause(seconds(setting, "winners-time") * second);
        send(ns, sh, "winners-popup");
        pause(gi(popups, "winners-popup-time") * second);
        running.remove(sh.id, sh);
        send(ns, sh, "end");
    }
}
