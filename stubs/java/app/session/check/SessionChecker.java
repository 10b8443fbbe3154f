// Stand-in for SessionChecker: the session is the signed-in player the app stores (prefs "<shared_key>.currentPlayer": id, token).
package app.session.check;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class SessionChecker {

    public static final int STATUS_VALID = 0;
    public static final int STATUS_INVALID = 1;
    public static final int STATUS_NOT_FOUND = 2;

    public interface Callback {
        void onResult(int status, boolean sessionFound, boolean sessionValid);
    }

    private static SessionChecker instance;

    private final Context context;

    private SessionChecker(Context context) {
        this.context = context;
    }

    public static synchronized SessionChecker getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SessionChecker(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        int key = context.getResources().getIdentifier("shared_key", "string", context.getPackageName());
        return context.getSharedPreferences(context.getString(key) + ".currentPlayer", Context.MODE_PRIVATE);
    }

    public void check(Callback callback) {
        SharedPreferences prefs = prefs();
        boolean found = prefs.getString("id", null) != null;
        boolean valid = found && !TextUtils.isEmpty(prefs.getString("token", null));
        int status = valid ? STATUS_VALID : found ? STATUS_INVALID : STATUS_NOT_FOUND;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(status, found, valid));
    }

    public void clearSession() {
        prefs().edit().clear().commit();
    }
}
