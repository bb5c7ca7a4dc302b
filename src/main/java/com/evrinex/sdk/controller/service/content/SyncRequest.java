/*
 * Pairs a Context with a SyncCallback; UploadFileService reads both fields directly, using the
 * context for content-resolver writes and the callback for each upload step.
 */
package com.evrinex.sdk.controller.service.content;

import android.content.Context;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;

public final class SyncRequest<T extends BaseEntity, T1 extends BaseResponse> {

    SyncCallback callback;

    final Context context;

    public SyncRequest(Context context, SyncCallback callback) {
        this.callback = callback;
        this.context = context;
    }
}
