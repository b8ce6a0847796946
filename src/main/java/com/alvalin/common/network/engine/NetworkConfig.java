package com.alvalin.common.network.engine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The HTTP client behind Network. Every call takes an absolute url, so the base url below is
 * never requested. A call runs when its Flowable is subscribed, on the subscribing thread, and
 * disposing the Flowable cancels it.
 */
public class NetworkConfig {

    private static volatile NetworkConfig instance;

    private final Service service;

    interface Service {
        @GET
        Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers,
                               @QueryMap Map<String, String> query);

        @POST
        Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers,
                                @QueryMap Map<String, String> query, @Body Object body);

        @Streaming
        @GET
        Call<ResponseBody> download(@Url String url, @HeaderMap Map<String, String> headers);
    }

    NetworkConfig(long timeoutSeconds) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        service = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);
    }

    public static NetworkConfig get() {
        if (instance == null) {
            synchronized (NetworkConfig.class) {
                if (instance == null) {
                    instance = new NetworkConfig(30);
                }
            }
        }
        return instance;
    }

    /**
     * GET with the given headers and query.
     */
    public Flowable<Response<ResponseBody>> load(String url, HashMap<String, String> headers, HashMap<String, String> query) {
        if (!isAbsolute(url)) {
            return noHost(url);
        }
        return Flowable.defer(() -> toFlowable(service.get(url, orEmpty(headers), orEmpty(query))));
    }

    /**
     * POST of body as JSON, serialized by its runtime type.
     */
    public Flowable<Response<ResponseBody>> load(String url, HashMap<String, String> headers, HashMap<String, String> query, Object body) {
        if (!isAbsolute(url)) {
            return noHost(url);
        }
        return Flowable.defer(() -> toFlowable(service.post(url, orEmpty(headers), orEmpty(query), body)));
    }

    public Call<ResponseBody> downloadSync(String url, HashMap<String, String> headers) {
        return service.download(url, orEmpty(headers));
    }

    /**
     * A url without scheme and host means no host setting was found; it fails as an unreachable
     * server instead of being resolved against the placeholder base url.
     */
    private static boolean isAbsolute(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static Flowable<Response<ResponseBody>> noHost(String url) {
        return Flowable.error(new IOException("no server host set for " + url));
    }

    private static Map<String, String> orEmpty(HashMap<String, String> map) {
        return map == null ? new HashMap<>() : map;
    }

    private static Flowable<Response<ResponseBody>> toFlowable(Call<ResponseBody> call) {
        return Flowable.create(emitter -> {
            emitter.setCancellable(call::cancel);
            try {
                Response<ResponseBody> response = call.execute();
                emitter.onNext(response);
                emitter.onComplete();
            } catch (IOException e) {
                // a call cancelled by a dispose has no one left to hear of it
                emitter.tryOnError(e);
            }
        }, BackpressureStrategy.LATEST);
    }
}
