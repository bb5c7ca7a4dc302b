/*
 * Holds one process-wide session for the signed-in user, with account info, auth token, analytics
 * id and current hub mirrored into preferences and the system AccountManager. setAccountInfo,
 * onLoginSuccess and updateToken stamp expiry times and write them to preferences; getAccountInfo
 * rebuilds the in-memory copy from those preferences when it is empty. getToken checks for a
 * system account and reads its token, starting an add-account flow when none exists, and logout
 * undoes all of it and notifies the listener. The public context, delegate, preferences and
 * listener fields are assigned from outside and must be set before these methods run.
 */
package com.evrinex.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.helpers.PreferenceUtil;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.sdk.controller.authenticator.AccountResultCallback;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.responses.AccountInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;

public final class UserSession {

    /**
     * Used for string resources, the content resolver and AccountManager; it must be assigned
     * before any instance method that reads preferences or accounts.
     */
    public Context context;
    /**
     * Supplies the account type, the authenticator activity class and the cacheToken flag, which
     * hasAccount and getToken read.
     */
    public SessionConfig delegate;
    public PreferenceUtil preferences;
    public A360NetworkClient accountController;
    public SessionListener listener;
    public boolean ready;
    /**
     * Cleared by setAccountInfo with a non-null argument and set by logout.
     */
    public boolean sessionInvalid = false;
    /**
     * Written by getToken only when delegate.cacheToken is true, and then overwritten even with
     * null.
     */
    public String cachedToken = null;
    public AccountInfo accountInfo = null;
    public String analyticsId;
    private HubEntity hub;

    /**
     * Created on the first getInstance call; the constructor sets nothing, so collaborators are
     * wired onto the instance afterwards.
     */
    private static UserSession instance = null;

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Hashes the UTF-8 bytes of str with SHA-256 and writes each byte as two lowercase hex digits,
     * giving 64 characters. 0xFF & b turns a negative byte such as -1 into 255, printed as ff
     * rather than ffffffff, and a byte of 10 gives a, padded to 0a. Any failure, including a null
     * str, is rethrown as a RuntimeException.
     */
    public static String sha256Hex(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] sha256Bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder hexStringBuilder = new StringBuilder();
            for (byte b: sha256Bytes) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) hexStringBuilder.append('0');
                hexStringBuilder.append(hex);
            }
            return hexStringBuilder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends one delete per URI, in list order, with null selection and arguments, which
     * providers conventionally treat as every row under that URI; an empty list adds nothing.
     */
    public static void addDeleteOperations(ArrayList<ContentProviderOperation> operations, ArrayList<Uri> uris) {
        for (Uri uri : uris) {
            ContentProviderOperation operation = ContentProviderOperation
                    .newDelete(uri)
                    .withSelection(null, null)
                    .build();
            operations.add(operation);
        }
    }

    /**
     * Stores the token encrypted and without its prefix, plus four expiry values; each Long is
     * unboxed, so all four must be non-null, which is why callers compute the two date fields
     * first.
     */
    private void saveTokenPrefs(AccountInfo accountInfo) {
        preferences.putEncryptedString(this.context,
                SdkActions.pref_user_token, accountInfo.getUserTokenWithoutPrefix());
        preferences.commitLong(SdkActions.pref_user_token_expires_in,
                accountInfo.userTokenExpiresIn.longValue());
        preferences.commitLong(SdkActions.pref_user_token_expires_in_date,
                accountInfo.userTokenExpireDateMillis.longValue());

        preferences.commitLong(SdkActions.pref_refresh_token_expires_in,
                accountInfo.refreshTokenExpiresIn.longValue());
        preferences.commitLong(SdkActions.pref_refresh_token_expires_in_date,
                accountInfo.refreshTokenExpireDateMillis.longValue());
    }

    /**
     * Looks up the stored value for the key named by the given resource. The key with the
     * current language and country is tried first, then the key with the language only and
     * finally the key with the "_default" suffix.
     */
    public final String getLocalizedString(int resId) {
        String valueName = context.getString(resId);
        String lang = Locale.getDefault().getLanguage();
        String defaultKey = valueName + "_default"; // no specific language supported use default
        // for example token_forget_password_fr
        String langKey = valueName + "_" + lang;
        // for example token_forget_password_fr_rCA
        valueName = langKey + "_r" + Locale.getDefault().getCountry();

        // TextUtils.isEmpty treats a stored empty string like a missing one, so lookup falls
        // through; with a locale that has no country the first key ends in _r and simply misses.
        // If all three are empty, whatever the default key holds, possibly null, is returned.
        String localizedValue = preferences.getString(valueName);
        if (TextUtils.isEmpty(localizedValue)) {
            localizedValue = preferences.getString(langKey);
            if (TextUtils.isEmpty(localizedValue)) {
                localizedValue = preferences.getString(defaultKey);
            }
        }
        return localizedValue;
    }

    /**
     * setHubExtraFields runs before the hub is stored; passing null clears it, so the next getHub
     * reloads the default from the content provider.
     */
    public final void setHub(HubEntity hub) {
        if (hub != null) {
            hub.setHubExtraFields();
        }
        this.hub = hub;
    }

    /**
     * With non-null info, saves the user fields and turns each relative expiry in seconds into an
     * absolute time, e.g. userTokenExpiresIn 3600 gives now plus 3,600,000 ms; userInfo and both
     * expiry values must be non-null. Null only clears the in-memory copy, and preferences keep
     * the old user.
     */
    public final void setAccountInfo(AccountInfo accountInfo) {
        if (accountInfo != null) {
            sessionInvalid = false;
            preferences.commitString(SdkActions.pref_user_id, accountInfo.userInfo.id);
            preferences.commitString(SdkActions.pref_user_avatar, accountInfo.userInfo.avatar);
            preferences.commitString(SdkActions.pref_user_email, accountInfo.userInfo.email);
            preferences.commitString(SdkActions.pref_user_first_name, accountInfo.userInfo.firstName);
            preferences.commitString(SdkActions.pref_user_last_name, accountInfo.userInfo.lastName);
            accountInfo.userTokenExpireDateMillis = System.currentTimeMillis() +
                    accountInfo.userTokenExpiresIn * 1000L;
            accountInfo.refreshTokenExpireDateMillis = System.currentTimeMillis() +
                    accountInfo.refreshTokenExpiresIn * 1000L;
            saveTokenPrefs(accountInfo);
        }
        this.accountInfo = accountInfo;
    }

    /**
     * Does nothing when no account info is in memory, and it does not restore from preferences
     * first. Expiry dates are recomputed from now, preferences are rewritten, and the
     * AccountManager token is set with its prefix while preferences hold it without.
     */
    public final void updateToken(Long refreshTokenExpiresIn,
                                  String newToken,
                                  Long tokenExpiresIn) {
        if (accountInfo != null) {
            accountInfo.refreshTokenExpiresIn = refreshTokenExpiresIn;
            accountInfo.refreshTokenExpireDateMillis = System.currentTimeMillis() +
                    refreshTokenExpiresIn * 1000L;

            accountInfo.setUserToken(newToken);
            accountInfo.userTokenExpiresIn = tokenExpiresIn;
            accountInfo.userTokenExpireDateMillis = (System.currentTimeMillis() +
                    tokenExpiresIn * 1000L);
            saveTokenPrefs(accountInfo);

            AccountHelper.setAuthToken(context, this, accountInfo.userInfo.email,
                    accountInfo.getUserTokenWithPrefix());
        }
    }

    /**
     * Returns true if a system account with a token exists for the user; otherwise starts
     * adding an account and returns false.
     */
    public final boolean hasAccount(UserInfoEntity userInfo) {
        boolean account_exists = true;
        if (userInfo != null) {
            if (userInfo != null) {
                boolean hasAccount = false;
                Context context = this.context;
                Account account = AccountHelper.createAccountFromUserInfo(this, userInfo);
                if (account != null) {
                    hasAccount = AccountHelper.hasAccount(context, this, account);
                }
                account_exists = hasAccount;
            }
            if (account_exists && userInfo != null) {
                account_exists = AccountHelper.getAuthToken(context, this, userInfo) != null;
            }
        } else {
            account_exists = false;
        }
        if (!account_exists) {
            // The options carry the authenticator activity class name; with a null activity and
            // null handler, AccountManager delivers the result to AccountResultCallback on the
            // main thread, so this method returns false before that flow finishes.
            Bundle options = new Bundle();
            options.putString("ACCOUNT_AUTHENTICATOR_ACTIVITY",
                    delegate.authenticatorActivity.getName());

            Context context = this.context;
            AccountManager am = AccountManager.get(context);
            am.addAccount(delegate.accountType, context.getString(SdkActions.auth_type),
                    null, options, null, new AccountResultCallback(context), null);
        }
        return account_exists;
    }

    /**
     * hasAccount may start the add-account flow as a side effect, in which case null is returned
     * and, with caching on, cachedToken is reset to null.
     */
    public final String getToken() {
        String token = null;
        // No token is found unless account info is in memory or restorable from a stored user id.
        AccountInfo info = this.getAccountInfo();
        if (info != null && this.hasAccount(info.userInfo)) {
            token = AccountHelper.getAuthToken(context, this, info.userInfo);
        }
        if (delegate.cacheToken) {
            this.cachedToken = token;
        }
        return token;
    }

    /**
     * Acts only on a successful response. updateToken writes into the account info already in
     * memory, so setAccountInfo or a restore through getAccountInfo must come first, or the new
     * token is dropped.
     */
    public final void onLoginSuccess(AccountInfo accountInfo) {
        if(accountInfo == null || !accountInfo.isSuccess()){
            return;
        }

        updateToken(accountInfo.refreshTokenExpiresIn,
                accountInfo.getUserTokenWithoutPrefix(),
                accountInfo.userTokenExpiresIn);

        String actions = accountInfo.actionsFromLoginJson;
        if (this.accountInfo != null) {
            this.accountInfo.setLoginActions(actions);
        }
        //Save login actions
        if (actions != null) {
            preferences.commitString(SdkActions.pref_user_login_actions, actions);
            // Dropping the stored refresh actions stops getAccountInfo from restoring actions
            // older than this login; a null actions value leaves both keys as they were.
            preferences.remove(SdkActions.pref_user_refresh_actions);
        }
    }

    /**
     * Rebuilds the account only when memory is empty and a user id is stored; the token is
     * decrypted and missing long values come from getLongOrMin. The rebuilt object is cached, so
     * later calls return it without rereading preferences.
     */
    public final AccountInfo getAccountInfo() {
        if (this.accountInfo == null &&
                preferences.contains(SdkActions.pref_user_id)) {
            AccountInfo ai = new AccountInfo();
            UserInfoEntity ui = new UserInfoEntity();
            ui.id = preferences.getString(SdkActions.pref_user_id, null);
            ui.avatar = preferences.getString(SdkActions.pref_user_avatar, null);
            ui.email = preferences.getString(SdkActions.pref_user_email, null);
            ui.firstName = preferences.getString(SdkActions.pref_user_first_name, null);
            ui.lastName = preferences.getString(SdkActions.pref_user_last_name, null);
            ai.userInfo = ui;
            ai.refreshTokenExpiresIn = preferences
                            .getLongOrMin(SdkActions.pref_refresh_token_expires_in);
            ai.refreshTokenExpireDateMillis = preferences
                            .getLongOrMin(SdkActions.pref_refresh_token_expires_in_date);

            ai.setUserToken(preferences.getDecryptedString(this.context, SdkActions.pref_user_token));
            ai.userTokenExpiresIn = preferences
                            .getLongOrMin(SdkActions.pref_user_token_expires_in);
            ai.userTokenExpireDateMillis = preferences
                            .getLongOrMin(SdkActions.pref_user_token_expires_in_date);

            ai.setLoginActions(preferences.getString(SdkActions.pref_user_login_actions, null));
            ai.setRefreshActions(preferences.getString(SdkActions.pref_user_refresh_actions, null));
            this.accountInfo = ai;
            // Calling getAnalyticsId here also loads the analytics id into memory as a side
            // effect.
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("---\nUSER INFO\n---\nID = ").append(ui.id)
                        .append("\nemail = ").append(ui.email)
                        .append("\nAnalytics id = ").append(this.getAnalyticsId())
                        .append("\n-----");
            } catch (Exception e) {
            }
        }

        return this.accountInfo;
    }

    /**
     * Loads lazily from the encrypted preference; while the key is absent it returns null and
     * checks again on the next call.
     */
    public final String getAnalyticsId() {
        if (this.analyticsId == null &&
                preferences.contains(SdkActions.pref_analytics_id)) {
            this.analyticsId = preferences.getDecryptedString(context, SdkActions.pref_analytics_id);
        }
        return this.analyticsId;
    }

    /**
     * Returns null when no hub is set and no default row exists.
     */
    public final HubEntity getHub() {
        if (hub == null) {
            loadDefaultHub();
        }
        return hub;
    }


    /**
     * Uses the first row whose IS_DEFAULT equals 1 and closes the cursor on both paths; when no
     * such row exists the current hub is left unchanged.
     */
    public final void loadDefaultHub() {
        Cursor c = null;
        boolean hasDefValue = false;
        c = context.getContentResolver().query(HubEntity.CONTENT_URI,
                null, "IS_DEFAULT =?", new String[]{"1"}, null);
        if (c != null) {
            hasDefValue = c != null && c.moveToFirst();
        }
        if (hasDefValue) {
            HubEntity hub = HubEntity.createFromCursor(HubEntity.class, c);
            AppUtils.closeCursor(c);
            setHub(hub);
        } else if (c != null) {
            AppUtils.closeCursor(c);
        }
    }


    /**
     * The system account is removed first because getAccountInfo can only restore the user while
     * pref_user_id is still stored. sessionInvalid is set before onLogoutStart so listeners
     * already see an ended session, and listener must be non-null.
     */
    public final void logout() {
        if (getAccountInfo() != null
                && getAccountInfo().userInfo != null) {
            AccountHelper.removeUserAccount(context, this, getAccountInfo().userInfo);
        }

        preferences.remove(SdkActions.pref_user_id);
        preferences.remove(SdkActions.pref_user_avatar);
        preferences.remove(SdkActions.pref_user_email);
        preferences.remove(SdkActions.pref_user_first_name);
        preferences.remove(SdkActions.pref_user_last_name);
        preferences.remove(SdkActions.pref_analytics_id);
        preferences.remove(SdkActions.pref_refresh_token_expires_in);
        preferences.remove(SdkActions.pref_refresh_token_expires_in_date);
        preferences.remove(SdkActions.pref_user_token);
        preferences.remove(SdkActions.pref_user_token_expires_in);
        preferences.remove(SdkActions.pref_user_token_expires_in_date);
        preferences.remove(SdkActions.pref_user_login_actions);
        preferences.remove(SdkActions.pref_user_refresh_actions);

        this.accountInfo = null;
        this.analyticsId = null;
        this.sessionInvalid = true;
        listener.onLogoutStart();
        setHub(null);
        this.sessionInvalid = true;
        listener.onLogoutEnd();
    }
}
