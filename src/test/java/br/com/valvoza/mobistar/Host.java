package br.com.valvoza.mobistar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eggheadgames.siren.Siren;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.utils.ApiConfig;
import server.GameServer;

/** The host's side of a run: the stand-in game server in this JVM, the app pointed at it, the main looper driven. */
public final class Host {
    private static GameServer server;

    private Host() {
    }

    /** Starts the stand-in server once (on -Dserver.port, else any free port), and points the app's settings at it. */
    public static synchronized GameServer server() {
        try {
            if (server == null) {
                server = GameServer.start(Integer.getInteger("server.port", 0));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ApiConfig.apiUrl = server.url();
        Siren.versionUrl = server.host() + "/version.json";
        return server;
    }

    /** A fresh server seeded anew, for a test that changes what every player sees (the live show). */
    public static synchronized GameServer restart() {
        if (server != null) {
            server.stop();
            server = null;
        }
        return server();
    }

    /** Stores a seeded player as signed in, with a token the server issued. */
    public static UserProfile signIn(int playerId) throws Exception {
        JSONObject json = new JSONObject(server().signIn(playerId));
        UserProfile player = new UserProfile(json, json.optString("phone_number"), "");
        MobistarUtils.setCurrentPlayer(player);
        return player;
    }

    /** Signs in a new player of the server with the given username (null: none yet). */
    public static UserProfile signInNew(String username) throws Exception {
        return signIn(server().addPlayer(username));
    }

    /** Runs the main looper, letting time pass, until the condition holds (network answers arrive on it). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the given time pass on the main looper. */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The next screen of the app that it started, or null (system screens, such as a permission request, are passed over). */
    public static Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Opens a screen as the system does for an intent the app (or a test) made. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
