/*
 * Builds GET requests by encoding a Bundle's entries as URL query parameters instead of a body.
 * Any other non-null object is rejected with a ClassCastException.
 */
package com.evrinex.helpers.request;

import android.net.Uri;
import android.os.Bundle;

import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.view.util.StringPair;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.List;

public final class GetRequestBuilder extends ApiRequestBuilder {

    public GetRequestBuilder(String inUrl) {
        super(inUrl);
    }

    @Override
    public final Request buildRequest(Object io) {
        // For GET requests, we want to append the parameters onto the URL
        if (io == null) {
            // A null object still resets the request URL to the value stored at construction.
            appendQueryParams(Uri.parse(url), null);
        } else if (io instanceof Bundle) {
            appendQueryParams(Uri.parse(url), (Bundle) io);
        } else {
            throw new ClassCastException("You must send a bundle to NetworkTools if using GET request");
        }
        return build();
    }

    private void appendQueryParams(Uri uri, Bundle bundle) {
        if (bundle != null) {
            // Starts from the stored url field, so building twice does not stack parameters.
            // Example: entries q=x and page=2 append ?q=x&page=2 to the base URL, with values
            // percent-encoded.
            Uri.Builder builder = uri.buildUpon();
            List<StringPair> data = HttpRequests.bundleToParameters(bundle);
            for (StringPair temp : data) {
                builder.appendQueryParameter(temp.first, temp.second);
            }
            uri = builder.build();
        }
        url(uri.toString());
    }

    @Override
    protected final void setBody(RequestBody body) {
        super.get();
    }

}
