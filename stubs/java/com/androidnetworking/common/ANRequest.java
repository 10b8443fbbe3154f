// Stand-in for Fast Android Networking's request: runs the GET on OkHttp, decodes the bitmap, answers on the main thread.
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {

    /**
     * Built with no cache, so no response is ever stored on disk here, whatever the builder asks.
     * The library's client gets a disk cache from AndroidNetworking.initialize.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final CacheControl cacheControl;

    private ANRequest(String url, CacheControl cacheControl) {
        this.url = url;
        this.cacheControl = cacheControl;
    }

    public void getAsBitmap(BitmapRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).cacheControl(cacheControl).build();
        } catch (IllegalArgumentException e) {
            main.post(() -> listener.onError(new ANError("connectionError", e)));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new ANError("connectionError", e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // The error here has no status code or body, unlike the library's, which
                        // fills both from the server's response.
                        main.post(() -> listener.onError(new ANError("responseFromServerError", null)));
                        return;
                    }
                    byte[] bytes = r.body().bytes();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        main.post(() -> listener.onError(new ANError("parseError", null)));
                    } else {
                        main.post(() -> listener.onResponse(bitmap));
                    }
                }
            }
        });
    }

    public static class GetRequestBuilder {

        private final String url;
        private final CacheControl.Builder cacheControl = new CacheControl.Builder();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder getResponseOnlyFromNetwork() {
            cacheControl.noCache();
            return this;
        }

        public GetRequestBuilder doNotCacheResponse() {
            cacheControl.noStore();
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, cacheControl.build());
        }
    }
}
