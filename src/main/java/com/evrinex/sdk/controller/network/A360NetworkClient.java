/*
 * Sends authenticated A360 API requests through BaseNetworkClient and recovers from expired user
 * tokens. Before a request, shouldBlock swaps an outdated user-token Authorization header for the
 * session's current one, and it calls refreshToken when the stored expiry time has passed. After a
 * response, processResponse detects token-expired error codes and retries with the current token,
 * refreshes and then retries, or re-logs in with the stored account password, sending a
 * force-login broadcast if that fails. The flags mAttemptedAutoLogin and mRefreshSucceeded carry
 * state between responses so that a retried response is not treated as expired again. Public
 * methods build header bundles and run action-based requests for links, activities, drive
 * preference, file info, manifests and uploads.
 */
package com.evrinex.sdk.controller.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.network.BaseNetworkClient;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.model.interfaces.BaseResponseInterface;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.sdk.controller.crypto.RsaEncryptor;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.requests.EditPublicLinkRequest;
import com.evrinex.sdk.model.requests.LoginRequest;
import com.evrinex.sdk.model.requests.NewNitrogenAndBuzzsawFileRequest;
import com.evrinex.sdk.model.requests.UploadFileRequest;
import com.evrinex.sdk.model.responses.AccountInfo;
import com.evrinex.sdk.model.responses.ActivitiesResponse;
import com.evrinex.sdk.model.responses.DrivePreferenceResponse;
import com.evrinex.sdk.model.responses.FileInfoResponse;
import com.evrinex.sdk.model.responses.ManifestResponse;
import com.evrinex.sdk.model.responses.PublicLinkResponse;
import com.evrinex.sdk.model.responses.RefreshTokenResponse;
import com.evrinex.sdk.model.responses.RefreshUrlResponse;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Map;

public final class A360NetworkClient extends BaseNetworkClient
{
	private static final String TAG = "A360NetworkClient";

	/**
	 * Set when reLoginAndRetry starts an automatic login; processResponse clears it, together with
	 * mRefreshSucceeded, on the next response that is neither the refresh nor the login request.
	 */
	private boolean mAttemptedAutoLogin = false;
	/**
	 * Set after handleTokenExpired refreshes successfully, so the response to the retried request
	 * only resets both flags instead of starting another expiry process.
	 */
	private boolean mRefreshSucceeded = false;
	private final int mInvalidValue;

	/**
	 * Shared UserSession singleton; its account info supplies tokens, expiry times and the refresh
	 * and logout actions, and its delegate supplies the host, consumer key and secret, and the
	 * feature flags.
	 */
	public final UserSession sdk;
	
//region Constructor
	public A360NetworkClient(final Context applicationContext)
	{
		super(applicationContext, TAG);
		mInvalidValue = -1;
		sdk = UserSession.getInstance();
		// Relative resource paths, such as the login path used in processResponse, are resolved
		// against the session delegate's API host.
		baseUrl = sdk.delegate.apiHostUrl;
	}
//endregion

//region Request Interceptors

	@Override
	protected synchronized boolean shouldBlock(final Uri uri, final Bundle headers)
	{
		// Returned as the result, so it stays true unless the bundle carries an Authorization
		// value or the AUTH_NOT_NEEDED marker.
		boolean needToLogin = true;
		if (headers != null)
		{
			String userToken = headers.getString("Authorization");
			// Bundle.getBoolean yields false when the key is absent, so only bundles built by
			// createNoAuthBundle skip the token requirement.
			final boolean isAuthNotNeeded = headers.getBoolean("AUTH_NOT_NEEDED");
			if (userToken != null || isAuthNotNeeded)
			{
				needToLogin = false;
			}
		}
		if (headers != null && headers.containsKey("AUTH_NOT_NEEDED"))
		{
			// The marker is only a flag for this check, so it is removed from the bundle once it
			// has been read.
			headers.remove("AUTH_NOT_NEEDED");
		}

		boolean isRefreshUri = false;
		if (sdk.getAccountInfo() != null)
        {
            final NovaSingleAction refreshAction = sdk.getAccountInfo().getRefreshAction();
			// The refresh action is compared against the full request URL string.
			if (refreshAction != null && (refreshAction.equals(uri.toString())))
            {
                isRefreshUri = true;
            }
        }
		// A login request is recognised when the login resource path appears anywhere in the URL.
		final boolean isLoginUri = uri.toString().contains(context.getString(SdkActions.api_login));

		if (headers != null && headers.containsKey("Authorization"))
		{
			// Only Authorization values starting with the user-token prefix are rewritten; other
			// schemes, such as the AppToken signature from createSignedHeaders, are left as they
			// are.
			if (isUserTokenHeader(headers))
			{
				setUserTokenHeader(headers);
			}
			// Check if token has expired
			if (!isRefreshUri && !isLoginUri)
			{
				boolean tokenExpired = false;
				if (sdk != null)
				{
					AccountInfo currentUser = sdk.getAccountInfo();
					
					if (currentUser != null && currentUser.userTokenExpireDateMillis != null)
					{
						// Plain millisecond comparison with the device clock; a missing expiry
						// date counts as not expired.
						tokenExpired = currentUser.userTokenExpireDateMillis < System.currentTimeMillis();
					}
				}

				if (tokenExpired)
				{
					// On success refreshToken stores the new token in the session, which is why
					// the header is rewritten from the session afterwards.
					refreshToken();

					if (isUserTokenHeader(headers))
					{
						// In case where refresh token was successful the refresh response
						// contains the token for the header and will be set in the method
						Log.wtf(TAG, "interceptRequest - Set user token after refresh");
						setUserTokenHeader(headers);
					}
				}
			}
		}
		return needToLogin;
	}

	/**
	 * True only when an Authorization value exists and, with both sides lower-cased, starts with
	 * AccountInfo.USER_TOKEN_PREFIX.
	 */
	private static boolean isUserTokenHeader(final Bundle headers)
	{
		boolean isUserTokenHeader = false;
		if (headers != null && headers.containsKey("Authorization"))
		{
			final String headerAuth = headers.getString("Authorization");

			if (headerAuth != null)
			{
				if (headerAuth.toLowerCase().startsWith(AccountInfo.USER_TOKEN_PREFIX.toLowerCase()))
				{
					isUserTokenHeader = true;
				}
			}
		}
		return isUserTokenHeader;
	}

	/**
	 * Overwrites Authorization with the session's prefixed user token, and logs when a non-empty
	 * session token differs from the old header value; does nothing when the bundle or the account
	 * info is null.
	 */
	private void setUserTokenHeader(final Bundle headers)
	{
		if (headers != null && sdk.getAccountInfo() != null)
		{
			final String newUserTokenHeader = sdk.getAccountInfo().getUserTokenWithPrefix();			
			final String oldUserTokenHeader = headers.getString("Authorization");			
			
			if (oldUserTokenHeader != null)
			{
				if (!sdk.getAccountInfo().isUserTokenEmpty())
				{
					if (!oldUserTokenHeader.equals(newUserTokenHeader))
					{
						Log.wtf(TAG, "interceptRequest - setUserTokenHeader : user token replaced");
					}
				}
			}
			headers.putString("Authorization", newUserTokenHeader);
		}
	}
//endregion

//region Response Processing
	@Override
	protected synchronized BaseResponseInterface processResponse(final Response response,
			BaseResponseInterface baseResponse,
			final Class classOfT,
			final Object payload)
	{
		final Request request = response.request();
		final String url = request.urlString();
		final Uri uri = Uri.parse(url);
		boolean isRefreshUri = false;
		boolean isLogoutUri = false;

		if (sdk.getAccountInfo() != null)
		{
		    final NovaSingleAction refreshAction = sdk.getAccountInfo().getRefreshAction();
            final NovaSingleAction logoutAction = sdk.getAccountInfo().getAction(NovaActionsEnum.logout);
            if(refreshAction != null && (refreshAction.equals(url)))
            {
                isRefreshUri = true;
            }
            if(logoutAction != null && (logoutAction.equals(url)))
            {
                isLogoutUri = true;
            }
		}

        // The login response is matched by parsing baseUrl plus the login path and comparing the
        // two Uri objects.
        final Uri loginUri = Uri.parse(baseUrl + context.getString(SdkActions.api_login));
			// check if the request is the refresh request, re-login request or  if we refresh succeessfully (no need to re-login)
		if (!isRefreshUri && !uri.equals(loginUri) && mAttemptedAutoLogin || mRefreshSucceeded)
		{
			Log.wtf(TAG, "InterceptResponse. reset mAttemptedAutoLogin = FALSE : " + url);
			mAttemptedAutoLogin = false;
			mRefreshSucceeded = false;
		}
		else if (isTokenExpired(baseResponse) && !isLogoutUri)
		{
			Log.wtf(TAG, "InterceptResponse start token expired process " + url);
			// A mismatch means the session already holds a different token than the one sent, so
			// the request is just resent with the current token.
			if (!sdk.getAccountInfo().getUserTokenWithPrefix().equals(request.header("Authorization")))
			{
				// User current token in sdk and not one in request, retry and return
				Log.wtf(TAG, "InterceptResponse - used a different user token than the one that is currently set : " + url);
				return retryWithCurrentToken(request, payload, classOfT);
			}
			else if (isRefreshUri)
			{
				return reLoginAndRetry(request, payload, classOfT);
			}
			
			// Ordinary case: try a refresh, then retry or re-login depending on its outcome.
			baseResponse = handleTokenExpired(request, payload, classOfT);
		}

		return baseResponse;
	}

	/**
	 * Returns the login response when the failed request was the refresh URL, a retried response
	 * for any other request after a successful login, or null after sending the force-login
	 * broadcast when auto-login is disabled or the login fails.
	 */
	private BaseResponseInterface reLoginAndRetry(final Request request, final Object payload, final Class classOfT)
	{
		final String url = request.urlString();
		if (sdk.delegate.enableAutoLogin)
		{
			Log.wtf(TAG, "Set mAttemptedAutoLogin = TRUE " + url);
			mAttemptedAutoLogin = true;
			final String userId = sdk.getAccountInfo().userInfo.email;
			final AccountInfo currentUser = sdk.getAccountInfo();
			final String passwd;
			// The password is read from AccountManager only when the session knows the account;
			// otherwise login is attempted with a null password.
			if (sdk.hasAccount(currentUser.userInfo))
			{
				final Account account = AccountHelper.createAccountFromUserInfo(sdk, currentUser.userInfo);
				passwd = AccountManager.get(sdk.context).getPassword(account);
			}
			else
			{
				passwd = null;
			}
			final AccountInfo loginResponse = login(userId, passwd);
			sdk.onLoginSuccess(loginResponse);
			final NovaSingleAction refreshUrlAfterLogin = sdk.getAccountInfo().getRefreshAction();
			// Checked after login because the new account info may carry a different refresh
			// action than the failed request used.
			final boolean sameRefreshUrl = (refreshUrlAfterLogin != null) && refreshUrlAfterLogin.equals(url);
			if(loginResponse != null && loginResponse.isSuccess() && sameRefreshUrl)
			{
				// We return loginResponse so in the case of Refresh we are not retrying the payload
				return loginResponse;
			}
			else if(loginResponse != null && loginResponse.isSuccess())
			{
				// Records an automatic authentication caused by token expiry before the original
				// request is retried.
				final Map<String, String> eventData = new ArrayMap<String, String>();
				eventData.put(context.getString(SdkActions.analytics_key_type), context.getString(SdkActions.analytics_value_type_auto));
				eventData.put(context.getString(SdkActions.analytics_key_source), context.getString(SdkActions.analytics_value_type_token_expired));
				eventData.put(context.getString(SdkActions.analytics_key_action), context.getString(SdkActions.analytics_value_action_auth_login));
				Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(SdkActions.analytics_event_name_authenticate),  eventData);
				return retryWithCurrentToken(request, payload, classOfT);
			}
			else
			{
                final Map<String, String> eventData = new ArrayMap<String, String>();
                eventData.put(context.getString(SdkActions.analytics_key_type), context.getString(SdkActions.analytics_value_type_auto));

                // The error code is added only when the login returned an error object.
                if ((loginResponse != null) && (loginResponse.error != null))
                {
                    eventData.put(context.getString(SdkActions.analytics_key_error_code), String.valueOf(loginResponse.error.code));
                }

                Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(SdkActions.analytics_event_name_auth_sign_in_failed), eventData);
			}
	    }

		// External app needs to know that login requires action
		sendForceLoginBroadcast();

		return null;
	}

	/**
	 * Three outcomes: a successful refresh sets mRefreshSucceeded and retries; a refresh that
	 * fails without a token-expired error falls back to re-login; a null response or an expired
	 * refresh token returns null.
	 */
	private BaseResponseInterface handleTokenExpired(final Request request, final Object payload, final Class classOfT)
	{
		new StringBuilder("handleTokenExpired. url: ").append(request.url());

		final BaseResponse refreshResponse = refreshToken();
		if (refreshResponse != null && refreshResponse.isSuccess())
		{
			// flag post refresh to ignore expired_token in response
			mRefreshSucceeded = true;
			return retryWithCurrentToken(request, payload, classOfT);
		}
		else if(refreshResponse != null && !isTokenExpired(refreshResponse))
		{
			return reLoginAndRetry(request, payload, classOfT);
		}
		else
		{
			// refresh token failed
			return null;
		}
	}

	/**
	 * Copies the original request's headers, replaces Authorization with the session's current
	 * prefixed token and sends the same URL, payload and method again through the base class's
	 * requestWithMethod.
	 */
	private BaseResponseInterface retryWithCurrentToken(final Request request, final Object payload, final Class classOfT)
	{
		// User refreshed, retry the request with the new token
		final Bundle headers = HttpRequests.headersToBundle(request.headers());
		Log.wtf(TAG, "RETRY using - mSdk.getCurrentUser().getUserTokenWithPrefix()");
		headers.putString("Authorization", sdk.getAccountInfo().getUserTokenWithPrefix());
		return super.requestWithMethod(request.urlString(), payload, classOfT, request.method(), headers);
	}

	/**
	 * Both the TokenExpired and OauthTokenExpired error codes count; a null response or a response
	 * without an error is not expired.
	 */
	private static boolean isTokenExpired(final BaseResponseInterface baseResponse)
	{
		return baseResponse != null &&
				((BaseResponse)baseResponse).error != null &&
				(((BaseResponse)baseResponse).error.code == ErrorEnum.TokenExpired.getErrorCode() ||
				((BaseResponse)baseResponse).error.code == ErrorEnum.OauthTokenExpired.getErrorCode());
	}

	/**
	 * Sent with LocalBroadcastManager, so only receivers registered in this process receive it.
	 */
	private void sendForceLoginBroadcast()
	{
		final Intent intent = new Intent("com.evrinex.helpers.controller.network.BaseNetworkClient.BROADCAST_FORCE_LOGIN");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
//endregion

//region Requests
	/**
	 * Executes an action Request
	 * @param action - Provided from the sdk model
	 * @param classOfT - The object to cast the result to (must extend baseResponse)
	 * @param headers - Optional headers.
	 */
	public <T extends BaseResponseInterface> T requestAction(final NovaSingleAction action, final Class<T> classOfT, final Bundle headers)
	{
	    return (T) executeAction(action, classOfT, null, headers);
	}

	/**
	 * Executes an action Request
	 * @param action - Provided from the sdk model
	 * @param classOfT - The object to cast the result to (must extend baseResponse)
	 * @param payload - The request body
	 * @param headers - Optional headers.
	 */
	public <T extends BaseResponseInterface> T requestActionWithObject(final NovaSingleAction action, final Class<T> classOfT, final Object payload, final Bundle headers)
	{
		return (T) executeAction(action, classOfT, payload, headers);
	}

	/**
	 * Returns null when the action is null or fails validateAndInit; otherwise requests action.rel
	 * using action.method.
	 */
	private BaseResponseInterface executeAction(final NovaSingleAction action, final Class classOfT, final Object payload, final Bundle headers)
	{
		if(action != null && action.validateAndInit())
		{
			return requestWithMethod(action.rel, payload, classOfT, action.method, headers);
		}
		else
		{
			new StringBuilder().append("There was a problem get the action ").append((Object) null).append(" from the actions array");
            return null;
		}
	}

	public static Uri addHubId(final Uri uri, final String hubId)
	{
		if (!TextUtils.isEmpty(hubId))
		{
			return Uri.parse(uri + "?hub_id=" + hubId);
		}
		return uri;
	}

	/**
	 * Always appends ?WITHOUT_NOTIFY, and a non-empty hubId follows with another '?', e.g.
	 * uri?WITHOUT_NOTIFY?hub_id=42.
	 */
	public static Uri addWithoutNotifyHubId(final Uri uri, final String hubId)
	{
		String newUri = uri + "?WITHOUT_NOTIFY";
		if (!TextUtils.isEmpty(hubId))
		{
			newUri += "?hub_id=" + hubId;
		}
		return Uri.parse(newUri);
	}
//endregion
	
//region Auth Requests
	public static Bundle createNoAuthBundle()
	{
		final Bundle emptyBundle = new Bundle();
		emptyBundle.putBoolean("AUTH_NOT_NEEDED", true);
		return emptyBundle;
	}
	
	/**
	 * Base headers plus the session token as Authorization; shouldBlock rewrites it later if it
	 * carries the user-token prefix.
	 */
	public Bundle createAuthBundle()
	{
		final Bundle headers = createBaseBundle();
		headers.putString("Authorization", sdk.getToken());
		return headers;
	}

	/**
	 * Authorization is "AppToken " plus UserSession.sha256Hex of the consumer secret, the
	 * millisecond timestamp and jsonData concatenated, and that same timestamp goes into
	 * X-Timestamp; throws InvalidParameterException when no secret is configured.
	 */
	public Bundle createSignedHeaders(final String jsonData)
	{
		final Bundle headers = createBaseBundle();
		final long timestamp = System.currentTimeMillis();
		headers.putLong("X-Timestamp", timestamp);
		headers.putString("X-Authorization-Version", "V3");
		headers.putString("Content-Type", "application/json");

		final String consumerSecret = sdk.delegate.apiConsumerSecret;
		if (TextUtils.isEmpty(consumerSecret))
		{
			throw new InvalidParameterException("consumerSecret is null");
		}
		headers.putString("Authorization", "AppToken " + UserSession.sha256Hex(consumerSecret + timestamp + jsonData));
		return headers;
	}

	/**
	 * Headers shared by the auth and signed bundles: consumer key, app version, accept language,
	 * server version and user agent.
	 */
	private Bundle createBaseBundle()
	{
		final Bundle headers = new Bundle();

		headers.putString("X-Consumer-Key", sdk.delegate.apiConsumerKey);
		headers.putInt("X-App-Version", sdk.delegate.appVersion);
		headers.putString("accept_language", sdk.delegate.acceptLanguage);
		headers.putDouble("X-Server-Version", 0.2);
		headers.putString("User-Agent", "Android");

		return headers;
	}

	/**
	 * Encrypts the password with RsaEncryptor, posts to the login path with headers signed over
	 * the string "POST", and passes the response, whether or not it succeeded, to
	 * sdk.onLoginSuccess.
	 */
	public AccountInfo login(final String userId, final String password)
	{
		final String encodedPass = RsaEncryptor.encrypt(password);
		final LoginRequest loginRequest = new LoginRequest(userId, encodedPass);
		final AccountInfo loginResponse = (AccountInfo) postResource(SdkActions.api_login, loginRequest, AccountInfo.class, createSignedHeaders("POST"));
		sdk.onLoginSuccess(loginResponse);
		return loginResponse;
	}

	public RefreshUrlResponse refreshUrl(NovaSingleAction action)
	{
		return requestAction(action, RefreshUrlResponse.class, createAuthBundle());
	}

	/**
	 * On a successful RefreshTokenResponse, stores the new tokens and expiry values in the
	 * session, replaces the account's refresh actions and persists the actions JSON; a successful
	 * AccountInfo, which processResponse returns after re-login on the refresh URL, is returned
	 * without logging.
	 */
	public BaseResponse refreshToken()
	{
		BaseResponse baseResponse = (BaseResponse) requestAction(sdk.getAccountInfo().getRefreshAction(), RefreshTokenResponse.class, createAuthBundle());
		if (baseResponse != null && baseResponse.isSuccess())
		{
			if (baseResponse instanceof RefreshTokenResponse)
			{
				final RefreshTokenResponse refreshTokenResponse = (RefreshTokenResponse) baseResponse;
				if (refreshTokenResponse != null && refreshTokenResponse.isSuccess())
				{
					sdk.updateToken(refreshTokenResponse.refreshTokenExpiresIn, refreshTokenResponse.userToken, refreshTokenResponse.userTokenExpiresIn);
					final String actionsFromRefreshJson = refreshTokenResponse.actionsFromRefreshJson;
					if (sdk.accountInfo != null)
					{
						sdk.accountInfo.setRefreshActions(actionsFromRefreshJson);
					}
					if (actionsFromRefreshJson != null)
					{
						// Persisted only when the refresh response carried actions JSON.
						sdk.preferences.putString(SdkActions.pref_user_refresh_actions, actionsFromRefreshJson);
					}
				}
			}
			else if (!(baseResponse instanceof AccountInfo))
			{
				Log.wtf(TAG, "refresh token response is ignored!");				
			}
		}
		return baseResponse;
	}
//endregion

//region NOVA API

	public BaseResponse fetchBaseResponse(final NovaSingleAction action)
	{
		// Generic call for actions whose response needs no fields beyond those of BaseResponse.
		return requestAction(action, BaseResponse.class, createAuthBundle());
	}
//endregion

//region A360 API
	
	public PublicLinkResponse getPublicLink(final FileEntity file)
	{
		final NovaSingleAction action = file.getAction(NovaActionsEnum.getPublicLink);
		return requestAction(action, PublicLinkResponse.class, createAuthBundle());
	}
	
	public PublicLinkResponse createPublicLink(final String fileInfoActions, final boolean enabled)
	{
		final NovaActions fileInfoActionsObj = new NovaActions(fileInfoActions);
		final NovaSingleAction action = fileInfoActionsObj.getActionByActionName(NovaActionsEnum.createPublicLink);
		final EditPublicLinkRequest body = new EditPublicLinkRequest(enabled);
		return requestActionWithObject(action, PublicLinkResponse.class, body, createAuthBundle());
	}

	public ActivitiesResponse getActivities(final NovaSingleAction action)
	{
		return requestAction(action, ActivitiesResponse.class, createAuthBundle());
	}


	/**
	 * Fetches the preference only when showDrive is true; false does nothing.
	 */
	public void refreshDrivePreference(final boolean showDrive)
	{
		if (showDrive)
		{
			getDrivePreference();
		}
	}

	public DrivePreferenceResponse getDrivePreference()
	{
		return updateDrivePreference(NovaActionsEnum.getDrivePreference, null);
	}

	/**
	 * With showDrive null this only reads the preference; otherwise it sends a clone of the hub's
	 * action with show_drive appended. Returns null when there is no hub or the hub lacks the
	 * action.
	 */
	public DrivePreferenceResponse updateDrivePreference(final NovaActionsEnum type, final Boolean showDrive)
	{
		final HubEntity hub = sdk.getHub();
		if (hub == null)
		{
			return null;
		}
		final NovaSingleAction novaAction = hub.getAction(type);

		if (novaAction == null)
		{
			return null;
		}
		final DrivePreferenceResponse drivePreferenceResponse;
		if (showDrive != null)
		{
			// Cloning leaves the hub's stored action unchanged when rel is extended.
			final NovaSingleAction updatedNovaAction = NovaSingleAction.clone(novaAction);
			// '&' is used when rel already has a query, e.g. prefs?x=1 becomes
			// prefs?x=1&show_drive=true.
			final String delimiter = updatedNovaAction.rel.contains("?") ? "&" : "?";
			updatedNovaAction.rel = updatedNovaAction.rel + delimiter + "show_drive=" + showDrive;
			drivePreferenceResponse = requestAction(updatedNovaAction, DrivePreferenceResponse.class, createAuthBundle());
		}
		else
		{
			drivePreferenceResponse = requestAction(novaAction, DrivePreferenceResponse.class, createAuthBundle());
		}

		// On success the flag is saved to default shared preferences and reported as an analytics
		// user property, then the drive folder is inserted or storage observers are notified.
		if (drivePreferenceResponse != null && drivePreferenceResponse.isSuccess())
		{
			final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			sharedPref.edit().putBoolean(context.getString(SdkActions.pref_show_a360_drive), drivePreferenceResponse.showDrive).commit();

			final boolean drivePreference = drivePreferenceResponse.showDrive;
			Analytics.setUserProperty(context, context.getString(SdkActions.analytics_key_user_property_a360_drive_enabled),
					context.getString(drivePreference ? SdkActions.analytics_value_yes : SdkActions.analytics_value_no));
			if (drivePreferenceResponse.showDrive)
			{
				// The parent is forced to the root storage id so the drive folder is stored at the
				// top level of the hub.
				drivePreferenceResponse.driveFolder.parent = StorageEntity.ROOT_STORAGE_ID_STRING;
				final ContentValues contentValues = drivePreferenceResponse.driveFolder.toContentValues();
				context.getContentResolver().insert(addHubId(FolderEntity.CONTENT_URI, hub.id), contentValues);
			}
			else
			{
				// When the drive is hidden no folder is inserted, only observers of the storage
				// content URI are notified.
				context.getContentResolver().notifyChange(StorageEntity.CONTENT_URI, null);

			}
		}
		return drivePreferenceResponse;
	}
//endregion

//region Files

	public FileInfoResponse getFileInfo(final FileEntity file, final String externalStorageAuthToken)
	{
		final NovaSingleAction action = file.getAction(NovaActionsEnum.selfFile);
		Bundle headers = createAuthBundle();
		headers = putExternalToken(headers, externalStorageAuthToken);
		return requestAction(action, FileInfoResponse.class, headers);
	}


	/**
	 * Adds X-External-Token only for a non-null, non-empty token, and returns the same bundle it
	 * was given.
	 */
	public static Bundle putExternalToken(Bundle headers, String externalStorageAuthToken)
	{
		if (externalStorageAuthToken != null && !externalStorageAuthToken.isEmpty())
		{
			headers.putString("X-External-Token", externalStorageAuthToken);
		}
		return headers;
	}

	public ManifestResponse getManifest(final FileEntity file, final String externalStorageAuthToken)
	{
		final NovaSingleAction action = file.getAction(NovaActionsEnum.manifest);
		Bundle headers = createAuthBundle();
		// The manifest request additionally sends the delegate's web viewer version.
		headers.putString("X-Web-Viewer-Version", sdk.delegate.webViewerVersion);
		headers = putExternalToken(headers, externalStorageAuthToken);
		return requestAction(action, ManifestResponse.class, headers);
	}

	/**
	 * Three steps: fetch upload instructions (URL, method, headers, follow-up actions) for the
	 * file name, send the base64 content to that URL, then call uploadedFileInfo with the upload's
	 * response body. Any failed step returns null except the info request, whose unsuccessful
	 * response is returned as is.
	 */
	public FileInfoResponse uploadFile(NovaSingleAction action, String base64String, String fullFilename, boolean shouldWaitForBuzzsawProcessingFinish, final StorageEntity.EntitySource entitySource,
	                                   final String externalSite)
	{
		if (base64String == null)
		{
			return null;
		}
		if (fullFilename == null || fullFilename.isEmpty())
		{
			return null;
		}

		final String externalStorageAuthToken = ExternalStorageHelper.getExternalStorageAuthToken(context.getContentResolver(), externalSite);
		Bundle headers = createAuthBundle();
		headers = putExternalToken(headers, externalStorageAuthToken);

		// Getting the upload information
		Bundle body = new Bundle();
		body.putString("file_name", fullFilename);
		final UploadFileRequest uploadFileRequest = requestActionWithObject(action, UploadFileRequest.class, body, headers);

		if (uploadFileRequest == null || !uploadFileRequest.isSuccess())
		{
			return null;
		}

		// Preparing the request
		final Bundle uploadHeaders = createNoAuthBundle();

		if (uploadFileRequest.headers != null)
		{
			for (final Map<String, String> header : uploadFileRequest.headers)
			{
				final String key = header.get("name");
				final String value = header.get("value");
				uploadHeaders.putString(key, value);
			}
		}
		final Bundle postData = new Bundle();
		postData.putString("HEADER_FILE_NAME", fullFilename);
		// Qontext uploads send the content under "file" together with the name, while other
		// sources send it under "body".
		if (EntitySource.Qontext.equals(entitySource))
		{
			postData.putString("file", base64String);
			postData.putString("name", fullFilename);
		}
		else
		{
			postData.putString("body", base64String);
		}
		
		// Uploading
		final Response uploadResponse = executeRequest(uploadFileRequest.url, postData, uploadFileRequest.method, uploadHeaders);
		if (uploadResponse == null)
		{
			return null;
		}
		// Getting the new file's information
		String response = "";
		// Only Nitrogen and Qontext uploads read the upload response body; other sources forward
		// an empty string to the info request.
		if (EntitySource.Nitrogen.equals(entitySource) || EntitySource.Qontext.equals(entitySource))
		{
			try
			{
				response = uploadResponse.body().string();
			}
			catch (IOException e)
			{
				return null;
			}
		}
		final NovaActions fileInfoActions = new NovaActions(uploadFileRequest.actions);

		action = fileInfoActions.getActionByActionName(NovaActionsEnum.uploadedFileInfo);
		final NewNitrogenAndBuzzsawFileRequest newNitrogenAndBuzzsawFileRequest = new NewNitrogenAndBuzzsawFileRequest(response);
		FileInfoResponse infoResponse = requestActionWithObject(action, FileInfoResponse.class, newNitrogenAndBuzzsawFileRequest, headers);

		if (infoResponse == null || !infoResponse.isSuccess())
		{
			return infoResponse;
		}

		// Waiting for file processing if needed
		if (shouldWaitForBuzzsawProcessingFinish && (infoResponse.file_info != null) && (entitySource == EntitySource.Buzzsaw))
		{
			infoResponse = waitForModelFile(externalStorageAuthToken, infoResponse);

			if (infoResponse == null)
			{
				return null;
			}
		}

		// The external site is copied onto the returned file info.
		if (infoResponse != null && externalSite != null && infoResponse.file_info != null)
		{
			infoResponse.file_info.externalSite = externalSite;
		}
		return infoResponse;
	}

	/**
	 * Polls getFileInfo up to 10 times, sleeping 30 seconds after each attempt that fails or is
	 * not yet a model file, so it can block the calling thread about 5 minutes; an interrupted
	 * sleep is printed and polling continues.
	 */
	private FileInfoResponse waitForModelFile(final String externalStorageAuthToken, FileInfoResponse infoResponse)
	{
		final int ATTEMPTS = 10;
		for (int attempts = 0; attempts < ATTEMPTS; attempts++)
		{
			final FileInfoResponse modelFileResponse = getFileInfo(infoResponse.file_info, externalStorageAuthToken);
			if (modelFileResponse == null || !modelFileResponse.isSuccess() || !modelFileResponse.file_info.isModelFile())
			{
				try
				{
					Thread.sleep(30000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				infoResponse = modelFileResponse;
				break;
			}
		}
		// Either the first model-file response or, after all attempts fail, the original upload
		// info.
		return infoResponse;
	}
}
//endregion
