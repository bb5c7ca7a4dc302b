/*
 * Sends an error report and its title to the server as a background intent service. createIntent
 * puts both strings into extras on an intent whose action comes from getAction. onCreate takes the
 * network client from the shared user session. doWork reads the same extra keys back, posts a
 * request built from them, and reports success only when a response returns and says it succeeded.
 */
package com.evrinex.sdk.controller.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.requests.ReportErrorRequest;

/**
 * Intent service for sending an error report to the server.
 */
public class ReportErrorService extends BaseService {

    private A360NetworkClient apiController;

    public static Intent createIntent(final Context context, final String report, final String title) {

        String action = getAction(context, SdkActions.Action_ReportErrorService, ReportErrorService.class);
        Intent intent = new Intent(action);

        intent.putExtra("INTENT_EXTRA_REPORT_JSON", report);
        intent.putExtra("INTENT_EXTRA_REPORT_TITLE", title);

        return intent;
    }

    public ReportErrorService() {
        super("ReportErrorService");
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // doWork reads this client, so it must be set here when the service is created.
        apiController = UserSession.getInstance().accountController;
    }

    @Override
    protected ServiceResult doWork(final String action, Bundle parameters) {

        // Stays false for any action that actionEqual does not match, so such intents give a
        // failure result.
        boolean result = false;

        if (actionEqual(SdkActions.Action_ReportErrorService, action)) {

            String title = parameters.getString("INTENT_EXTRA_REPORT_TITLE");
            String report = parameters.getString("INTENT_EXTRA_REPORT_JSON");
            A360NetworkClient controller = apiController;
            ReportErrorRequest request = new ReportErrorRequest(report, title);
            // Authenticated parameters when a session is available, plain POST parameters otherwise
            Bundle requestParameters = controller.sdk.getAccountInfo() != null && !TextUtils.isEmpty(controller.sdk.getAccountInfo().userInfo.id)
                    ? controller.createAuthBundle()
                    : controller.createSignedHeaders("POST");
            // A null response is treated as a failure on the next line.
            BaseResponse response = (BaseResponse) controller.postResource(SdkActions.api_report_error, request, BaseResponse.class, requestParameters);
            result = response != null && response.isSuccess();
        }

        return result ? ServiceResult.success() : ServiceResult.failure();
    }
}
