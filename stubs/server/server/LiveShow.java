// Stand-in game server: the live show over Socket.IO (netty-socketio, Engine.IO 3), one namespace /show-<id> per show, run for each connected player.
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
    private final Map<Integer, Map<Integer, Integer>> votes = new ConcurrentHashMap<>();
    private final Map<Integer, Map<Integer, Integer>> survivors = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    private static final class Run {
        final JsonObject player;
        final int showId;
        volatile boolean open, eliminated, pending, lifeUsed, last, gone;
        volatile int questionId, answer, correct;

        Run(JsonObject player, int showId) {
            this.player = player;
            this.showId = showId;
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
        runs.values().forEach(r -> r.gone = true);
        io.stop();
    }

    private void listen(SocketIONamespace ns, int showId) {
        ns.addConnectListener(client -> {
            JsonObject p = game.playerByToken(client.getHandshakeData().getSingleUrlParam("token"));
            if (p == null) {
                client.disconnect();
                return;
            }
            Run run = runs.values().stream().anyMatch(r -> gi(r.player, "id") == gi(p, "id")) ? null : new Run(p, showId);
            if (run != null) runs.put(client.getSessionId(), run);
            Thread t = new Thread(() -> {
                sleep(300);
                if (run == null) {
                    client.sendEvent("socket-exists");
                    return;
                }
                stats(ns, showId);
                play(client, run);
            }, "live-show-" + showId);
            t.setDaemon(true);
            t.start();
        });
        ns.addDisconnectListener(client -> {
            Run r = runs.remove(client.getSessionId());
            if (r != null) r.gone = true;
            stats(ns, showId);
        });
        ns.addEventListener("answer", Integer.class, (client, answer, ack) -> {
            Run r = runs.get(client.getSessionId());
            boolean ok = r != null && r.open && !r.eliminated && r.answer == 0 && answer != null && answer / 10 == r.questionId;
            if (ok) {
                r.answer = answer;
                votes.computeIfAbsent(r.questionId, k -> new ConcurrentHashMap<>()).merge(answer, 1, Integer::sum);
            }
            if (ack.isAckRequested()) ack.sendAckData(ok);
        });
        ns.addEventListener("life", Object.class, (client, data, ack) -> {
            Run r = runs.get(client.getSessionId());
            if (r == null) return;
            boolean ok;
            synchronized (game) {
                int lives = gi(r.player, "lives");
                ok = r.pending && !r.lifeUsed && !r.last && lives > 0;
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
        ns.getBroadcastOperations().sendEvent("stats", (int) runs.values().stream().filter(r -> r.showId == showId).count());
    }

    private static int seconds(JsonObject setting, String key) {
        String[] mmss = gs(setting, key).split(":");
        return mmss.length < 2 ? 0 : Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    private static void pause(Run r, long millis) {
        for (long end = System.currentTimeMillis() + millis; !r.gone && System.currentTimeMillis() < end; ) sleep(50);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void play(SocketIOClient c, Run r) {
        JsonObject s = game.shows.get(r.showId);
        JsonObject setting = game.data.getAsJsonObject("setting");
        JsonObject popups = game.data.getAsJsonObject("show_settings");
        long second = game.data.has("show_second_ms") ? gi(game.data, "show_second_ms") : 1000;
        int pid = gi(r.player, "id");
        boolean open = gi(s, "private") == 0 && gi(s, "special") == 0 && gi(s, "battle") == 0;
        synchronized (game) {
            r.eliminated = gi(s, "watch_only") == 1 || !open && !GameServer.verified(r.player, r.showId);
        }
        c.sendEvent("opening-tiles-time", 0);
        c.sendEvent("opening-titles-new", String.valueOf(s.has("opening_titles") ? s.get("opening_titles") : new JsonArray()));
        pause(r, seconds(setting, "opening-titles-time") * second);
        JsonArray qs = s.getAsJsonArray("questions");
        boolean watchSent = false;
        for (int i = 0; i < qs.size() && !r.gone; i++) {
            JsonObject q = qs.get(i).getAsJsonObject();
            if (r.eliminated && !watchSent) {
                c.sendEvent("watch");
                watchSent = true;
            }
            r.last = i == qs.size() - 1;
            r.questionId = gi(q, "id");
            r.answer = 0;
            r.open = true;
            c.sendEvent("question", GameServer.appQuestion(q, i, qs.size(), false));
            int answerTime = gi(q, "time") > 0 ? gi(q, "time") : gi(game.data, "answer_time");
            pause(r, answerTime * second + 700);
            r.open = false;
            Map<String, Object> counts = j();
            Map<Integer, Integer> given = votes.getOrDefault(r.questionId, Map.of());
            for (int a = 1; a <= q.getAsJsonArray("answers").size(); a++) counts.put(String.valueOf(r.questionId * 10 + a), given.getOrDefault(r.questionId * 10 + a, 0));
            int correct = GameServer.correctId(q);
            c.sendEvent("correct", correct, counts);
            if (r.answer == correct) r.correct++;
            else if (gi(q, "free") == 0 && !r.eliminated) {
                if (r.last) r.eliminated = true;
                else r.pending = true;
            }
            pause(r, Math.max(1, seconds(setting, "correct-answer-time") + seconds(setting, "questions-between-time") + seconds(setting, "answer-collect-time")) * second);
            if (r.pending) {
                r.pending = false;
                r.eliminated = true;
            }
        }
        if (r.gone) return;
        c.sendEvent("close-titles", String.valueOf(s.has("closing_titles") ? s.get("closing_titles") : new JsonArray()));
        pause(r, seconds(setting, "closing-titles-time") * second);
        Map<Integer, Integer> surv = survivors.computeIfAbsent(r.showId, k -> new ConcurrentHashMap<>());
        if (!r.eliminated) surv.put(pid, r.correct);
        List<Map<String, Object>> winners = new ArrayList<>();
        List<Map<String, Object>> teams = new ArrayList<>();
        int prize = surv.isEmpty() ? 0 : gi(s, "amount") / surv.size();
        synchronized (game) {
            for (int id : surv.keySet()) {
                JsonObject w = game.players.get(id);
                if (w == null) continue;
                String avatar = gs(w, "avatar").isEmpty() ? "" : game.url(gs(w, "avatar"));
                winners.add(j("id", id, "username", gs(w, "username"), "avatar_url", avatar, "avatar", avatar, "points", gi(s, "points")));
            }
            if (!r.eliminated && paid.add(r.showId + ":" + pid)) game.award(r.player, gi(s, "points"), prize, "Prize: " + gs(s, "title"));
            if (!r.player.has("shows_done")) r.player.add("shows_done", new JsonArray());
            if (!GameServer.finished(r.player, r.showId)) r.player.getAsJsonArray("shows_done").add(r.showId);
            Map<Integer, String> members = game.teams(r.showId);
            if (s.has("teams")) for (JsonElement name : s.getAsJsonArray("teams")) {
                int count = 0, sum = 0;
                for (Map.Entry<Integer, Integer> e : surv.entrySet())
                    if (name.getAsString().equals(members.get(e.getKey()))) {
                        count++;
                        sum += e.getValue();
                    }
                teams.add(j("name", name.getAsString(), "totalWinners", count, "average_corrected_answer", count == 0 ? "0" : String.format("%.1f", sum / (double) count)));
            }
        }
        if (teams.isEmpty()) c.sendEvent("winners", prize, winners);
        else c.sendEvent("winners", prize, winners, teams);
        pause(r, seconds(setting, "winners-time") * second);
        if (!r.gone) c.sendEvent("winners-popup");
        pause(r, gi(popups, "winners-popup-time") * second);
        if (!r.gone) c.sendEvent("end");
    }
}
