// Stand-in for Branch deep links: a session hands the query parameters of the launching intent's data URI to the listener.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static Branch instance;
    private static boolean logging;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static void enableLogging() {
        logging = true;
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public static class InitSessionBuilder {

        private final Activity activity;
        private BranchReferralInitListener callback;
        private Uri data;

        InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        public void init() {
            start(data);
        }

        public void reInit() {
            start(activity.getIntent() == null ? null : activity.getIntent().getData());
        }

        private void start(Uri uri) {
            JSONObject params = new JSONObject();
            try {
                if (uri != null && uri.isHierarchical()) {
                    for (String name : uri.getQueryParameterNames()) {
                        params.put(name, uri.getQueryParameter(name));
                    }
                }
            } catch (JSONException e) {
                Log.e("Branch", "bad link parameters", e);
            }
            if (logging) {
                Log.d("Branch", "session parameters: " + params);
            }
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
            }
        }
    }
}
