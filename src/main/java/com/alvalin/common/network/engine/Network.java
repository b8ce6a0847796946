/*
 * Runs HTTP calls as Retrofit Flowables and reports the outcome to a NetCallBack. Each entry point
 * except download rejects a null api or type with onError(null), then gets a Flowable from
 * NetworkConfig or ShortTimeoutNetworkConfig and hands it to one of three executors. Each executor
 * fails a non-2xx status with HttpException, parses the body into the given type, lets
 * callBack.map transform it and delivers the result. execute and executeSync also require an
 * HttpResult whose isOk is true. Failures go through onThrowable, and each subscription's
 * Disposable is handed to callBack.onDisposable.
 */
package com.alvalin.common.network.engine;

import com.alvalin.common.network.bean.HttpResult;
import com.alvalin.common.utils.GsonUtils;
import com.alvalin.common.utils.ServerTimer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class Network {

    /**
     * A null api or type is reported at once on the calling thread as onError(null), and no
     * request is made; headers and params go to NetworkConfig unchanged.
     */
    public static void load(String api, HashMap<String, String> headers, HashMap<String, String> params, Type type, final NetCallBack callBack) {
        if (api == null || type == null) {
            if (callBack != null) {
                callBack.onError(null);
            }
            return;
        }
        Flowable<Response<ResponseBody>> responseFlowable = NetworkConfig.get().load(api, headers, params);
        execute(responseFlowable, type, callBack);
    }

    public static void load(String api, HashMap<String, String> params, Type type, NetCallBack callBack) {
        load(api, null, params, type, callBack);
    }

    public static void load(String api, Type type, NetCallBack callBack) {
        load(api, null, null, type, callBack);
    }


    /**
     * Same checks as load, but the Flowable also carries a request body; results go through
     * execute, so they must be an HttpResult.
     */
    public static void upload(String api, HashMap<String, String> headers, HashMap<String, String> params, Object body, Type type, final NetCallBack callBack) {
        if (api == null || type == null) {
            if (callBack != null) {
                callBack.onError(null);
            }
            return;
        }
        Flowable<Response<ResponseBody>> responseFlowable = NetworkConfig.get().load(api, headers, params, body);
        execute(responseFlowable, type, callBack);
    }


    public static void upload(String api, HashMap<String, String> params, Object body, Type type, final NetCallBack callBack) {
        upload(api, null, params, body, type, callBack);
    }

    /**
     * Same request as upload but run through executeSync, which adds no schedulers. Parsing and
     * callbacks run on whatever thread the Flowable emits on, not on the main thread.
     */
    public static void uploadSync(String api, HashMap<String, String> headers, HashMap<String, String> params, Object body, Type type, final NetCallBack callBack) {
        if (api == null || type == null) {
            if (callBack != null) {
                callBack.onError(null);
            }
            return;
        }
        Flowable<Response<ResponseBody>> responseFlowable = NetworkConfig.get().load(api, headers, params, body);
        executeSync(responseFlowable, type, callBack);
    }

    /**
     * Identical to upload except that the Flowable comes from ShortTimeoutNetworkConfig, a
     * separate client configuration.
     */
    public static void shortTimeoutUpload(String api, HashMap<String, String> headers, HashMap<String, String> params, Object body, Type type, final NetCallBack callBack) {
        if (api == null || type == null) {
            if (callBack != null) {
                callBack.onError(null);
            }
            return;
        }
        Flowable<Response<ResponseBody>> responseFlowable = ShortTimeoutNetworkConfig.get().load(api, headers, params, body);
        execute(responseFlowable, type, callBack);
    }


    /**
     * For responses that are not an HttpResult wrapper: any 2xx body that parses goes to onSuccess
     * with no isOk check.
     */
    public static void loadWithoutHttpResultCheck(String api, HashMap<String, String> headers, HashMap<String, String> params, Type type, final NetCallBack callBack) {
        if (api == null || type == null) {
            if (callBack != null) {
                callBack.onError(null);
            }
            return;
        }
        Flowable<Response<ResponseBody>> responseFlowable = NetworkConfig.get().load(api, headers, params);
        executeWithoutHttpResultCheck(responseFlowable, type, callBack);
    }


    public static void uploadWithoutHttpResultCheck(String api, HashMap<String, String> headers, HashMap<String, String> params, Object body, Type type, final NetCallBack callBack) {
        if (api == null || type == null) {
            if (callBack != null) {
                callBack.onError(null);
            }
            return;
        }
        Flowable<Response<ResponseBody>> responseFlowable = NetworkConfig.get().load(api, headers, params, body);
        executeWithoutHttpResultCheck(responseFlowable, type, callBack);
    }


    /**
     * Network work, parse and map run on an io thread; onSuccess and onError run on the Android
     * main thread.
     */
    private static void executeWithoutHttpResultCheck(Flowable<Response<ResponseBody>> responseFlowable, final Type type, final NetCallBack callBack) {
        Disposable disposable = responseFlowable
                .subscribeOn(Schedulers.io())
                .map(new Function<Response<ResponseBody>, Object>() {
                    @Override
                    public Object apply(Response<ResponseBody> responseBodyResponse) throws Exception {
                        if (!responseBodyResponse.isSuccessful()) {
                            throw new HttpException(responseBodyResponse);
                        }
                        // A null here (empty body or parse failure) with the default map makes
                        // RxJava 2 reject the mapper's null value, so the call ends in onError,
                        // not onSuccess.
                        Object object = parse(responseBodyResponse, type);
                        if (callBack != null) {
                            return callBack.map(object);
                        } else {
                            return object;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (callBack != null) {
                        callBack.onSuccess(result);
                    }
                }, throwable -> {
                    if (callBack != null) {
                        onThrowable(throwable, callBack);
                    }
                });

        // Gives the caller the Disposable so it can cancel the request; once disposed, no callback
        // fires.
        if (callBack != null) {
            callBack.onDisposable(disposable);
        }
    }


    /**
     * Like executeWithoutHttpResultCheck, but the mapped result must be an HttpResult: isOk sends
     * it to onSuccess, and otherwise its code and message become a BaseException. callBack.map
     * must therefore keep returning an HttpResult.
     */
    private static void execute(Flowable<Response<ResponseBody>> responseFlowable, final Type type, final NetCallBack callBack) {
        Disposable disposable = responseFlowable
                .subscribeOn(Schedulers.io())
                .map(new Function<Response<ResponseBody>, Object>() {
                    @Override
                    public Object apply(Response<ResponseBody> responseBodyResponse) throws Exception {
                        if (!responseBodyResponse.isSuccessful()) {
                            throw new HttpException(responseBodyResponse);
                        }
                        Object object = parse(responseBodyResponse, type);
                        if (callBack != null) {
                            return callBack.map(object);
                        } else {
                            return object;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    HttpResult httpResult = (HttpResult) result;
                    if (httpResult.isOk()) {
                        if (callBack != null) {
                            callBack.onSuccess(result);
                        }
                    } else {
                        // A 2xx response whose body is not ok, e.g. code 1001 with message
                        // "expired", reaches onError as BaseException(1001, "expired").
                        int code = httpResult.getCode();
                        if (callBack != null) {
                            callBack.onError(new BaseException(code, httpResult.getMessage()));
                        }
                    }

                }, throwable -> {
                    if (callBack != null) {
                        onThrowable(throwable, callBack);
                    }
                });

        if (callBack != null) {
            callBack.onDisposable(disposable);
        }
    }


    private static void executeSync(Flowable<Response<ResponseBody>> responseFlowable, final Type type, final NetCallBack callBack) {
        Disposable disposable = responseFlowable
                .map(new Function<Response<ResponseBody>, Object>() {
                    @Override
                    public Object apply(Response<ResponseBody> responseBodyResponse) throws Exception {
                        if (!responseBodyResponse.isSuccessful()) {
                            throw new HttpException(responseBodyResponse);
                        }
                        Object object = parse(responseBodyResponse, type);
                        if (callBack != null) {
                            return callBack.map(object);
                        } else {
                            return object;
                        }
                    }
                }).subscribe(result -> {
                    HttpResult httpResult = (HttpResult) result;
                    if (httpResult.isOk()) {
                        if (callBack != null) {
                            callBack.onSuccess(result);
                        }
                    } else {
                        int code = httpResult.getCode();
                        if (callBack != null) {
                            callBack.onError(new BaseException(code, httpResult.getMessage()));
                        }
                    }

                }, throwable -> {
                    if (callBack != null) {
                        onThrowable(throwable, callBack);
                    }
                });

        // No scheduler is used here, so with a source that emits synchronously, onSuccess or
        // onError can fire before onDisposable receives the Disposable.
        if (callBack != null) {
            callBack.onDisposable(disposable);
        }
    }

    /**
     * Returns null for a null response or a missing body, and turns any read or JSON error into
     * null, so callers see only a missing value, never the exception.
     */
    private static Object parse(Response<ResponseBody> resp, Type type) {
        if (resp == null) {
            return null;
        }
        Object object = null;
        try {
            Headers headers = resp.headers();
            if (headers != null) {
                // Every parsed response updates the server clock offset: a Date header 5 s ahead
                // of the local clock stores +5000 ms. The offset is set before the body is read,
                // even if parsing then fails.
                Date date = headers.getDate("date");
                if (date != null) {
                    ServerTimer.setTimeOffset(date.getTime() - System.currentTimeMillis());
                }
            }
            ResponseBody body = resp.body();
            if (body == null) {
                return null;
            }
            // string() consumes the body, so it can be read only once.
            String result = body.string();
            object = GsonUtils.fromJson(result, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }


    /**
     * Only an HttpException whose error body parses to a non-null BaseExceptionResult becomes a
     * BaseException with that code and message. Anything else, including an IOException while
     * reading the body, passes the original throwable to onError.
     */
    private static void onThrowable(Throwable throwable, final NetCallBack callBack) {
        try {
            if (throwable != null && throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                Response<?> response = httpException.response();
                ResponseBody responseBody = response.errorBody();
                if (responseBody != null) {
                    String errorResult = responseBody.string();
                    BaseExceptionResult exceptionResult = GsonUtils.fromJson(errorResult, BaseExceptionResult.class);
                    if (exceptionResult != null) {
                        int code = exceptionResult.getCode();
                        String msg = exceptionResult.getMessage();
                        callBack.onError(new BaseException(code, msg));
                        return;
                    }
                }
            }
            callBack.onError(throwable);
        } catch (IOException e) {
            callBack.onError(throwable);
        }
    }

    /**
     * Joins entries as key=value pairs separated by &, URL-encoding only the values in UTF-8. Keys
     * go in raw and the order follows HashMap iteration. For example {q: "a b"} gives "q=a+b", and
     * an empty map gives an empty string.
     */
    private static String getQueryString(HashMap<String, String> params) {
        StringBuffer parameter = new StringBuffer();
        Set<String> paramsKeys = params.keySet();
        for (Iterator<String> it = paramsKeys.iterator(); it.hasNext(); ) {
            String key = it.next();
            String value = null;
            try {
                value = URLEncoder.encode(params.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                value = "";
            }
            parameter.append(key).append("=").append(value);
            if (it.hasNext()) {
                parameter.append("&");
            }
        }
        return parameter.toString();
    }

    /**
     * Skips the null checks of the other entry points and returns NetworkConfig's Call directly,
     * with no parsing, callback or main-thread delivery.
     */
    public static Call<ResponseBody> download(String url, HashMap<String, String> headers) {
        return NetworkConfig.get().downloadSync(url, headers);
    }

}
