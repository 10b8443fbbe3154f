package br.com.valvoza.mobistar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import br.com.valvoza.mobistar.api.ApiService;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.utils.ApiConfig;

import com.google.android.gms.ads.n;

import e.f.d.f_2;
import e.f.d.g_2;

import g.a.b.c_2;

import j.a0;
import j.d0;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import l.u;
import l.z.b.k_2;

public class App extends Application {
    private static Context appContext;
    private ApiService apiService;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Builds a new client on every call, and getApi calls this each time, so no two ApiService
     * instances share one.
     */
    private a0 createHttpClient() {
        j.m0.a loggingInterceptor = new j.m0.a();
        loggingInterceptor.c(j.m0.a.a_2.BODY);
        a0.a builder = new a0.a();
        builder.f(60, TimeUnit.SECONDS);
        builder.N(60, TimeUnit.SECONDS);
        builder.P(60, TimeUnit.SECONDS);
        builder.a(loggingInterceptor);
        builder.L().add(
                chain -> {
                    d0.a request;
                    String header = "Content-Type";
                    String headerValue = "application/json";

                    UserProfile ownProfile = MobistarUtils.getCurrentPlayer();
                    // The token is read again from getCurrentPlayer(), not from ownProfile. A
                    // missing or empty token takes the else branch, and no Bearer pair is passed.
                    if (ownProfile != null && !TextUtils.isEmpty(MobistarUtils.getCurrentPlayer().token)) {
                        request = chain.j().i();
                        header = "Content-Type";
                        headerValue = "application/json";
                        // With a token, the Content-Type pair is passed here. header and
                        // headerValue are then switched to the Authorization pair, which the
                        // shared call below passes.
                        request.a(header, headerValue);
                        header = "Authorization";
                        headerValue = "Bearer " + MobistarUtils.getCurrentPlayer().token;
                    } else {
                        request = chain.j().i();
                    }

                    // Passes the last pair set: Authorization with "Bearer <token>" for a
                    // signed-in player, otherwise the Content-Type default from the top of the
                    // lambda.
                    request.a(header, headerValue);

                    return chain.d(request.b());
                }
        );

        return builder.c();
    }

    private u createRetrofit(String baseUrl) {
        g_2 gsonBuilder = new g_2();
        gsonBuilder.f();
        f_2 gson = gsonBuilder.b();
        u.b retrofitBuilder = new u.b();
        retrofitBuilder.b(baseUrl);
        retrofitBuilder.f(createHttpClient());
        retrofitBuilder.a(k_2.f());
        retrofitBuilder.a(l.z.a.a.f(gson));

        return retrofitBuilder.d();
    }

    /**
     * Reduces the system locale to a bare language. Any Portuguese variant becomes "pt" and
     * everything else "en", dropping the region: pt_BR gives pt and fr_FR gives en.
     */
    private void initLocale() {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        if (locale.getLanguage().equals("pt")) {
            locale = new Locale("pt");
        } else {
            locale = new Locale("en");
        }
        // setAppLocale must run first, because applySavedLocale does nothing while the stored
        // locale is null.
        AppUtils.setAppLocale(locale);
        AppUtils.applySavedLocale(this);
    }

    /**
     * Registered from onCreate, before the system creates any activity, so every activity of the
     * app gets the flag below.
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(
                new ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // Blocks screenshots and screen recording of every activity
                        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                                WindowManager.LayoutParams.FLAG_SECURE);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                }

        );
    }

    public ApiService getApi() {
        // Each call builds a fresh client and service instead of reusing the field, so the field
        // only holds the latest one.
        apiService = createRetrofit(ApiConfig.apiUrl).b(ApiService.class);

        return apiService;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        d.p.a.l(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so getAppContext() is non-null for the calls below and for
        // AppUtils.formatDateLabel.
        appContext = this;
        n.a(this, initializationStatus -> {
        });

        com.vanniktech.emoji.a.d(new com.vanniktech.emoji.l.b());

        c_2.M();

        c_2.Y(this);

        e.c.a.b(getAppContext());

        registerActivityCallbacks();

        // Runs after the other startup calls. It sets the default Locale and updates this
        // Application's resources.
        initLocale();
    }
}
