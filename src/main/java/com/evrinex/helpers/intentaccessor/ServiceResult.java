/*
 * Holds a service outcome as either a result bundle or an error code and message, and packs it
 * into the bundle keys that TokenBroadcastReceiver reads. A result counts as success only while
 * both code and message are null.
 */
package com.evrinex.helpers.intentaccessor;

import android.os.Bundle;

import com.evrinex.helpers.model.responses.BaseResponse;

import java.io.Serializable;

public final class ServiceResult implements Serializable {

    private Integer code;
    private String message;
    private Bundle bundle;

    public ServiceResult(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public ServiceResult(Bundle bundle)
    {
        this.bundle = bundle;
    }

    /**
     * A successful response gives an empty bundle, a reported error keeps its own code and
     * message, and a missing error object or a null response falls back to fixed codes with fixed
     * messages.
     */
    public ServiceResult(BaseResponse result) {
        if (result != null)
        {
            if (result.isSuccess())
            {
                bundle = new Bundle();
            } else if (result.error != null)
            {
                this.code = result.error.code;
                this.message = result.error.message;
            } else {
                this.code = 99999;
                this.message = "General Error";
            }
        } else {
            this.code = 99998;
            this.message = "Null response error";
        }
    }

    public static ServiceResult success()
    {
        return new ServiceResult(new Bundle());
    }

    public static ServiceResult failure()
    {
        return new ServiceResult(99999, "General Error");
    }

    public boolean isSuccess()
    {
        return code == null && message == null;
    }

    public Bundle getBundle() {
        // A failed result gets a new empty bundle on every call, so data put into a failed
        // result's bundle is not kept between calls.
        if (!isSuccess() || bundle == null)
        {
            bundle = new Bundle();
        }
        return bundle;
    }

    public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        // The result key is always written, even when this.bundle is null; the error keys are
        // added only for a failure, and the receiver checks the error keys first.
        bundle.putBundle("BROADCAST_INTENT_SERVICE_RESULT_BUNDLE", this.bundle);
        if (code != null || message != null)
        {
            bundle.putInt("BROADCAST_INTENT_ERROR_CODE", code);
            bundle.putString("BROADCAST_INTENT_ERROR_MSG_TO_USER", message);
        }

        return bundle;
    }
}
