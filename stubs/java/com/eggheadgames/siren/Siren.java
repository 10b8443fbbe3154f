// Stand-in for Siren: fetches {"<package>": {"minVersionName": "x.y.z"}} from Siren.versionUrl (a setting) with OkHttp and shows the alert set for the version part that is behind.
package com.eggheadgames.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Siren {

    public static String versionUrl;

    private static Siren instance;

    private final Context context;
    private final SirenAlertType[] alertTypes = {SirenAlertType.OPTION, SirenAlertType.OPTION, SirenAlertType.OPTION, SirenAlertType.OPTION};
    private ISirenListener listener;
    private boolean portuguese;

    private Siren(Context context) {
        this.context = context;
    }

    public static synchronized Siren getInstance(Context context) {
        if (instance == null) {
            instance = new Siren(context.getApplicationContext());
        }
        return instance;
    }

    public void setSirenListener(ISirenListener listener) {
        this.listener = listener;
    }

    public void setMajorUpdateAlertType(SirenAlertType type) {
        alertTypes[0] = type;
    }

    public void setMinorUpdateAlertType(SirenAlertType type) {
        alertTypes[1] = type;
    }

    public void setPatchUpdateAlertType(SirenAlertType type) {
        alertTypes[2] = type;
    }

    public void setRevisionUpdateAlertType(SirenAlertType type) {
        alertTypes[3] = type;
    }

    /**
     * Only PT changes the dialog text here; every other value leaves it in English, while the
     * library translates its dialog into each locale it lists.
     */
    public void setLanguageLocalization(SirenSupportedLocales locale) {
        portuguese = locale == SirenSupportedLocales.PT;
    }

    /**
     * Here appDescriptionUrl and type are ignored: the JSON always comes from versionUrl, is
     * fetched on every call, and only minVersionName is read. The library downloads from
     * appDescriptionUrl, can space checks out daily or weekly, and can compare minVersionCode
     * instead.
     */
    public void checkVersion(Activity activity, SirenVersionCheckType type, String appDescriptionUrl) {
        Handler main = new Handler(Looper.getMainLooper());
        if (versionUrl == null) {
            main.post(() -> error(new IllegalStateException("Siren.versionUrl is not set")));
            return;
        }
        new OkHttpClient().newCall(new Request.Builder().url(versionUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> error(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String minVersion = new JSONObject(r.body().string())
                            .getJSONObject(context.getPackageName()).getString("minVersionName");
                    main.post(() -> compare(activity, minVersion));
                } catch (Exception e) {
                    main.post(() -> error(e));
                }
            }
        });
    }

    private void error(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    private void compare(Activity activity, String minVersion) {
        try {
            String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String[] wanted = minVersion.split("\\.");
            String[] have = current.split("\\.");
            for (int i = 0; i < Math.min(wanted.length, alertTypes.length); i++) {
                int w = Integer.parseInt(wanted[i].trim());
                int h = i < have.length ? Integer.parseInt(have[i].trim()) : 0;
                if (h > w) {
                    return;
                }
                if (w > h) {
                    showAlert(activity, alertTypes[i], minVersion);
                    return;
                }
            }
        } catch (Exception e) {
            error(e);
        }
    }

    private void showAlert(Activity activity, SirenAlertType type, String version) {
        SharedPreferences prefs = context.getSharedPreferences("siren", Context.MODE_PRIVATE);
        if (activity.isFinishing() || (type == SirenAlertType.SKIP && version.equals(prefs.getString("skipped", null)))) {
            return;
        }
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(portuguese ? "Atualização disponível" : "Update available")
                .setMessage(String.format(portuguese ? "Uma nova versão do %1$s está disponível. Atualize para a versão %2$s."
                        : "A new version of %1$s is available. Please update to version %2$s.", appName, version))
                .setCancelable(type != SirenAlertType.FORCE)
                .setPositiveButton(portuguese ? "Atualizar" : "Update", (d, w) -> openStore(activity));
        if (type != SirenAlertType.FORCE) {
            builder.setNegativeButton(portuguese ? "Agora não" : "Not now", (d, w) -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }
        if (type == SirenAlertType.SKIP) {
            builder.setNeutralButton(portuguese ? "Pular esta versão" : "Skip this version", (d, w) -> {
                prefs.edit().putString("skipped", version).apply();
                if (listener != null) {
                    listener.onSkipVersion();
                }
            });
        }
        builder.show();
        if (listener != null) {
            listener.onShowUpdateDialog();
        }
    }

    private void openStore(Activity activity) {
        if (listener != null) {
            listener.onLaunchGooglePlay();
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (Exception e) {
            error(e);
        }
    }
}
