/*
 * Static helpers that build OkHttp requests through per-method builders, run them on one shared
 * client, and report the outcome of each call as a local connection-status broadcast. Each public
 * request method goes through executeRequest. Its finally block broadcasts NO_CONNECTION,
 * SLOW_CONNECTION or OK_CONNECTION, unless suppressConnectionStatus was called beforehand, in
 * which case that single broadcast is skipped. The class also converts between Headers, Bundle and
 * StringPair lists and answers connectivity queries.
 */
package com.evrinex.helpers.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinex.helpers.request.DeleteRequestBuilder;
import com.evrinex.helpers.request.GetRequestBuilder;
import com.evrinex.helpers.request.MultipartRequestBuilder;
import com.evrinex.helpers.request.PostRequestBuilder;
import com.evrinex.helpers.request.PutRequestBuilder;
import com.evrinex.helpers.view.util.StringPair;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class HttpRequests {

    public static boolean enabled = true;
    /**
     * One client shared by all requests from every BaseNetworkClient.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * One-shot flag: set by suppressConnectionStatus and cleared by the next status check.
     */
    private static boolean connectionStatusPaused = false;

    /**
     * A header name that occurs more than once keeps only its last value, because each putString
     * overwrites the previous one.
     */
    public static Bundle headersToBundle(Headers headers) {
        Bundle b = new Bundle();
        for (int i = (0); i < headers.size(); i++) {
            b.putString((headers.name(i)), (headers.value(i)));
        }
        return b;
    }

    public static Response executeGet(Context context, Object object, Uri uri, Bundle extraHttpHeaders) throws IOException {
        GetRequestBuilder requestBuilder = new GetRequestBuilder(uri.toString());
        return executeRequest(requestBuilder.addHeaders(extraHttpHeaders).buildRequest(object), context);
    }

    /**
     * execute() blocks until the reply arrives. The status check runs in finally, so a failed call
     * still broadcasts before the IOException propagates. In that case socket stays 0, but result
     * is null, so the elapsed time is never consulted.
     */
    private static Response executeRequest(Request request, Context context) throws IOException {
        Response result = null;
        String method = request.method();
        String url = request.urlString();

        long start = System.currentTimeMillis();
        long socket = 0l;
        try {
            result = httpClient.newCall(request).execute();
            socket = System.currentTimeMillis();
        } finally {
            performConnectionStatusCheck(context, result, start, socket);
        }
        long stop = System.currentTimeMillis();
        return result;
    }

    /**
     * Returns true when the broadcast was skipped because of the pause flag. Example: a reply
     * arriving 12000 ms after start gives 12000 >= 10000, so SLOW_CONNECTION; 800 ms gives
     * OK_CONNECTION; a null result always gives NO_CONNECTION.
     */
    private static boolean performConnectionStatusCheck(Context context, Response result, long start, long socket) {
        //socket - start  = connection speed

        if (connectionStatusPaused) {
            connectionStatusPaused = false; //turn flag off
            return true; //yes already performed
        }

        Intent connectionIntent = new Intent("com.evrinex.helpers.controller.service.BROADCAST_CONNECTION_STATUS");
        if (result == null) {
            connectionIntent.putExtra("com.evrinex.helpers.controller.service.CONNECTION_STATUS", ConnectionStatus.NO_CONNECTION);
        } else if (socket - start >= 10000L) {
            connectionIntent.putExtra("com.evrinex.helpers.controller.service.CONNECTION_STATUS", ConnectionStatus.SLOW_CONNECTION);
        } else {
            connectionIntent.putExtra("com.evrinex.helpers.controller.service.CONNECTION_STATUS", ConnectionStatus.OK_CONNECTION);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(connectionIntent);

        return false; //nope not already performed
    }

    /**
     * Entries with null values are dropped and the rest become strings through toString, so the
     * list can be shorter than bundle.size().
     */
    public static List<StringPair> bundleToParameters(Bundle bundle) {
        List<StringPair> parameters = new ArrayList<>(bundle.size());
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                parameters.add(new StringPair(key, (value.toString())));
            }
        }
        return parameters;
    }

    /**
     * Affects only the next status check, whichever client or thread issues that request.
     */
    public static void suppressConnectionStatus() {
        connectionStatusPaused = true;
    }

    /**
     * Checks if network is connected.
     *
     * @param context
     * @return <code>true</code> if network is connected otherwise <code>false</code>
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is still connecting counts as connected.
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile, and 0 when there is no active network or it has any other
     * type.
     */
    public static int getNetworkType(Context context) {
        final ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conMan.getActiveNetworkInfo();
        if (mobileInfo != null) {
            if (mobileInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else if (mobileInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
        }

        return 0;
    }

    public static Response postRequest(Context context, Object object, Uri uri,
                                       Bundle extraHttpHeaders) throws IOException {
        PostRequestBuilder postBuilder = new PostRequestBuilder(uri.toString());
        return executeRequest(postBuilder.addHeaders(extraHttpHeaders).buildRequest(object), context);
    }

    // No-op error hook.
    public static void ignoreError() {
    }

    public static Response putRequest(Context context, Object object, Uri uri, Bundle extraHttpHeaders) throws IOException {
        PutRequestBuilder requestBuilder = new PutRequestBuilder(uri.toString());
        return executeRequest(requestBuilder.addHeaders(extraHttpHeaders).buildRequest(object), context);

    }

    public static Response deleteRequest(Context context, Object object, Uri uri, Bundle extraHttpHeaders) throws IOException {
        DeleteRequestBuilder requestBuilder = new DeleteRequestBuilder(uri.toString());
        return executeRequest(requestBuilder.addHeaders(extraHttpHeaders).buildRequest(object), context);
    }

    public static Response multipartRequest(Context context, Object object, Uri uri, Bundle extraHttpHeaders) throws IOException {
        return executeRequest(new MultipartRequestBuilder(uri.toString()).addHeaders(extraHttpHeaders).buildRequest(object), context);
    }
}
