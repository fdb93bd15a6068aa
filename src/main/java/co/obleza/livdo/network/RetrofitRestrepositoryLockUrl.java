/*
 * Same proxy construction as the lock repository, but every path resolves against
 * Constants.LOCK_CLOUD_URL. The proxy implements the full RetrofitInterface, so any of its methods
 * can be called here, and each one goes to the cloud host under its relative path.
 */
package co.obleza.livdo.network;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import co.obleza.livdo.utils.Constants;

import rx.schedulers.Schedulers;

public class RetrofitRestrepositoryLockUrl {

    /**
     * No custom client is given, so Retrofit's default OkHttpClient sends only what each method's
     * annotations supply.
     */
    public static RetrofitInterface getRetrofit() {
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.LOCK_CLOUD_URL)
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(RetrofitInterface.class);
    }

    /**
     * Adds the token as an Authentication header on every request. A new OkHttpClient is built per
     * call, so each proxy gets its own connection pool.
     */
    public static RetrofitInterface getRetrofit(String accessToken) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Copies the request, appends the header, and proceeds down the chain with the same method
        // and body.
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
                .baseUrl(Constants.LOCK_CLOUD_URL)
                .client(builder.build())
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(RetrofitInterface.class);
    }
}
