/*
 * Resolves a payload into content by sending one HTTP GET to a configured resolver service on a
 * single background thread. Builder picks the service address, and the Resolver it returns does
 * nothing until start() is called. After that, resolve() queues work that runs only while the
 * resolver is still started. resolveNow builds the request, maps the HTTP status and the parsed
 * JSON body to a ResolvedContent or a ResolveError, and hands the outcome to the listener through
 * deliver and deliverError. The started and released flags are volatile because caller threads
 * write them and the worker thread reads them.
 */
package com.talbemex.dms.resolver;

import android.content.Context;
import android.util.Log;

import com.talbemex.dms.R;
import com.talbemex.dms.SdkSession;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.ReaderException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Resolves payloads to content through the resolver service, whose address is the system property
 * dms.resolver.url when set, else the string resource dms_resolver_url. Requests run one at a time
 * on the resolver's thread and only while the resolver is started; results and errors go to the
 * result listener on that thread.
 * <p>
 * A request is GET {url}?payload={payload string}. The service answers 200 with
 * {"contentItems": [{"title": ..., "content": ...}, ...]}, or 404 when it has no content for the
 * payload.
 */
public class Resolver {

    /**
     * Both timeouts end up as an IOException, so a service that is slow to connect or to answer is
     * reported as Network_Error.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 10000;

    /**
     * resolveNow chooses each constant from the response: 404, or 200 with an empty list, gives
     * No_Content. 401 and 403 give Invalid_Credentials. 400 and 501 give Unsupported_Resolver. Any
     * other status, or a body that is not valid JSON, gives Service_Not_Available. Any IOException
     * gives Network_Error.
     */
    public enum ResolveError {
        /** The service has no content for the payload; not a failure. */
        No_Content,
        Service_Not_Available,
        Unsupported_Resolver,
        Invalid_Credentials,
        Network_Error
    }

    /**
     * Both methods are called on the resolver thread, not the caller's, and only while the
     * resolver is started; a listener that touches UI has to switch threads itself.
     */
    public interface ResultListener {
        void onResolved(ResolvedContent content);

        /**
         * message comes from a string resource and is null for No_Content, and also whenever no
         * application context is available.
         */
        void onError(ResolveError error, String message);
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static class Builder {
        private SdkSession sdkSession;
        private ResultListener resultListener;

        private Builder() {
        }

        public Builder setSdkSession(SdkSession sdkSession) {
            this.sdkSession = sdkSession;
            return this;
        }

        public Builder setResultListener(ResultListener resultListener) {
            this.resultListener = resultListener;
            return this;
        }

        /**
         * @throws ReaderException when no resolver service address is configured
         */
        public Resolver build() throws ReaderException {
            // The context is needed only for the resource fallback; without one, the system
            // property is the only source of an address.
            Context context = SdkInitProvider.getAppContext();
            // The system property takes priority over the resource. A property that is set but
            // blank is not skipped in favour of the resource; it fails the check below.
            String serviceUrl = System.getProperty("dms.resolver.url",
                    context != null ? context.getString(R.string.dms_resolver_url) : null);
            // A value of only spaces counts as not configured; otherwise surrounding whitespace is
            // trimmed before the address is stored.
            if (serviceUrl == null || serviceUrl.trim().isEmpty()) {
                throw new ReaderException(R.string.error_dms_resolver_not_configured);
            }
            return new Resolver(sdkSession, resultListener, serviceUrl.trim());
        }
    }

    private final SdkSession sdkSession;
    private final ResultListener resultListener;
    private final String serviceUrl;
    /**
     * There is one worker thread, so requests are served strictly in submission order and never
     * overlap. Because it is a daemon thread, it does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Resolver");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile boolean started = false;
    private volatile boolean released = false;

    private Resolver(SdkSession sdkSession, ResultListener resultListener, String serviceUrl) {
        this.sdkSession = sdkSession;
        this.resultListener = resultListener;
        this.serviceUrl = serviceUrl;
    }

    /**
     * After release() this has no effect, so a released resolver cannot be restarted.
     */
    public void start() {
        if (!released) {
            started = true;
        }
    }

    /**
     * Requests still queued are dropped, and the answer of one in progress is not delivered.
     */
    public void stop() {
        // Work already queued still stays in the executor. Each task checks started only when its
        // turn comes, so a request queued before stop() still runs if start() is called again
        // before then.
        started = false;
    }

    public void release() {
        started = false;
        released = true;
        // shutdownNow discards queued tasks and interrupts the one that is running. It does not
        // wait for that task to finish.
        executor.shutdownNow();
    }

    /**
     * Queues the payload; ignored while the resolver is stopped.
     */
    public void resolve(final Payload payload) {
        // A null payload, a stopped resolver or a released one all return silently, with no call
        // to the listener.
        if (!started || released || payload == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker thread because stop() may have been called after the
                // task was queued.
                if (started) {
                    resolveNow(payload);
                }
            }
        });
    }

    private void resolveNow(Payload payload) {
        HttpURLConnection connection = null;
        try {
            // An address that already has a query string gets the parameter appended with "&". For
            // example, a payload string "a b&c" becomes "payload=a+b%26c" after URL form encoding.
            String separator = serviceUrl.contains("?") ? "&" : "?";
            // A malformed configured address surfaces here as an IOException, so it is reported as
            // Network_Error rather than at build time.
            URL url = new URL(serviceUrl + separator + "payload=" + URLEncoder.encode(payload.getPayloadString(), "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                List<ContentItem> items = parseItems(readAll(connection.getInputStream()));
                // A 200 response whose list is missing or empty is treated the same as a 404.
                if (items.isEmpty()) {
                    deliverError(ResolveError.No_Content, null);
                } else {
                    deliver(new ResolvedContent(payload, items));
                }
            } else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                deliverError(ResolveError.No_Content, null);
            } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                deliverError(ResolveError.Invalid_Credentials, text(R.string.error_dms_resolver_credentials));
            } else if (status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
                deliverError(ResolveError.Unsupported_Resolver, text(R.string.error_dms_resolver_unsupported));
            } else {
                deliverError(ResolveError.Service_Not_Available, text(R.string.error_dms_resolver_unavailable));
            }
        } catch (JSONException e) {
            deliverError(ResolveError.Service_Not_Available, text(R.string.error_dms_resolver_invalid_response));
        } catch (IOException e) {
            Log.w("Resolver", "Resolver request failed", e);
            deliverError(ResolveError.Network_Error, text(R.string.error_dms_resolver_network));
        } finally {
            // disconnect runs on every path, including failures, so no connection is left open.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static List<ContentItem> parseItems(String body) throws JSONException {
        // optJSONArray returns null when contentItems is missing or is not an array, and the
        // result is then an empty list rather than an error.
        JSONArray array = new JSONObject(body).optJSONArray("contentItems");
        List<ContentItem> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString yields an empty string for a missing title or content, so items are
                // never dropped for missing fields.
                items.add(new ContentItem(item.optString("title"), item.optString("content")));
            }
        }
        return items;
    }

    /**
     * Reads until end of stream into memory and closes the stream even on failure. The body is
     * always decoded as UTF-8, whatever charset the response declares.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String text(int stringResId) {
        Context context = SdkInitProvider.getAppContext();
        return context != null ? context.getString(stringResId) : null;
    }

    private void deliver(ResolvedContent content) {
        // Checked again at delivery time, so an answer that arrives after stop() is dropped
        // silently.
        if (started && resultListener != null) {
            resultListener.onResolved(content);
        }
    }

    private void deliverError(ResolveError error, String message) {
        if (started && resultListener != null) {
            resultListener.onError(error, message);
        }
    }
}
