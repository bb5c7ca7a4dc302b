/*
 * Runs account operations as a background service. Static factory methods pack a login,
 * registration or logout request into an Intent whose action names the operation, and doWork later
 * reads the same extra keys back and dispatches on that action. A successful login or registration
 * stores the server's account info in the shared UserSession and registers the user with the
 * Android AccountManager, using an RSA-encrypted password and a prefixed token. It then fetches
 * the analytics id, loads hubs and, when the user has none, creates a first hub and optionally a
 * first project. Switching to a different user, logging out or failing to load hubs clears local
 * state through clearLocalData, and the session and network client fields must be set in onCreate
 * before doWork runs.
 */
package com.evrinex.sdk.controller.service.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.evrinex.sdk.controller.crypto.RsaEncryptor;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.controller.service.form.LoginForm;
import com.evrinex.sdk.controller.service.form.RegistrationForm;
import com.evrinex.sdk.controller.service.users.HubListMode;
import com.evrinex.sdk.controller.service.users.HubService;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.requests.ActiveDirectoryLoginRequest;
import com.evrinex.sdk.model.requests.CreateProjectRequest;
import com.evrinex.sdk.model.requests.RegisterRequest;
import com.evrinex.sdk.model.responses.AccountInfo;
import com.evrinex.sdk.model.responses.AnalyticsResponse;
import com.evrinex.sdk.model.responses.LoginUrlResponse;
import com.evrinex.sdk.model.responses.SingleHubResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountService extends BaseService {

    /**
     * Shared singleton session, assigned in onCreate; it holds the current account info, hub and
     * analytics id that the operations read or replace.
     */
    private UserSession session;
    /**
     * The session's accountController network client, also assigned in onCreate.
     */
    private A360NetworkClient apiClient;

    public AccountService() {
        super("AccountService");
    }

    /**
     * Logout needs no extras; doWork calls the server's logout action and then drops the local
     * database.
     */
    public static Intent createLogoutIntent(Context context) {
        String action = getAction(context, SdkActions.Action_AccountService_logout, AccountService.class);
        return new Intent(action);
    }

    /**
     * Throws IllegalArgumentException when the form is not filled. It sets the adding-new-account
     * flag to false, so after a successful login doWork only renews the stored password of the
     * AccountManager entry. No process-hubs flag is set, so doWork reads it as false and loadHubs
     * installs a placeholder hub instead of fetching hubs.
     */
    public static Intent createLoginIntent(Context context, LoginForm loginForm) {
        if (!loginForm.isFilled())
            throw new IllegalArgumentException("Input validation failed");

        Intent intent = buildLoginIntent(context, loginForm);
        intent.putExtra("ARG_IS_ADDING_NEW_ACCOUNT", false);
        return intent;
    }

    /**
     * Validates like createLoginIntent, but lets the caller choose whether to add a new
     * AccountManager entry, always requests hub fetching, and overrides the fusion flag that
     * buildLoginIntent sets to true. The first-project flag only matters if the user turns out to
     * have no hubs.
     */
    public static Intent createLoginIntentWithOptions(Context context, LoginForm loginForm,
                                                      boolean needAddNewAccount, boolean isFusionApp, boolean shouldCreateFirstProject) {
        if (!loginForm.isFilled())
            throw new IllegalArgumentException("Input validation failed");

        Intent intent = buildLoginIntent(context, loginForm);
        intent.putExtra("ARG_IS_ADDING_NEW_ACCOUNT", needAddNewAccount);
        intent.putExtra("com.evrinex.sdk.controller.service.account.AccountService.INTENT_TO_PROCESS_HUBS_LIST", true);
        intent.putExtra("IS_FUSION_APP", isFusionApp);
        intent.putExtra("INTENT_SHOULD_CREATE_FIRST_PROJECT", shouldCreateFirstProject);
        return intent;
    }

    /**
     * Shared part of both login intents: the action plus credentials, with the fusion flag
     * defaulting to true for callers that do not override it.
     */
    private static Intent buildLoginIntent(Context context, LoginForm loginForm) {
        String action = getAction(context, SdkActions.Action_AccountService_login, AccountService.class);
        Intent intent = new Intent(action);
        intent.putExtra("com.evrinex.sdk.controller.service.account.AccountService.INTENT_LOGIN_USERNAME", loginForm.getEmail());
        intent.putExtra("com.evrinex.sdk.controller.service.account.AccountService.INTENT_LOGIN_PASSWORD", loginForm.getPassword());
        intent.putExtra("IS_FUSION_APP", true);
        return intent;
    }

    /**
     * Throws IllegalArgumentException when the form is not filled. Besides the form values it
     * always asks doWork to add the account to AccountManager and to fetch hubs. The user-name
     * extra comes from the form's login email and becomes the registration user name, while the
     * plain email names the AccountManager entry.
     */
    public static Intent createRegisterIntent(Context context, RegistrationForm registrationForm,
                                              boolean shouldCreateFirstProject, boolean isDriveApp) {
        if (!registrationForm.isFilled())
            throw new IllegalArgumentException("Input validation failed");

        String action = getAction(context, SdkActions.Action_AccountService_register, AccountService.class);
        Intent intent = new Intent(action);
        intent.putExtra("com.evrinex.sdk.controller.service.account.AccountService.INTENT_REGISTER_FIRST_NAME", registrationForm.firstName);
        intent.putExtra("com.evrinex.sdk.controller.service.account.AccountService.INTENT_REGISTER_LAST_NAME", registrationForm.lastName);
        intent.putExtra("com.evrinex.sdk.controller.service.account.AccountService.INTENT_REGISTER_EMAIL", registrationForm.getEmail());
        intent.putExtra("com.evrinex.sdk.controller.service.account.AccountService.INTENT_REGISTER_PASSWORD", registrationForm.getPassword());
        intent.putExtra("com.evrinex.sdk.controller.service.account.AccountService.INTENT_REGISTER_USER_NAME", registrationForm.getLoginEmail());
        intent.putExtra("INTENT_SHOULD_CREATE_FIRST_PROJECT", shouldCreateFirstProject);
        intent.putExtra("INTENT_IS_DRIVE_APP", isDriveApp);
        intent.putExtra("com.evrinex.sdk.controller.service.account.AccountService.INTENT_USING_ACCOUNT_MANAGER", true);
        intent.putExtra("com.evrinex.sdk.controller.service.account.AccountService.INTENT_TO_PROCESS_HUBS_LIST", true);
        return intent;
    }

    /**
     * Dispatches on the intent action; each branch leaves its outcome in serviceResult or returns
     * early. The fusion flag defaults to true when absent, as with register intents, which never
     * set it.
     */
    @Override
    protected ServiceResult doWork(String action, Bundle args) {
        ServiceResult serviceResult = null;
        boolean isDefaultHubsListProcessingNeeded;
        Boolean isFusion = args.getBoolean("IS_FUSION_APP", true);

        if (actionEqual(SdkActions.Action_AccountService_login, action)) {
            String email = args.getString("com.evrinex.sdk.controller.service.account.AccountService.INTENT_LOGIN_USERNAME");
            String password = args.getString("com.evrinex.sdk.controller.service.account.AccountService.INTENT_LOGIN_PASSWORD");

            // Network login with the plain password; a null or unsuccessful response goes to the
            // error branch below.
            AccountInfo accountInfo = apiClient.login(email, password);

            if (accountInfo != null && accountInfo.isSuccess()) {

                // Runs before onLoginSuccess and setAccountInfo, so any clearing and session
                // logout it triggers happens before the new account is recorded, not after.
                refreshAccountSession(accountInfo);

                session.onLoginSuccess(accountInfo);

                // Both login intent factories put this key, so their intents take this branch;
                // only an intent without the key gets the raw login response bundled instead.
                if (args.containsKey("ARG_IS_ADDING_NEW_ACCOUNT")) {
                    // AccountManager only receives the RSA-encrypted password.
                    final String encryptedPassword = RsaEncryptor.encrypt(password);
                    final boolean shouldAddAccount = args.getBoolean("ARG_IS_ADDING_NEW_ACCOUNT", false);
                    if (shouldAddAccount) { // Usual login
                        AccountHelper.addAccount(getApplicationContext(), session, accountInfo.userInfo.email, encryptedPassword);
                    } else { // Renew password only
                        Account account = AccountHelper.createAccount(session, accountInfo.userInfo.email);
                        AccountManager.get(getApplicationContext()).setPassword(account, encryptedPassword);
                    }
                    // In both cases the prefixed user token is stored as the account's auth token.
                    AccountHelper.setAuthToken(getApplicationContext(), session, accountInfo.userInfo.email, accountInfo.getUserTokenWithPrefix());
                    serviceResult = ServiceResult.success();

                } else {
                    Bundle responseBundle = new Bundle();
                    responseBundle.putSerializable("com.evrinex.sdk.controller.service.account.AccountService.RESPONSE_LOGIN", accountInfo);
                    serviceResult = new ServiceResult(responseBundle);

                }

                session.setAccountInfo(accountInfo);
                fetchAnalyticsId(apiClient, this);
                // A missing flag reads as false, which makes loadHubs install a placeholder hub
                // instead of fetching.
                isDefaultHubsListProcessingNeeded = args.getBoolean("com.evrinex.sdk.controller.service.account.AccountService.INTENT_TO_PROCESS_HUBS_LIST");
                serviceResult = loadHubs(isDefaultHubsListProcessingNeeded, isFusion);

                if (serviceResult != null && serviceResult.isSuccess()) {
                    boolean isFirstProjectCreationNeeded = args.getBoolean("INTENT_SHOULD_CREATE_FIRST_PROJECT");
                    // ensureFirstHub only acts when loadHubs reported the empty-hubs key;
                    // otherwise it hands the hub result back unchanged.
                    ServiceResult firstHubServiceResult = ensureFirstHub(serviceResult, isFirstProjectCreationNeeded, accountInfo.userInfo.firstName, true);
                    // True only when a first hub was just created for a user with no hubs.
                    // Example: hubs exist, so this is false and the unchanged hub result is
                    // returned; no hubs and creation fails, so false and the failure result is
                    // returned; no hubs and creation succeeds, so it falls through and the hub
                    // list result is returned with the hub-created flag set.
                    boolean emptyHubsList = (firstHubServiceResult != null && firstHubServiceResult.isSuccess() && serviceResult.getBundle().getBoolean("HubServiceBUNDLE_EXTRA_EMPTY_HUBS_LIST", false));

                    if (!emptyHubsList)
                        return firstHubServiceResult;

                    serviceResult.getBundle().putBoolean("com.evrinex.sdk.controller.service.account.AccountService.RESPONSE_IS_HUB_CREATED", true);
                }
            } else {
                // Server-reported errors keep their code and user-facing message; a null response
                // becomes a generic failure.
                if (accountInfo != null && accountInfo.error != null) {
                    serviceResult = new ServiceResult(accountInfo.error.code, accountInfo.getErrorToUser());
                } else
                    serviceResult = ServiceResult.failure();
            }

        } else if (actionEqual(SdkActions.Action_AccountService_activeDirectoryLogin, action)) {

            // Token from an Active Directory sign-in, posted to the server's login action.
            String tokenAD = args.getString("com.evrinex.sdk.controller.service.account.AccountService.INTENT_LOGIN_TOKEN");
            boolean isDriveApp = args.getBoolean("INTENT_IS_DRIVE_APP");

            // The login action comes from the account info already in the session, so an earlier
            // response must have supplied it.
            NovaActions.NovaSingleAction loginAction = session.getAccountInfo().getAction(NovaActions.NovaActionsEnum.login);
            AccountInfo response = apiClient.requestActionWithObject(loginAction, AccountInfo.class,
                    new ActiveDirectoryLoginRequest(tokenAD), apiClient.createSignedHeaders("POST"));

            if (response != null && response.isSuccess()) {

                refreshAccountSession(response);

                session.onLoginSuccess(response);

                Bundle responseBundle = new Bundle();
                responseBundle.putSerializable("com.evrinex.sdk.controller.service.account.AccountService.RESPONSE_LOGIN", response);
                serviceResult = new ServiceResult(responseBundle);
                session.setAccountInfo(response);
                fetchAnalyticsId(apiClient, this);
                // An existing AccountManager entry for this email is left as is; a missing one is
                // created without a password and only then gets the token.
                if (!AccountHelper.hasAccountNamed(getApplicationContext(), session, response.userInfo.email)) {
                    AccountHelper.addAccount(getApplicationContext(), session, response.userInfo.email, null);
                    AccountHelper.setAuthToken(getApplicationContext(), session, response.userInfo.email, response.getUserTokenWithPrefix());
                }

                // Fetches only the default hub, then updates the drive preference.
                serviceResult = HubService.fetchHubs(apiClient, getContentResolver(), session, HubListMode.FETCH_DEFAULT_HUB, isFusion);
                apiClient.refreshDrivePreference(isDriveApp);

            } else {
                serviceResult = new ServiceResult(response);
            }
        } else if (actionEqual(SdkActions.Action_AccountService_register, action)) {
            String firstName = args.getString("com.evrinex.sdk.controller.service.account.AccountService.INTENT_REGISTER_FIRST_NAME");
            String lastName = args.getString("com.evrinex.sdk.controller.service.account.AccountService.INTENT_REGISTER_LAST_NAME");
            String email = args.getString("com.evrinex.sdk.controller.service.account.AccountService.INTENT_REGISTER_EMAIL");
            String password = args.getString("com.evrinex.sdk.controller.service.account.AccountService.INTENT_REGISTER_PASSWORD");
            String userName = args.getString("com.evrinex.sdk.controller.service.account.AccountService.INTENT_REGISTER_USER_NAME");
            boolean isDriveApp = args.getBoolean("INTENT_IS_DRIVE_APP");
            boolean shouldCreateFirstProject = args.getBoolean("INTENT_SHOULD_CREATE_FIRST_PROJECT");

            // The register request carries the RSA-encrypted password, not the plain one.
            String encryptedRegisterPassword = RsaEncryptor.encrypt(password);
            RegisterRequest registerRequest = new RegisterRequest(userName, encryptedRegisterPassword, firstName, lastName, email);
            AccountInfo response = (AccountInfo) apiClient.postResource(SdkActions.api_register, registerRequest, AccountInfo.class,
                    apiClient.createSignedHeaders("POST"));
            apiClient.sdk.onLoginSuccess(response);

            if (response != null && response.isSuccess()) {
                // Always true for intents built by createRegisterIntent.
                final boolean isAddAccount =
                        (args.getBoolean("com.evrinex.sdk.controller.service.account.AccountService.INTENT_USING_ACCOUNT_MANAGER"));
                if (isAddAccount) {
                    String encryptedPassword = RsaEncryptor.encrypt(password);
                    AccountHelper.addAccount(getApplicationContext(), session, email, encryptedPassword);
                    AccountHelper.setAuthToken(getApplicationContext(), session, email, response.getUserTokenWithPrefix());
                }
                session.setAccountInfo(response);
                fetchAnalyticsId(apiClient, this);

                isDefaultHubsListProcessingNeeded = args.getBoolean("com.evrinex.sdk.controller.service.account.AccountService.INTENT_TO_PROCESS_HUBS_LIST", false);
                // Tells listeners hub loading has started; the first-project step is broadcast
                // later from ensureFirstHub.
                broadcastLoginStep(LoginStep.GetHubs);
                serviceResult = loadHubs(isDefaultHubsListProcessingNeeded, isFusion);

                if (serviceResult.isSuccess()) {
                    // isLogin is false here, so analytics for an auto-created project records the
                    // sign-up source.
                    serviceResult = ensureFirstHub(serviceResult, shouldCreateFirstProject, firstName, false);
                    apiClient.refreshDrivePreference(isDriveApp);
                    // A failed first-hub creation is returned directly, along with the flag
                    // ensureFirstHub sets.
                    if (serviceResult == null || !serviceResult.isSuccess()) {
                        return serviceResult;
                    }
                    // Success carries the account-added flag and the registration response.
                    Bundle responseBundle = new Bundle();
                    responseBundle.putBoolean("com.evrinex.sdk.controller.service.account.AccountService.RESPONSE_IS_ACCOUNT_ADDED_SUCCESSFULLY", true);
                    responseBundle.putSerializable("com.evrinex.sdk.controller.service.account.AccountService.RESPONSE_LOGIN", response);
                    serviceResult = new ServiceResult(responseBundle);
                }
            } else {
                serviceResult = new ServiceResult(response);
            }

        } else if (actionEqual(SdkActions.Action_AccountService_logout, action)) {
            // The server response is not checked; logout success depends only on clearing local
            // data.
            apiClient.requestAction(apiClient.sdk.getAccountInfo().getAction(NovaActions.NovaActionsEnum.logout),
                    BaseResponse.class, apiClient.createAuthBundle());
            if (clearLocalData(true)) {
                serviceResult = ServiceResult.success();
            } else {
                serviceResult = ServiceResult.failure();
            }

        } else if (actionEqual(SdkActions.Action_AccountService_getAnalyticsId, action)) {

            fetchAnalyticsId(apiClient, this);

        } else if (actionEqual(SdkActions.Action_AccountService_getLoginUrl, action)) {

            // Asks the server for a login URL with an empty body and signed headers; both the URL
            // and the request token go back to the caller.
            LoginUrlResponse loginUrlResponse = (LoginUrlResponse) apiClient.postPath(apiClient.context.getString(SdkActions.api_login_url),
                    new Bundle(), LoginUrlResponse.class, apiClient.createSignedHeaders("POST"));
            if (loginUrlResponse != null && loginUrlResponse.isSuccess()) {
                Bundle responseBundle = new Bundle();
                responseBundle.putString("com.evrinex.sdk.controller.service.account.AccountService.RESPONSE_LOGIN_URL", loginUrlResponse.url);
                responseBundle.putString("com.evrinex.sdk.controller.service.account.AccountService.RESPONSE_LOGIN_REQUEST_TOKEN", loginUrlResponse.requestToken);
                serviceResult = new ServiceResult(responseBundle);
            }
        } else if (actionEqual(SdkActions.Action_AccountService_refresh, action)) {
            // The refresh response is passed through as the result, successful or not.
            BaseResponse response = apiClient.refreshToken();
            serviceResult = new ServiceResult(response);
        }

        // Branches that set no result, such as unknown actions or a failed login-URL request,
        // report a generic failure.
        if (serviceResult == null) {
            serviceResult = ServiceResult.failure();
        }

        return serviceResult;
    }

    /**
     * Creates the first hub whenever the previous hub result carries the empty-hubs key, whatever
     * its value; the create-hub action is parsed from the raw actions string in the same bundle.
     * On success it may create a first project named from a format string and the user's first
     * name, with secret community type, and log an analytics event tagged automatic with source
     * login or sign-up. On failure it removes all accounts and returns the FailedToCreateFirstHub
     * error with a flag that marks this case.
     */
    private ServiceResult ensureFirstHub(ServiceResult previousServiceResult,
                                         boolean shouldCreateFirstProject, String createdByUserName, boolean isLogin) {
        ServiceResult result = previousServiceResult;
        if (result.getBundle().containsKey("HubServiceBUNDLE_EXTRA_EMPTY_HUBS_LIST")) {
            String hubActionsRaw = result.getBundle().getString("HubServiceBUNDLE_EXTRA_HUBS_ACTIONS");
            NovaActions novaActions = new NovaActions(hubActionsRaw);
            NovaActions.NovaSingleAction createHubAction = novaActions.getActionByActionName(NovaActions.NovaActionsEnum.createHub);
            SingleHubResponse hubResponse = HubService.fetchSingleHub(apiClient, getContentResolver(), session, createHubAction);
            if (hubResponse != null && hubResponse.isSuccess()) {
                if (shouldCreateFirstProject) {
                    broadcastLoginStep(LoginStep.CreateFirstProject);
                    NovaActions.NovaSingleAction hubAction = hubResponse.hubEntity.getAction(NovaActions.NovaActionsEnum.createProject);
                    BaseResponse projectResponse = apiClient.requestActionWithObject(hubAction, BaseResponse.class,
                            new CreateProjectRequest(
                                    String.format(getString(SdkActions.create_first_project_name), createdByUserName), ProjectEntity.CommunityType.Secret.getCode()),
                            apiClient.createAuthBundle());
                    if (projectResponse != null) {
                        projectResponse.isSuccess();
                    }
                    final Map<String, String> trackingParams =
                            new ArrayMap<>();
                    trackingParams.put(getString(SdkActions.analytics_key_type),
                            getString(SdkActions.analytics_value_type_auto));
                    trackingParams.put(getString(SdkActions.analytics_key_source),
                            getString(isLogin ? SdkActions.analytics_value_source_login : SdkActions.analytics_value_source_sign_up));
                    Analytics.logEvent(AccountService.this, TrackingMode.MODE_ONE,
                            SdkActions.analytics_event_name_create_new_project, trackingParams);
                }
                result = new ServiceResult(hubResponse);
            } else {
                // Drops the AccountManager entries before reporting the failure.
                AccountHelper.removeAllAccounts(AccountService.this, session);
                result = new ServiceResult(ErrorEnum.FailedToCreateFirstHub.getErrorCode(), "Failed to create first hub");
                result.getBundle().putBoolean("HubServiceBUNDLE_EXTRA_ACCOUNT_CREATION_FAILED_ON_CREATE_FIRST_HUB", true);
            }
        }
        return result;
    }

    /**
     * Fills the fields before the service handles any intent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        session = UserSession.getInstance();
        apiClient = session.accountController;
    }

    /**
     * With fetching requested it loads the default hubs: on failure clearLocalData(false) logs the
     * session out without touching the database, and on success the default hub is loaded into the
     * session. Without fetching it stores a placeholder hub with a fixed id and reports success.
     */
    private ServiceResult loadHubs(boolean isHubsListFetchNeeded, boolean isFusion) {
        final ServiceResult businessHubsResult;
        if (isHubsListFetchNeeded) {
            businessHubsResult = HubService.fetchDefaultHubs(apiClient, getContentResolver(), session, isFusion);
            final boolean fetchHubsSuccess = businessHubsResult.isSuccess();
            if (!fetchHubsSuccess) {
                clearLocalData(false);
            } else {
                session.loadDefaultHub();
            }
        } else {
            final HubEntity dummyHubEntity = new HubEntity();
            dummyHubEntity.id = "DUMMY_HUB_ID";
            session.setHub(dummyHubEntity);

            businessHubsResult = ServiceResult.success();
        }
        return businessHubsResult;
    }

    /**
     * Does nothing when the session already has an analytics id, so the server is only asked while
     * no id is stored. A fetched id is saved encrypted in preferences, kept in memory and set as
     * the analytics screen name. The employee user property is decided by the email suffix alone,
     * and is only set on calls where no id was present beforehand.
     */
    private static void fetchAnalyticsId(A360NetworkClient apiClient, Context context) {
        UserSession userSession = UserSession.getInstance();
        if (TextUtils.isEmpty(userSession.getAnalyticsId())) {
            NovaActions.NovaSingleAction action = apiClient.sdk.getAccountInfo().getAction(NovaActions.NovaActionsEnum.getAnalyticsId);
            final AnalyticsResponse response = apiClient.requestAction(action, AnalyticsResponse.class, apiClient.createAuthBundle());
            if (response != null && response.isSuccess()) {
                String analyticsId = response.analyticsId;
                userSession.preferences.putEncryptedString(userSession.context,
                        SdkActions.pref_analytics_id, analyticsId);
                userSession.analyticsId = analyticsId;
                Analytics.setScreenName(context, response.analyticsId);
            }
            if (userSession.getAccountInfo() != null && !TextUtils.isEmpty(userSession.getAccountInfo().userInfo.email) && userSession.getAccountInfo().userInfo.email.endsWith("@vendor.example")) {
                Analytics.setUserProperty(context, context.getString(SdkActions.analytics_key_user_property_employee), context.getString(SdkActions.analytics_value_yes));
            }
        }
    }

    /**
     * Sends the step's numeric code as a local broadcast within this process.
     */
    private void broadcastLoginStep(LoginStep loginStep) {
        Intent intent = new Intent("com.evrinex.sdk.controller.service.account.AccountService.BROADCAST_REGISTRATION_SUCCESSFUL");
        intent.putExtra("INTENT_EXTRA_LOGIN_PROGRESS_STEP", loginStep.code);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Clears local data when a different user logs in
    private void refreshAccountSession(AccountInfo newAccountInfo) {
        // Clears on the first login, when no account is stored, and when the email differs; the
        // same user logging in again keeps local data.
        if (session.getAccountInfo() == null || !newAccountInfo.userInfo.email.equals(session.getAccountInfo().userInfo.email)) {
            clearLocalData(true);
        }
    }

    /**
     * Clears the analytics screen name and, when isDropDatabase is true, deletes every table known
     * to the content provider in one batch, succeeding when each operation yields a result.
     * Example: 5 contracts give 5 delete operations, and success needs 5 results. A batch
     * exception returns false at once and skips session.logout; every other path ends by logging
     * the session out.
     */
    private boolean clearLocalData(boolean isDropDatabase) {
        boolean isSuccess = true;

        try {
            Analytics.setScreenName(AccountService.this, null);
            if (isDropDatabase) {
                UserSession userSession = this.session;
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                ArrayList<Uri> uris = new ArrayList<Uri>();
                List<BaseEntity> entities = MainContentProvider.buildDbHelper(userSession.context).getContracts();
                for (BaseEntity entity : entities) {
                    uris.add(entity.contentUri());
                }
                UserSession.addDeleteOperations(operations, uris);
                ContentProviderResult[] results = userSession.context.getContentResolver().applyBatch(MainContentProvider.authority, operations);
                isSuccess = results.length == operations.size();
            }

        } catch (RemoteException | OperationApplicationException e) {
            isSuccess = false;
            e.printStackTrace();
            return isSuccess;
        }

        session.logout();
        return isSuccess;
    }
}
