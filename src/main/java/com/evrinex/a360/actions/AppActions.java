/*
 * Static entry points that the UI calls for app-wide actions: signing out with a confirmation and
 * a progress dialog, opening help, tutorials, the upload guide and settings, uploading into a
 * folder, inviting to a project, and deciding when to show the What's New screen. Most actions
 * first log an analytics event, with parameters from buildAnalyticsParams, and then start an
 * activity or show a dialog. The shared UserSession held in sdk supplies localized server strings.
 * It also supplies the preferences that keep What's New display state from one call of
 * showWhatsNewIfNeeded to the next.
 */
package com.evrinex.a360.actions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.controller.hub.HubStatusChecker;
import com.evrinex.a360.ui.activities.AppRestartActivity;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.a360.ui.activities.main.HelpWebPageActivity;
import com.evrinex.a360.ui.activities.preferences.PreferencesActivity;
import com.evrinex.a360.ui.activities.viewpager.HowToUploadActivity;
import com.evrinex.a360.ui.activities.viewpager.ViewerTutorialActivity;
import com.evrinex.a360.ui.activities.welcomescreen.WhatIsNewActivity;
import com.evrinex.a360.ui.components.folderdialog.NewContentOption;
import com.evrinex.a360.ui.fragments.invite.InviteSource;
import com.evrinex.a360.ui.fragments.invite.InviteToProjectFragment;
import com.evrinex.a360.utils.ServerEnvironment;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.service.account.AccountService;

import java.util.Map;

/**
 * Provides access to common actions, regardless of where they're originating from.
 */
public final class AppActions {
	/**
	 * Session fetched once, when the class is initialised; every static method here reads
	 * localized strings or preferences through it.
	 */
	private static UserSession sdk = UserSession.getInstance();
	
	private static boolean debugLog = false;
	public static boolean isAvailable() {
		return true;
	}

    /**
     * Show log out confirmation
     */
    public static void showSignOutConfirmation(final Activity activity, final int analyticsSourceToStringResId) {
        // Sign-out runs only from the Yes button; No has no listener, so it just closes the
        // dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.preferences_sign_out)
                .setMessage(R.string.preferences_sign_out_are_you_sure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signOut(activity, analyticsSourceToStringResId);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }


    /**
     * Logs the sign-out event, shows a progress dialog and sends the logout intent through
     * IntentAccessor. On success the current activity is replaced by a restart or launcher screen;
     * on failure the progress dialog is dismissed. Nothing happens at all when activity is null.
     */
    public static void signOut(final Activity activity, final int analyticsSourceToStringResId) {

        if (activity == null) {
            return;
        }

        final MaterialDialog dialog;

        // track the sign out analytics event
        Analytics.logEvent(activity,
                TrackingMode.MODE_ONE,
                activity.getResources().getString(R.string.analytics_event_name_auth_sign_out),
                buildAnalyticsParams(activity, analyticsSourceToStringResId));

        // Non-cancelable, so the user cannot leave it while logout is running; it is dismissed
        // explicitly only in onServiceFailure.
        dialog = new MaterialDialog.Builder(activity)
                .title(R.string.please_wait)
                .content(R.string.preferences_signing_out)
                .progress(true, 0)
                .cancelable(false).show();

        IntentAccessor.send(activity, AccountService.createLogoutIntent(activity),
                new ServiceCallback() {
                    ServiceCallback next = null;

                    @Override
                    public void onServiceFailure(int code, String message) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (next != null) {
                            next.onServiceFailure(code, message);
                        }
                    }

                    @Override
                    public void onServiceSuccess(Bundle data) {
                        if (activity != null) {
                            // The route depends on whether the name of ServerEnvironment.Internal
                            // equals "Production". If it does, AppRestartActivity starts with
                            // CLEAR_TOP. Otherwise the launcher starts in a new task with
                            // CLEAR_TASK, which empties the existing task first.
                            if ("Production".equals(ServerEnvironment.Internal.name())) {
                                Intent i = new Intent(activity, AppRestartActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(i);
                                // Finishing the calling activity keeps the signed-in screen off
                                // the back stack.
                                activity.finish();
                            } else {
                                Intent i = new Intent(activity, A360LauncherActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                                activity.finish();
                            }

                            if (next != null) {
                                next.onServiceSuccess(data);
                            }
                        }
                    }
                });
    }

    /**
     * True if help desk is available on the current server environment
     */
    public static boolean isHelpDeskAvailable() {
        // Help counts as available when the localized help-desk URL is neither null nor empty;
        // openHelp applies the same test before it does anything.
        String url = sdk.getLocalizedString(R.string.help_desk);

        return url != null && !url.isEmpty();
    }

    /**
     * Open the help web page
     */
    public static void openHelp(Context context, int analyticsSourceToStringResId) {
        String url = sdk.getLocalizedString(R.string.help_desk);

        // With no URL, neither the analytics event nor the screen happens.
        if (url != null && !url.isEmpty()) {
            // track the analytics
            Analytics.logEvent(context,
                    TrackingMode.MODE_ONE,
                    context.getResources().getString(R.string.analytics_event_name_support_help),
                    buildAnalyticsParams(context, analyticsSourceToStringResId));

            // show help
            Intent intent = new Intent(context, HelpWebPageActivity.class);
            // The URL travels under this literal key, so the receiving activity has to read it
            // with the same string.
            intent.putExtra("EXTRA_HELP_WEB_PAGE_URL", url);
            context.startActivity(intent);
        }
    }

    /**
     * Open the viewer tutorial
     */
    public static void openViewerTutorial(Context context, int sourceToStringResId) {
        // Unlike openHelp and openSettings, no event is logged here; the source id goes into the
        // intent instead.
        Intent intent = ViewerTutorialActivity.createIntent(context, sourceToStringResId);
        context.startActivity(intent);
    }


    /**
     * Open the "How To Upload" screen
     */
    public static void openHowToUpload(Context context,
                                       int analyticsSourceToStringResId,
                                       boolean isAutoShow) {
        // As with the viewer tutorial, nothing is logged here; the source id and isAutoShow are
        // only handed to HowToUploadActivity.createIntent.
        Intent intent = HowToUploadActivity.createIntent(context,
                analyticsSourceToStringResId,
                isAutoShow);

        context.startActivity(intent);
    }

    /**
     * Open the settings activity
     */
    public static void openSettings(Context context, int analyticsSourceToStringResId) {
        // track the analytics
        Analytics.logEvent(context,
                TrackingMode.MODE_TWO,
                context.getResources().getString(R.string.analytics_event_name_settings),
                buildAnalyticsParams(context, analyticsSourceToStringResId));


        // show settings
        Intent intent = new Intent(context, PreferencesActivity.class);
        // Settings open whatever the source; the event above is the only one in this class logged
        // with MODE_TWO, while the others use MODE_ONE.
        context.startActivity(intent);
    }

    /**
     * Upload a file into the given folder, if the hub is accessible
     */
    public static void uploadFile(FragmentActivity activity, String folderId) {
        // This local lookup hides the static sdk field; both come from UserSession.getInstance().
        UserSession sdk = com.evrinex.sdk.UserSession.getInstance();

        // The upload picker starts only when checkHubAccess returns true; otherwise this method
        // does nothing more.
        if (HubStatusChecker.checkHubAccess(sdk, activity)) {
            NewContentOption.UploadFile.start(activity, folderId, null);
        }
    }

    /**
     * Show invite to project dialog.
     */
    public static void showInviteToProjectDialog(FragmentActivity activity, String accountId, InviteSource inviteSource) {
        InviteToProjectFragment inviteDialog = InviteToProjectFragment.newInstance(accountId, inviteSource);
        // Non-cancelable, so back or outside taps cannot close it; it has to be closed from its
        // own controls.
        inviteDialog.setCancelable(false);
        inviteDialog.show(activity.getSupportFragmentManager(), "InviteToProjectDialog");
    }

    /**
     * Show what's new if needed
     *
     * @param openManually - pass true if you want to open whats new manually
     */
    public static boolean showWhatsNewIfNeeded(Context context, A360Application app, boolean openManually) {
        // The result is true whenever the open condition below holds, even when the screen itself
        // is not started.
        boolean didShowWhatsNew = false;

        // Check values
        boolean isWhatsNewEnabled = app.getConfiguration().getBoolean(R.string.is_whats_new_enabled, false);
        int latestVersionForWhatsNew = app.getConfiguration().getInt(R.string.whats_new_latest_version, 0);
        // A stored value of 0 means no version has been recorded yet; that case is replaced just
        // below.
        int whatNewDisplayedForVersion = sdk.preferences.getInt(R.string.whats_new_latest_displayed_version, 0);

        boolean didEverDisplayWhatsNew = sdk.preferences.getBoolean(R.string.whats_new_ever_displayed, false);
        // True once an automatic trigger has already passed without showing the screen.
        boolean didSkipFirstUse = sdk.preferences.getBoolean(R.string.whats_new_did_skip_first_use, false);
        // Get the url for What'sNew screen
        String whatsNewBaseURL = sdk.getLocalizedString(R.string.whats_new_base_resource);

        if(debugLog) {
            // debug messages are built but not logged
            new StringBuilder("app.isNewVersionEnabled ").append(isWhatsNewEnabled)
                    .append(" - openManually ").append(openManually).append(" - whatsNewUrl ")
                    .append(whatsNewBaseURL);
            new StringBuilder("app.getAppVersionCode() 30420000 - latestVersionForWhatsNew ").append(latestVersionForWhatsNew)
                    .append(" - whatNewDisplayedForVersion ").append(whatNewDisplayedForVersion)
                    .append(" - didSkipFirstUse ").append(didSkipFirstUse);
        }
        // Nothing displayed yet: treat the configured latest version as already displayed
        if (whatNewDisplayedForVersion == 0) {
            // Example: on a fresh install with a configured latest version of 5, the stored 0
            // becomes 5. The automatic condition below is then false, and nothing shows until the
            // configuration raises the latest version, say to 6.
            whatNewDisplayedForVersion = latestVersionForWhatsNew;
            sdk.preferences.putInt(R.string.whats_new_latest_displayed_version,
                    whatNewDisplayedForVersion);
        }


        // Page should open only if the feature is enabled and either:
        // 1. it is opened manually, or
        // 2. the latest version was not displayed yet and the resource URL is not empty
        if (isWhatsNewEnabled && (openManually || (!(latestVersionForWhatsNew == whatNewDisplayedForVersion) && !TextUtils.isEmpty(whatsNewBaseURL)))) {
            // This is set before the inner check. The first automatic trigger therefore only flips
            // this flag and still returns true, and the next automatic call, with the versions
            // still different, actually opens the screen.
            sdk.preferences.putBoolean(R.string.whats_new_did_skip_first_use, true);
            // Display only on manual trigger, or on auto display once the first use was skipped
            if (openManually || didSkipFirstUse) {
                // send analytics
                boolean isAuto = !openManually;
                boolean isFirstTime = !didEverDisplayWhatsNew;

                Map<String, String> params = new android.support.v4.util.ArrayMap<String,String>();
                // The source is auto unless opened manually; first_time is yes until
                // whats_new_ever_displayed has been stored.
                params.put(context.getString(R.string.analytics_key_source), context.getString(isAuto ? R.string.analytics_value_source_auto : R.string.analytics_value_source_settings));
                params.put(context.getString(R.string.analytics_key_first_time), context.getString(isFirstTime ? R.string.yes : R.string.no));

                Analytics.logEvent(context,
                        TrackingMode.MODE_ONE,
                        context.getString(R.string.analytics_event_name_tutorial_whats_new),
                        params);

                // Remember the displayed version
                sdk.preferences.putInt(R.string.whats_new_latest_displayed_version, latestVersionForWhatsNew);
                // Stored before the screen starts, so later automatic checks see latest equal to
                // displayed and stay quiet until the configured latest version changes.
                sdk.preferences.putBoolean(R.string.whats_new_ever_displayed, true);
                // Open What'sNew Screen
                context.startActivity(WhatIsNewActivity.createIntent(context, whatsNewBaseURL));
            }
            // Also reached when the inner branch was skipped, so callers cannot tell from true
            // alone whether the screen was actually opened.
            didShowWhatsNew = true;
        }

        return didShowWhatsNew;
    }
    /**
     * Applies the same feature flag and URL test as the automatic path of showWhatsNewIfNeeded,
     * without the version or first-use checks.
     */
    public static boolean isWhatsNewEnabled(A360Application app) {

        boolean isWhatsNewEnabled = app.getConfiguration().getBoolean(R.string.is_whats_new_enabled, false);
        String whatsNewBaseURL = sdk.getLocalizedString(R.string.whats_new_base_resource);

        return (isWhatsNewEnabled && !TextUtils.isEmpty(whatsNewBaseURL));
    }
    /**
     * A resource id of 0 means no source and gives an empty map; any other id gives one entry, the
     * source key mapped to that resolved string.
     */
    private static Map buildAnalyticsParams(Context context, int analyticsSourceToStringResId) {

        Map params = new android.support.v4.util.ArrayMap();

        if(analyticsSourceToStringResId != 0) {
            params.put(context.getString(R.string.analytics_key_source),
                       context.getString(analyticsSourceToStringResId));
        }
        return params;
    }
}
