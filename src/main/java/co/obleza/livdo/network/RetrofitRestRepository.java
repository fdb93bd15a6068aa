/*
 * Builds RetrofitInterface proxies for two hosts, Constants.API_URL and Constants.API_NON_APP_URL,
 * each available with or without a token interceptor. Every call constructs a fresh Retrofit and
 * converter, plus an OkHttpClient in the token variants, so nothing is cached or shared between
 * returned proxies. All four methods install an RxJava adapter bound to Schedulers.io(), so
 * requests run on io threads. Callers that need results on another thread must add observeOn.
 */
package co.obleza.livdo.network;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import co.obleza.livdo.utils.Constants;

import rx.schedulers.Schedulers;

public class RetrofitRestRepository {

    public static RetrofitInterface getRetrofit() {
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.API_URL)
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(RetrofitInterface.class);
    }

    /**
     * accessToken is captured by the interceptor and sent on every request made through this
     * proxy. A null token fails only once a request runs, when OkHttp rejects the null header
     * value.
     */
    public static RetrofitInterface getRetrofit(String accessToken) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // newBuilder copies the original request. addHeader appends Authentication without
        // removing any existing value, and re-setting the original method and body leaves both
        // unchanged.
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
                .baseUrl(Constants.API_URL)
                .client(builder.build())
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(RetrofitInterface.class);
    }

    /**
     * Same as getRetrofit(), but paths resolve against Constants.API_NON_APP_URL.
     */
    public static RetrofitInterface getRetrofitNonApp() {
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.API_NON_APP_URL)
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(RetrofitInterface.class);
    }

    /**
     * Token variant for the non-app host; its interceptor behaves as in getRetrofit(String), and
     * each call builds its own OkHttpClient.
     */
    public static RetrofitInterface getRetrofitNonApp(String accessToken) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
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
                .baseUrl(Constants.API_NON_APP_URL)
                .client(builder.build())
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(RetrofitInterface.class);
    }

}
