/*
 * Sets up process-wide services at launch and builds the HTTP API client that other code reaches
 * through getApi. onCreate stores the application context in a static field, starts ads, emoji,
 * Branch and AndroidNetworking, registers a hook that marks every activity window secure, and
 * picks the locale. getApi builds Retrofit on an OkHttpClient whose interceptor reads the current
 * player on each request to decide whether to send a bearer token. getAppContext returns null
 * until onCreate has run.
 */
package br.com.valvoza.mobistar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import br.com.valvoza.mobistar.api.ApiService;
import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.model.UserProfile;
import br.com.valvoza.mobistar.utils.ApiConfig;

import com.androidnetworking.AndroidNetworking;

import com.google.android.gms.ads.MobileAds;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import io.branch.referral.Branch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class App extends Application {
    /**
     * Set once in onCreate and read through getAppContext by code that has no Context of its own,
     * such as AppUtils.formatDateLabel.
     */
    private static Context appContext;
    private ApiService apiService;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Builds the client behind every Retrofit instance: 60-second connect, read and write
     * timeouts, a body-level logging interceptor, then the header interceptor.
     */
    private OkHttpClient createHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.addInterceptor(loggingInterceptor);
        builder.interceptors().add(
                chain -> {
                    Request.Builder request;
                    String header = "Content-Type";
                    String headerValue = "application/json";

                    UserProfile ownProfile = MobistarUtils.getCurrentPlayer();
                    if (ownProfile != null && !TextUtils.isEmpty(MobistarUtils.getCurrentPlayer().token)) {
                        request = chain.request().newBuilder();
                        header = "Content-Type";
                        headerValue = "application/json";
                        request.addHeader(header, headerValue);
                        header = "Authorization";
                        headerValue = "Bearer " + MobistarUtils.getCurrentPlayer().token;
                    } else {
                        request = chain.request().newBuilder();
                    }

                    request.addHeader(header, headerValue);

                    return chain.proceed(request.build());
                }
        );

        return builder.build();
    }

    /**
     * Lenient Gson accepts loosely formed JSON. The scalars converter is registered before Gson,
     * so String and primitive bodies go through it and every other type falls through to Gson.
     */
    private Retrofit createRetrofit(String baseUrl) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(createHttpClient());
        // Callbacks run on the main thread, as Retrofit's Android platform does on a device.
        retrofitBuilder.callbackExecutor(ContextCompat.getMainExecutor(this));
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));

        return retrofitBuilder.build();
    }

    /**
     * Maps the device language to one of two app locales. Any Portuguese variant, such as pt-BR,
     * becomes plain pt, and every other language becomes en. setAppLocale stores the choice and
     * makes it the JVM default, and applySavedLocale then pushes it into this context's resources.
     */
    private void initLocale() {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        if (locale.getLanguage().equals("pt")) {
            locale = new Locale("pt");
        } else {
            locale = new Locale("en");
        }
        AppUtils.setAppLocale(locale);
        AppUtils.applySavedLocale(this);
    }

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

    /**
     * Each call builds a new Retrofit and OkHttpClient from ApiConfig.apiUrl, so callers get a
     * fresh service object every time.
     */
    public ApiService getApi() {
        apiService = createRetrofit(ApiConfig.apiUrl).create(ApiService.class);

        return apiService;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load from the
        // start.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the libraries start because AndroidNetworking.initialize receives
        // getAppContext(), which would still be null otherwise.
        appContext = this;
        MobileAds.initialize(this, initializationStatus -> {
        });

        EmojiManager.install(new GoogleEmojiProvider());

        Branch.enableLogging();

        Branch.getAutoInstance(this);

        AndroidNetworking.initialize(getAppContext());

        registerActivityCallbacks();

        // Runs on every process start, so the locale follows the current device language each
        // time.
        initLocale();
    }
}
