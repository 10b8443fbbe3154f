/*
 * Hands a Retrofit call's asynchronous result to a two-method listener. A transport failure
 * becomes onError with the throwable's localized message. Any response that arrives, including an
 * HTTP error status, goes to onSuccess as the whole Response object, not its body, so listeners
 * must cast it back to Response and check the status themselves. The Context argument is not
 * stored.
 */
package br.com.valvoza.mobistar.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallHandler<T> {

    public ApiCallHandler(Context context) {
    }

    public interface ResultListener {
        void onSuccess(Object result);
        void onError(String error);
    }

    public void enqueue(Call<T> call, final ResultListener listener)
    {
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(@NonNull Call<T> call, Throwable t) {
               listener.onError(t.getLocalizedMessage());
            }
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {

                try {
                    // The serialized body is not used; failures are only logged
                    new Gson().toJson(response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null) {
                    listener.onSuccess(response);
                }
            }
        });
    }
}
