/*
 * Signs a user in to an external storage site through the server and records that site locally.
 * createLoginIntent packs credentials, site name, URLs and the storage mode into an intent. doWork
 * sends them with the buzzsawLogin action from the current session's account info, so a main
 * account must already be logged in. On success it inserts an external storage row and its root
 * folder row through the content resolver and returns the folder; otherwise it returns the server
 * error or a generic failure.
 */
package com.evrinex.sdk.controller.service.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.requests.ExternalLoginRequest;
import com.evrinex.sdk.model.responses.ExternalLoginResponse;

public class ExternalLoginService extends BaseService {

    /**
     * Set in onCreate from the shared session singleton.
     */
    private UserSession userSession;
    /**
     * The session's accountController, also set in onCreate.
     */
    private A360NetworkClient apiClient;

    public ExternalLoginService() {
        super("ExternalLoginService");
    }

    /**
     * The storage type is read back in doWork with getSerializable and cast to AccountMode, so it
     * must travel as a serializable extra.
     */
    public static Intent createLoginIntent(Context context, String email, String password,
                                           String siteName, AccountMode storageType,
                                           String siteBaseUrl, String backendBaseUrl) {
        String action = getAction(context, SdkActions.Action_ExternalLoginService_login, ExternalLoginService.class);
        Intent intent = new Intent(action);
        intent.putExtra("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_USERNAME", email);
        intent.putExtra("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_SITE_NAME", siteName);
        intent.putExtra("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_PASSWORD", password);
        intent.putExtra("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_STORAGE_TYPE", storageType);
        intent.putExtra("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_SITE_BASE_URL", siteBaseUrl);
        intent.putExtra("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_SITE_BACKEND_BASE_URL", backendBaseUrl);
        return intent;
    }

    @Override
    protected ServiceResult doWork(String action, Bundle args) {
        ServiceResult serviceResult = null;
        ExternalLoginResponse externalLoginResponse = null;
        if (actionEqual(SdkActions.Action_ExternalLoginService_login, action)) {
            final String email = args.getString("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_USERNAME");
            final String password = args.getString("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_PASSWORD");
            final String siteName = args.getString("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_SITE_NAME");
            final String siteBaseUrl = args.getString("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_SITE_BASE_URL");
            final String backendBaseUrl = args.getString("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_SITE_BACKEND_BASE_URL");
            final AccountMode accountMode = (AccountMode) args.getSerializable("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_LOGIN_STORAGE_TYPE");

            ExternalLoginRequest externalLoginRequest = new ExternalLoginRequest(email, password, siteName,
                    siteBaseUrl, backendBaseUrl);
            // Sent with the auth bundle of the logged-in main account.
            externalLoginResponse = apiClient.requestActionWithObject(
                    apiClient.sdk.getAccountInfo().getAction(NovaActions.NovaActionsEnum.buzzsawLogin),
                    ExternalLoginResponse.class, externalLoginRequest, apiClient.createAuthBundle());

            if (externalLoginResponse != null && externalLoginResponse.isSuccess()) {

                // The storage entity keeps the external token from the response. The root folder
                // is tied to it by site name and storage id, carries the response's actions JSON
                // and is stamped with the current time in milliseconds.
                final ExternalStorageEntity externalStorageEntity = ExternalStorageHelper.createExternalStorageEntity(
                        siteName, email, siteBaseUrl, backendBaseUrl, externalLoginResponse.externalToken, accountMode);
                final FolderEntity rootFolder = ExternalStorageHelper.createExternalStorageFolder(externalStorageEntity.siteName, externalStorageEntity.storageId, externalLoginResponse.actionsJson, System.currentTimeMillis());
                // Inserts the storage row first, then its root folder.
                getContentResolver().insert(ExternalStorageEntity.CONTENT_URI, externalStorageEntity.toContentValues());
                getContentResolver().insert(FolderEntity.CONTENT_URI, rootFolder.toContentValues());

                Bundle responseBundle = new Bundle();
                responseBundle.putSerializable("com.evrinex.sdk.controller.service.account.ExternalLoginService.INTENT_SUCCESSFUL_LOGIN_FOLDER_ENTITY", rootFolder);
                serviceResult = new ServiceResult(responseBundle);
            } else
                if (externalLoginResponse != null && externalLoginResponse.error != null) {
                    serviceResult = new ServiceResult(externalLoginResponse.error.code,
                            externalLoginResponse.error.description
                    );
                }
        }
        if (serviceResult == null) {
            serviceResult = ServiceResult.failure();
        }

        return serviceResult;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userSession = UserSession.getInstance();
        apiClient = userSession.accountController;
    }

}
