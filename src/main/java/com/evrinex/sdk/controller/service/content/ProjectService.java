/*
 * Sends an invitation, by email, for one person to join a project through the network API.
 * createInviteIntent checks its inputs and packs the email and the invite action into an intent
 * built from BaseService.getAction. doWork reads both back, sends an InviteToProjectRequest
 * through the account network client and wraps the response in a ServiceResult. onCreate must run
 * before doWork, because it fills the client from the UserSession singleton.
 */
package com.evrinex.sdk.controller.service.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.evrinex.sdk.model.requests.InviteToProjectRequest;
import com.evrinex.sdk.model.responses.InviteToProjectResponse;

import java.util.ArrayList;

public class ProjectService extends BaseService {
    private UserSession sdk;
    private A360NetworkClient controller;

    public ProjectService() {
        super("ProjectService");
    }

    /**
     * Matched in doWork and also used by createInviteIntent to build the intent's action string.
     */
    private static final int ACTION_INVITE = SdkActions.Action_ProjectService_invite;

    /**
     * Bundle key under which doWork stores the response's result for whoever reads the
     * ServiceResult.
     */
    private static final String ARGS_INVITE_TO_PROJECT_RESULT = "ARGS_INVITE_TO_PROJECT_RESULT";
    // Intent extra parameters
    private static final String PROJECT_INVITEE_EMAIL = "INTENT_PROJECT_INVITEE_EMAIL";
    /**
     * An extra key for the serialized NovaSingleAction, not the intent's action string.
     */
    private static final String INVITE_ACTION = "com.evrinex.sdk.controller.service.content.ProjectServiceINTENT_ACTION";

    /**
     * Throws IllegalArgumentException when email is null or empty or actionInvite is null, so an
     * intent built here always carries both extras that doWork reads.
     */
    public static Intent createInviteIntent(Context context, final NovaSingleAction actionInvite, final String email) {
        if (TextUtils.isEmpty(email) || (actionInvite == null)) {
            throw new IllegalArgumentException("email or project id cannot be empty");
        }

        String serviceAction = BaseService.getAction(context, ACTION_INVITE, ProjectService.class);
        Intent intent = new Intent(serviceAction);
        intent.putExtra(PROJECT_INVITEE_EMAIL, email);
        intent.putExtra(INVITE_ACTION , actionInvite);
        return intent;
    }

    @Override
    protected ServiceResult doWork(String action, Bundle extras) {
        ServiceResult result = null;
        //Invite Action
        if (actionEqual(ACTION_INVITE, action)) {
            // These keys must match the ones written in createInviteIntent.
            final NovaSingleAction actionInvite = (NovaSingleAction)extras.getSerializable(INVITE_ACTION);
            final String email = extras.getString(PROJECT_INVITEE_EMAIL);
            HttpRequests.suppressConnectionStatus();
            ArrayList<InviteToProjectRequest.Invite> invites = new ArrayList<>();
            // The request always holds exactly one invite, for the email from the intent.
            invites.add(new InviteToProjectRequest.Invite(email, 0));
            InviteToProjectResponse response = controller.requestActionWithObject(actionInvite,
                    InviteToProjectResponse.class,
                    new InviteToProjectRequest(invites),
                    controller.createAuthBundle());
            result = new ServiceResult(response);
            result.getBundle().putSerializable(ARGS_INVITE_TO_PROJECT_RESULT, response.getResult());
        }

        // default if we haven't set a result object already
        return result == null ? ServiceResult.failure() : result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // doWork uses this client, so it fails if onCreate has not run first.
        sdk = UserSession.getInstance();
        controller = sdk.accountController;
    }
}
