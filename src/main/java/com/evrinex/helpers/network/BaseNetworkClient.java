/*
 * Base for app network clients that build a URL from a shared static base URL, send it through
 * HttpRequests, and turn the reply into a BaseResponseInterface. The public entry points
 * (postResource, getPath, postPath, get and requestWithMethod) all lead into private execute*
 * wrappers. These consult the shouldBlock hook and turn thrown exceptions into a null Response.
 * handleResponse then logs and parses the JSON body, broadcasts any server error locally and lets
 * subclasses post-process the result through processResponse. Each failure path ends in a null
 * result rather than an exception, so callers must check for null.
 */
package com.evrinex.helpers.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evrinex.helpers.util.ChunkedLogger;
import com.evrinex.helpers.model.interfaces.BaseResponseInterface;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Response;

import java.io.IOException;

public abstract class BaseNetworkClient {
    /**
     * Appended after the endpoint only by postResource; getPath, postPath and executeRequest
     * ignore it. Being static, it applies to every client instance.
     */
    public static String urlSuffix = null;
    /**
     * Static and shared by all instances; set it through setBaseUrl before any relative-path call,
     * since it is prefixed by plain string concatenation.
     */
    public static String baseUrl;
    private final String logTag;
    /**
     * Created on the first parse and then reused by every instance.
     */
    private static ObjectMapper objectMapper;
    public final Context context;

    public BaseNetworkClient(Context context, String logTag) {
        this.context = context;
        this.logTag = logTag;
    }

    /**
     * Subclass hook run after parsing a non-empty body; the default returns the parsed object
     * unchanged. It can receive null when parsing produced nothing. The body of response has
     * already been read by then, so overrides should work from responseInterface.
     */
    protected BaseResponseInterface processResponse(Response response, BaseResponseInterface responseInterface, Class responseClass, Object object) {
        return responseInterface;
    }

    /**
     * A resId of 0 means no endpoint, so the URL is the base URL alone, plus the suffix if set.
     * Example: baseUrl "B/", resource string "items" and urlSuffix ".json" give "B/items.json".
     */
    public final BaseResponseInterface postResource(int resId, Object request, Class response, Bundle extraHttpHeaders) {
        String endpoint = ("");
        if (resId != (0)) {
            endpoint = ((context.getString(resId)));
        }

        if (urlSuffix != null) {
            return post(Uri.parse(baseUrl + (endpoint) + (urlSuffix)), ((request)), response, extraHttpHeaders);
        }
        return post(Uri.parse(baseUrl + (endpoint)), ((request)), response, extraHttpHeaders);
    }

    /**
     * Unlike postResource, no urlSuffix is appended; data is handed to the GET request builder.
     */
    public final BaseResponseInterface getPath(String endpoint, Object data, Class responseClass, Bundle extraHttpHeaders) {
        return get(Uri.parse(baseUrl + (endpoint)), data, responseClass, extraHttpHeaders);
    }

    public final BaseResponseInterface postPath(String endpoint, Object request, Class responseClass, Bundle extraHttpHeaders) {
        return post(Uri.parse(baseUrl + (endpoint)), request, responseClass, extraHttpHeaders);
    }

    private BaseResponseInterface post(Uri uri, Object httpRequest, Class responseClass, Bundle extraHttpHeaders) {
        Response response = executePost(uri, httpRequest, extraHttpHeaders);
        return handleResponse(response, responseClass, httpRequest);
    }

    /**
     * Takes a fully built Uri, so baseUrl is not applied here.
     */
    public final BaseResponseInterface get(Uri uri, Object httpRequest, Class responseClass, Bundle extraHttpHeaders) {
        Response response = executeGet(uri, httpRequest, extraHttpHeaders);
        return handleResponse(response, responseClass, httpRequest);
    }

    /**
     * Returns null when shouldBlock vetoes the call or when the request throws. handleResponse
     * cannot tell these apart and maps either to a null result. The PUT, DELETE, GET and multipart
     * wrappers below follow the same pattern.
     */
    private Response executePost(Uri uri, Object httpRequest, Bundle extraHttpHeaders) {
        try {
            if (shouldBlock(uri, extraHttpHeaders)) {
                return null;
            }
            return HttpRequests.postRequest(context, httpRequest, uri, extraHttpHeaders);
        } catch (Exception e) {
            HttpRequests.ignoreError();
        }
        return null;
    }

    private Response executePut(Uri uri, Object object, Bundle extraHttpHeaders) {
        try {
            if (shouldBlock(uri, extraHttpHeaders)) {
                return null;
            }
            return HttpRequests.putRequest(context, object, uri, extraHttpHeaders);
        } catch (Exception e) {
            HttpRequests.ignoreError();
        }
        return null;
    }

    private Response executeDelete(Uri uri, Object httpRequest, Bundle extraHttpHeaders) {
        try {
            if (shouldBlock(uri, extraHttpHeaders)) {
                return null;
            }
            return HttpRequests.deleteRequest(context, httpRequest, uri, extraHttpHeaders);
        } catch (Exception e) {
            HttpRequests.ignoreError();
        }
        return null;
    }

    private Response executeGet(Uri uri, Object httpRequest, Bundle extraHttpHeaders) {
        try {
            if (shouldBlock(uri, extraHttpHeaders)) {
                return null;
            }
            return HttpRequests.executeGet(context, httpRequest, uri, extraHttpHeaders);
        } catch (Exception e) {
            HttpRequests.ignoreError();
        }
        return null;
    }

    private Response executeMultipart(Uri uri, Object httpRequest, Bundle extraHttpHeaders) {
        try {
            if (shouldBlock(uri, extraHttpHeaders)) {
                return null;
            }
            return HttpRequests.multipartRequest(context, httpRequest, uri, extraHttpHeaders);
        } catch (Exception e) {
            HttpRequests.ignoreError();
        }
        return null;
    }

    /**
     * Override to veto a request before it is sent. A vetoed request returns null and sends no
     * connection-status broadcast, because HttpRequests is never reached.
     */
    protected boolean shouldBlock(Uri uri, Bundle extraHttpHeaders) {
        return false;
    }

    /**
     * With no Response the result is null. A non-empty body is parsed into responseClass and
     * passed to processResponse. An empty body gives a blank BaseResponse for 2xx codes and null
     * for other codes. Any exception, including a body that does not map onto responseClass, also
     * gives null.
     */
    private BaseResponseInterface handleResponse(Response response, Class responseClass, Object responseObject) {
        BaseResponseInterface responseInterface = null;
        int httpCode = -1;
        try {
            if (response == null) {
                responseInterface = null;
            } else {
                httpCode = response.code();

                if (httpCode >= 500) {
                    /* server error */
                }

                // Reads the whole body into memory; OkHttp bodies can be read only once.
                String resp = response.body().string();

                if (resp.length() > 0) {
                    ChunkedLogger.logLong(logTag, resp);

                    // parseJson returns null on malformed JSON, so null can reach processResponse.
                    // A ClassCastException, raised when responseClass does not implement
                    // BaseResponseInterface, is caught below and yields null.
                    responseInterface = (BaseResponseInterface) parseJson(resp, responseClass);

                    if (null != responseInterface) {
                        if (responseInterface instanceof BaseResponse) {
                            BaseResponse rsp = (BaseResponse) responseInterface;
                            // Only BaseResponse results are checked. Receivers registered for this
                            // action on LocalBroadcastManager get the error field as an extra.
                            if (rsp.error != null) {
                                Intent serverErrorIntent = new Intent("com.evrinex.helpers.controller.network.BaseNetworkClient.BROADCAST_SERVER_ERROR");
                                serverErrorIntent.putExtra("com.evrinex.helpers.controller.network.SERVER_ERROR_CODE", rsp.error);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(serverErrorIntent);
                            }
                        }
                    }
                    responseInterface = processResponse(response, responseInterface, responseClass, responseObject);
                } else if (response != null && 200 <= response.code() && response.code() < 300) { // if Success and empty body, return a default BaseResponse
                    responseInterface =  new BaseResponse();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HttpRequests.ignoreError();
            responseInterface = null;
        }

        return responseInterface;
    }

    public final BaseResponseInterface requestWithMethod(String endPoint, Object requestBody, Class responseClass, String httpMethod, Bundle extraHeaders) {
        return handleResponse(executeRequest(endPoint, requestBody, httpMethod, extraHeaders), responseClass, requestBody);
    }

    /**
     * endPoint must not be null. A value whose lowercase form starts with "http" is used as an
     * absolute URL; anything else is appended to baseUrl. Method names match case-insensitively.
     * POST_MULTIPART selects the multipart builder rather than an HTTP verb of that name.
     */
    public final Response executeRequest(String endPoint, Object requestBody, String httpMethod, Bundle extraHeaders) {

        Response response = null;
        // A null, blank or whitespace-only method sends no request.
        if (httpMethod == null || TextUtils.isEmpty(httpMethod.trim())) {
            return null;
        }

        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = (baseUrl + endPoint);
        }
        Uri uri = Uri.parse(endPoint);
        if ("GET".equalsIgnoreCase(httpMethod)) {
            response = executeGet(uri, requestBody, extraHeaders);

        } else if ("POST".equalsIgnoreCase(httpMethod)) {
            response = executePost(uri, requestBody, extraHeaders);

        } else if ("PUT".equalsIgnoreCase(httpMethod)) {
            response = executePut(uri, requestBody, extraHeaders);

        } else if ("DELETE".equalsIgnoreCase(httpMethod)) {
            response = executeDelete(uri, requestBody, extraHeaders);

        } else if ("POST_MULTIPART".equalsIgnoreCase(httpMethod)) {
            response = executeMultipart(uri, requestBody, extraHeaders);

        }
        else {
            // unsupported HTTP method: no request is made
        }

        return response;
    }

    public static void setBaseUrl(String baseUrl) {
        BaseNetworkClient.baseUrl = baseUrl;
    }

    /**
     * The mapper is configured once: unknown JSON fields are ignored, creators and setters are not
     * auto-detected, and a single value is accepted where an array is expected. Only
     * JsonParseException is caught here, returning null. Mapping errors propagate as IOException
     * to handleResponse, which also turns them into null.
     */
    private static Object parseJson(String body, Class responseClass) throws IOException {
        Object responseObject = null;
        if (objectMapper == null) {
            objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.AUTO_DETECT_CREATORS, false);
            objectMapper.configure(MapperFeature.AUTO_DETECT_SETTERS, false);
            objectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        }

        try {
            responseObject = objectMapper.readValue(body, responseClass);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return responseObject;
    }

}
