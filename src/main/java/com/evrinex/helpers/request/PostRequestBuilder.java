/*
 * Builds POST requests. The parent's buildRequest chooses the body, and setBody applies it with
 * POST. Every public method call, post included, throws, so this class fixes the method.
 */
package com.evrinex.helpers.request;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public final class PostRequestBuilder extends ApiRequestBuilder {

    public PostRequestBuilder(String inUrl) {
        super(inUrl);
    }

    @Override
    protected final void setBody(RequestBody body) {
        // Calls the parent post directly, bypassing this class's override, which throws.
        super.post(body);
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
    public final Request.Builder put(RequestBody body) {
        throw new UnsupportedOperationException("This type of request builder is not able to perform PUT requests.");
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
    public final Request.Builder post(RequestBody body) {
        throw new UnsupportedOperationException("Instead of calling post(), you should call the abstract useHttpMethod()");
    }

}
