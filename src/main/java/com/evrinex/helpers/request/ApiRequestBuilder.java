package com.evrinex.helpers.request;

import android.net.Uri;
import android.os.Bundle;

import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.view.util.StringPair;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Base {@link Request.Builder} that turns a parameter object into a request body.
 * <p>
 * Subclasses decide which HTTP method is used in {@link #setBody(RequestBody)}.
 */
public abstract class ApiRequestBuilder extends Request.Builder {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");

    protected String url;

    public ApiRequestBuilder(String inUrl) {
        url = inUrl;
        url(url);
    }

    public Request buildRequest(Object io) {
        StringBuilder log = new StringBuilder("Post request params: ");
        // If there is a file to be uploaded we scan all the keys in order to extract the
        // one which makes part of the file
        if (io != null && (io instanceof Bundle)) {
            List<StringPair> data = HttpRequests.bundleToParameters((Bundle) io);
            for (StringPair temp : data) {
                if (temp.first.equalsIgnoreCase("file") || temp.first.equalsIgnoreCase("body")) {
                    File outputFile = new File(Uri.parse(temp.second).toString());
                    if (outputFile.exists()) {
                        byte[] bFile = new byte[(int) outputFile.length()];
                        try {
                            //convert file into array of bytes
                            FileInputStream fileInputStream = new FileInputStream(outputFile);
                            fileInputStream.read(bFile);
                            io = bFile;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

        if (io == null) {
            // An empty body, since POST and PUT need one; GET and DELETE ignore it.
            setBody(RequestBody.create(null, new byte[0]));
        } else if (io instanceof Bundle) {
            Bundle bundle = (Bundle) io;

            // a body requires a slightly different treatment than normal parameters
            // otherwise we process all parameters and spit them out in a form request body
            if (bundle.containsKey("body")) {
                String bodyText = bundle.getString("body");
                if (bodyText != null) {
                    log.append("BODY_TYPE: ").append(bodyText);
                    setBody(RequestBody.create(TEXT_MEDIA_TYPE, bodyText));
                }
            } else {
                List<StringPair> data = HttpRequests.bundleToParameters(bundle);
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                for (int i = 0; i < data.size(); i++) {
                    final StringPair pair = data.get(i);
                    formEncodingBuilder.add(pair.first, pair.second);
                }
                setBody(formEncodingBuilder.build());
            }

        } else if (io instanceof String) {
            setBody(RequestBody.create(TEXT_MEDIA_TYPE, (String) io));
            log.append((String) io);

        } else if (io instanceof byte[]) {
            setBody(RequestBody.create(null, (byte[]) io));

        } else {
            // default serialization
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            String dataString;
            try {
                dataString = mapper.writeValueAsString(io);

            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
            setBody(RequestBody.create(JSON_MEDIA_TYPE, dataString));
            log.append(dataString);
        }

        return build();
    }

    /**
     * Set the underlying request method and body.
     * Adds in the appropriate request method ('GET', 'POST', etc) that the different
     * implementation handle differently (e.g POST vs DELETE)
     */
    protected abstract void setBody(RequestBody body);

    public final ApiRequestBuilder addHeaders(final Bundle headers) {
        if (headers != null) {
            final List<StringPair> data = HttpRequests.bundleToParameters(headers);
            for (StringPair temp : data) {
                addHeader(temp.first, temp.second);
            }
        }
        return this;
    }

}
