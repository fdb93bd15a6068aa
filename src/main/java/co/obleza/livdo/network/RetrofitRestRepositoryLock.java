/*
 * Creates RetrofitInterface proxies aimed at Constants.LOCK_API_URL. The plain proxy relies on
 * per-method headers, and the token proxy adds an Authentication header to every request. Each
 * call builds a new Retrofit instance whose Observables subscribe on Schedulers.io() and whose
 * bodies pass through Gson.
 */
package co.obleza.livdo.network;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import co.obleza.livdo.utils.Constants;

import rx.schedulers.Schedulers;

public class RetrofitRestRepositoryLock {
    /**
     * Retrofit's default OkHttpClient is used, so only headers declared on the interface methods
     * are sent.
     */
    public static RetrofitInterface getRetrofit() {
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.LOCK_API_URL)
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(RetrofitInterface.class);
    }

    /**
     * The token is captured in the interceptor, so only requests made through the returned proxy
     * carry it. A new OkHttpClient is built on every call.
     */
    public static RetrofitInterface getRetrofit(String accessToken) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The header is appended, not replaced, and the original method and body are carried over
        // unchanged before the chain proceeds.
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader("Authentication", accessToken)
                    .method(original.method(), original.body());

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.LOCK_API_URL)
                .client(builder.build())
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(RetrofitInterface.class);
    }
}
