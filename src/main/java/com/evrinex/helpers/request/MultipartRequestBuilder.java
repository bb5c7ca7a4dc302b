/*
 * Builds a multipart/form-data POST from a Bundle. Entries keyed "file" or "body" become file
 * parts read from the given path, and HEADER_FILE_NAME overrides the uploaded file name. Every
 * other entry becomes a text part. buildRequest applies POST itself through the parent, while the
 * public method calls all throw.
 */
package com.evrinex.helpers.request;

import android.net.Uri;
import android.os.Bundle;

import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.view.util.StringPair;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.List;

public final class MultipartRequestBuilder extends ApiRequestBuilder {

    public MultipartRequestBuilder(String inUrl) {
        super(inUrl);
    }

    @Override
    protected final void setBody(RequestBody body) {
        // Calls the parent post, since this class's own post throws.
        super.post(body);
    }

    @Override
    public final Request buildRequest(Object io) {
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);

        if (io != null) {
            // The parameter must be a Bundle; any other type fails this cast with a
            // ClassCastException.
            final Bundle bundle = (Bundle) io;
            List<StringPair> data = HttpRequests.bundleToParameters(bundle);
            for (StringPair temp : data) {
                if (temp.first.equalsIgnoreCase("file") || temp.first.equalsIgnoreCase("body")) {
                    File file = new File(Uri.parse(temp.second).toString());
                    // Every file part uses the form field name file_field. The filename is
                    // HEADER_FILE_NAME when present, otherwise the file's own name: a path ending
                    // in photo.jpg with no override sends filename="photo.jpg".
                    multipartBuilder.addPart(
                            Headers.of("Content-Disposition", String.format("form-data; name=\"%s\"; filename=\"%s\"", "file_field", bundle.containsKey("HEADER_FILE_NAME") ? bundle.getString("HEADER_FILE_NAME") : file.getName())),
                            RequestBody.create(MultipartBuilder.FORM, file));
                } else if (!temp.first.equalsIgnoreCase("HEADER_FILE_NAME")) {
                    // HEADER_FILE_NAME only sets the file name and is not sent as its own part.
                    // Every remaining entry is sent as a part named title, whatever its key.
                    multipartBuilder.addPart(
                            Headers.of("Content-Disposition", "form-data; name=\"title\""),
                            RequestBody.create(null, temp.second));
                }
            }
        }
        // upload request needs to be POST by default
        super.post(multipartBuilder.build());
        return build();

    }

    /**
     * This method can't be performed.
     */
    @Override
    public final Request.Builder delete() {
        throw new UnsupportedOperationException("This type of request builder is not able to perform DELETE requests.");
    }

    /**
     * This method can't be performed.
     */
    @Override
    public final Request.Builder put(RequestBody body) {
        throw new UnsupportedOperationException("This type of request builder is not able to perform PUT requests.");
    }

    /**
     * This method can't be performed.
     */
    @Override
    public final Request.Builder get() {
        throw new UnsupportedOperationException("This type of request builder is not able to perform GET requests.");
    }

    /**
     * This method can't be performed.
     */
    @Override
    public final Request.Builder post(RequestBody body) {
        throw new UnsupportedOperationException("Instead of calling post(), you should call the abstract useHttpMethod()");
    }

}
