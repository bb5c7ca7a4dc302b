/*
 * Carries an HTTP method, URL, raw body bytes, a list of header maps and a list of actions, and
 * inherits the fields of BaseResponse.
 */
package com.evrinex.sdk.model.requests;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;

import java.util.ArrayList;
import java.util.Map;

public class UploadFileRequest extends BaseResponse {

    public String method;
    public String url;
    public byte[] body;
    public ArrayList<Map<String, String>> headers;
    public ArrayList<NovaSingleAction> actions;
}
