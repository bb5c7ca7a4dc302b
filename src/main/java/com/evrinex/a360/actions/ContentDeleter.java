/*
 * Sends a storage-actions service intent for the given content id through IntentAccessor; both
 * callback methods are empty, so the caller learns nothing of success or failure.
 */
package com.evrinex.a360.actions;

import android.content.Context;
import android.os.Bundle;

import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.sdk.controller.service.content.StorageActions.StorageActionsService;

public final class ContentDeleter {

    public static void deleteContent(Context context, String contentId) {
        IntentAccessor.send(context, StorageActionsService.createReportViewIntent(context, contentId), new ServiceCallback() {
            @Override
            public void onServiceSuccess(Bundle serviceResult) {
            }

            @Override
            public void onServiceFailure(int errorCode, String errorMessage) {
            }
        });
    }
}
