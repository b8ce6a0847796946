// Stand-in for the log service SDK's client: instead of posting to the log service it keeps each log group it is given, in process.
package com.aliyun.sls.android.sdk;

import android.content.Context;

import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LOGClient {
    private static final List<PostLogRequest> KEPT = Collections.synchronizedList(new ArrayList<>());

    private final String endpoint;

    public LOGClient(Context context, String endpoint, PlainTextAKSKCredentialProvider credentialProvider,
                     ClientConfiguration configuration) {
        this.endpoint = endpoint;
    }

    /**
     * Keeps the request and reports success; a request without project, log store or logs fails.
     */
    public void asyncPostLog(PostLogRequest request, CompletedCallback<PostLogRequest, PostLogResult> callback)
            throws LogException {
        if (request == null || request.getProject() == null || request.getLogStore() == null
                || request.getLogGroup() == null || request.getLogGroup().getLogs().isEmpty()) {
            throw new LogException("empty log request");
        }
        KEPT.add(request);
        if (SLSLog.isEnabled()) {
            for (Log log : request.getLogGroup().getLogs()) {
                System.out.println("SLS " + endpoint + " " + request.getProject() + "/" + request.getLogStore()
                        + " [" + request.getLogGroup().getTopic() + "] " + log.getContent());
            }
        }
        if (callback != null) {
            callback.onSuccess(request, new PostLogResult());
        }
    }

    /**
     * The requests kept so far in this process, oldest first.
     */
    public static List<PostLogRequest> getKeptRequests() {
        synchronized (KEPT) {
            return new ArrayList<>(KEPT);
        }
    }
}
