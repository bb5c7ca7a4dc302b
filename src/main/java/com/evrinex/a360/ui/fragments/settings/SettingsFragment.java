/*
 * Builds the app's settings screen from an XML preference resource and wires each entry to its
 * action. onCreate inflates the preferences, looks each one up by its string-resource key, and
 * removes entries whose feature flag or configuration value is off. It then attaches click and
 * change listeners that log analytics events, open help, email or browser intents, show
 * confirmation and about dialogs, clear local caches, and send a drive-preference request to a
 * service. The listeners share the applicationContext local captured in onCreate, and the drive
 * switch and about entry keep state that spans clicks. onCreateView only removes the list dividers
 * from the inflated list.
 */
package com.evrinex.a360.ui.fragments.settings;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.AppConfig;
import com.evrinex.a360.R;
import com.evrinex.a360.actions.AppActions;
import com.evrinex.a360.utils.StringResources;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.BundleHandler;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.nwviewer.NwHelpers;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.service.content.DownloadFile.OfflineFileCleanupTask;
import com.evrinex.sdk.controller.service.users.PreferenceService;
import com.evrinex.sdk.model.entities.FileEntity;

import java.util.Map;

/**
 * Settings screen of the app.
 */
public final class SettingsFragment extends PreferenceFragment {
    /**
     * Log tag for the drive-toggle service callbacks, taken from the runtime class's simple name.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Session singleton, assigned in onCreate and read there only once, for the feedback flag.
     */
    private UserSession sdkServices;

    /**
     * Runs on every creation of the fragment, including recreation, so listeners are rebuilt each
     * time. findPreference can only succeed after addPreferencesFromResource has inflated the XML,
     * so that call must stay ahead of every lookup below.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final A360Application applicationContext = (A360Application) getActivity().getApplicationContext();
        this.sdkServices = UserSession.getInstance();
        // The default is false, so unless the session preferences store true under this key, the
        // feedback row is removed further down.
        final boolean isFeedbackEnabled = this.sdkServices.preferences.getBoolean(R.string.is_feedback_enabled, false);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null for a key missing from the XML, which is why most entries
        // are null-checked before use. prefVersion, prefHideSamples and the debug entries are
        // dereferenced without a check, so their keys must exist in the inflated XML.
        final Preference prefWhatsNew = findPreference(getResources().getString(R.string.pref_whats_new));
        final Preference prefHelp = findPreference(getResources().getString(R.string.pref_help));
        final Preference prefHowToUpload = findPreference(getResources().getString(R.string.pref_how_to_upload));
        final Preference prefFeedback = findPreference(getResources().getString(R.string.pref_feedback));
        final Preference prefForum = findPreference(getResources().getString(R.string.pref_community));
        final Preference prefClearRecentData = findPreference(getResources().getString(R.string.pref_clear_recent_data));
        final Preference prefClearLocalLMVFiles = findPreference(getResources().getString(R.string.pref_clear_local_lmv_files));
        final Preference prefSignOut = findPreference(getResources().getString(R.string.pref_sign_out));
        final Preference prefAbout = findPreference(getResources().getString(R.string.pref_about));
        final Preference prefPrivacyPolicy = findPreference(getResources().getString(R.string.pref_privacy_policy));
        final Preference prefHideSamples = findPreference(getResources().getString(R.string.pref_hide_samples));
        final SwitchPreference prefShowA360Drive = (SwitchPreference) findPreference(getResources().getString(R.string.pref_show_a360_drive));
        final Preference prefMore = findPreference(getString(R.string.pref_screen_improve_a360));

        if (prefMore != null) {
            // Replaces the static title with one formatted from the app name.
            prefMore.setTitle(StringResources.formatWithAppName(getResources(), R.string.preferences_more));
        }

        // The preference object stays referenced after removal, so the listener attached to it
        // later is set but never reachable from the screen.
        if (!isFeedbackEnabled) {
            // hide the feedback option from settings
            getPreferenceScreen().removePreference(prefFeedback);
        }

        // Set application version
        final Preference prefVersion = findPreference(getResources().getString(R.string.pref_version));
        // The version summary is a fixed string, not read from the package info.
        prefVersion.setSummary("3.4.2");

        // show entries for environments
        final Preference debugOnlyBaseUrlEditText = findPreference(getResources().getString(R.string.base_url_edit_text));
        final ListPreference debugOnlyListBaseUrl = (ListPreference) findPreference(getResources().getString(R.string.base_url));
        final AppConfig appConfig = applicationContext.getAppConfig();
        // The environment list is filled only when the app config supplies at least one entry
        // value; entries and entryValues are set together so labels and stored values stay paired
        // by index.
        if (appConfig != null && appConfig.entryValues != null && appConfig.entryValues.length > 0) {
            debugOnlyListBaseUrl.setEntries(appConfig.entries);
            debugOnlyListBaseUrl.setEntryValues(appConfig.entryValues);
        } else {
            getPreferenceScreen().removePreference(debugOnlyListBaseUrl);
        }

        // toggle sample designs
        if (!applicationContext.getConfiguration().getBoolean(R.string.sample_designs_enabled, false)) {
            getPreferenceScreen().removePreference(prefHideSamples);
        }
        prefHideSamples.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // A non-Boolean value is treated as false, so the analytics attribute then reads
                // "no".
                final boolean isHideSample = (newValue instanceof Boolean) ? ((Boolean) newValue).booleanValue() : false;
                final Map<String, String> analyticsAttributes = new ArrayMap<String, String>();
                analyticsAttributes.put(getString(R.string.analytics_key_hide),
                        getString(isHideSample ? R.string.analytics_value_yes : R.string.analytics_value_no));

                Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                        R.string.analytics_event_name_settings_hide_samples,
                        analyticsAttributes);
                // Returning true lets the framework persist the new value itself, since this
                // listener only reports analytics.
                return true;
            }
        });

        // toggle a360drive
        if (prefShowA360Drive != null) {
            // The drive switch stays only when both the app resource bool and the configuration
            // flag are true; otherwise it is removed and gets no listener.
            if (getResources().getBoolean(R.bool.app_display_a360_drive) &&
                    applicationContext.getConfiguration().getBoolean(R.string.display_show_a360_drive_toggle, false)) {

                prefShowA360Drive.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                        // Compares the requested state with the stored one (default true when
                        // never stored). For example, with the stored value true and the user
                        // turning the switch off, isChecked is false and hadSet is true, so the
                        // request path below runs; turning it back on to match the stored value
                        // returns true with no request.
                        final boolean isChecked = (newValue instanceof Boolean) && ((Boolean) newValue).booleanValue();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        boolean hadSet = prefs.getBoolean(getString(R.string.pref_show_a360_drive), true);

                        if (hadSet != isChecked) {
                            if (prefShowA360Drive != null) {
                                // Disabling the switch blocks further toggles while the service
                                // request is pending; it is re-enabled only in onBundle.
                                prefShowA360Drive.setEnabled(false);
                            }

                            // The new state goes to the service as an intent, and the result comes
                            // back through the BundleHandler callbacks below.
                            Intent intent = PreferenceService.createSetDrivePreferenceIntent(getActivity(), isChecked);
                            IntentAccessor.send(getActivity(), intent, new BundleHandler() {
                                @Override
                                public void onServiceSuccess(Bundle bundle) {
                                    Log.wtf(tag, "onServiceSuccess " + bundle);
                                    // setChecked both updates the UI and persists the value, which
                                    // is how the change is stored after the listener returned
                                    // false.
                                    prefShowA360Drive.setChecked(isChecked);
                                    final Map<String, String> analyticsAttributes = new ArrayMap<String, String>();
                                    analyticsAttributes.put(getString(R.string.analytics_key_enable),
                                            getString(isChecked ? R.string.analytics_value_yes : R.string.analytics_value_no));

                                    Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                                            R.string.analytics_event_name_settings_enable_drive,
                                            analyticsAttributes);
                                }

                                @Override
                                public void onServiceFailure(int errorCode, String message) {
                                    // On failure only the error code is logged; the switch keeps
                                    // its previous checked state because the change was rejected
                                    // earlier.
                                    Log.wtf(tag, "onServiceFailure " + errorCode);
                                }

                                @Override
                                public void onBundle(Bundle bundle) {
                                    Log.wtf(tag, "postServiceFinished " + bundle);
                                    if (prefShowA360Drive != null) {
                                        prefShowA360Drive.setEnabled(true);
                                    }
                                }
                            });
                            // Returning false stops the framework from persisting or showing the
                            // new value until the service confirms it.
                            return false;
                        } else {
                            return true;
                        }
                    }
                });
            } else {
                // toggle a360drive button only if we are given A360Drive access
                getPreferenceScreen().removePreference(prefShowA360Drive);
            }
        }

        // hide the environment and debug preferences
        final Preference prefDebugOpenInLmv = findPreference(getString(R.string.pref_debug_open_in_lmv));
        final PreferenceCategory prefDebugCategory = (PreferenceCategory) findPreference(getResources().getString(R.string.preferences_category_debug));
        final Preference prefDebugDisableDataMigration = findPreference(getString(R.string.pref_debug_disable_data_migration));
        // This runs after the environment check above, so the base URL list, its edit field, the
        // debug category and both debug entries are removed in every case.
        getPreferenceScreen().removePreference(debugOnlyListBaseUrl);
        getPreferenceScreen().removePreference(debugOnlyBaseUrlEditText);
        getPreferenceScreen().removePreference(prefDebugCategory);
        getPreferenceScreen().removePreference(prefDebugOpenInLmv);
        getPreferenceScreen().removePreference(prefDebugDisableDataMigration);

        if (prefWhatsNew != null) {
            // Whats-new is kept only when the app reports the feature enabled; a click passes true
            // as the third argument to showWhatsNewIfNeeded.
            if (AppActions.isWhatsNewEnabled(applicationContext)) {
                prefWhatsNew.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        AppActions.showWhatsNewIfNeeded(getActivity(), applicationContext, true);
                        return true;
                    }
                });
            } else {
                // eventually remove whats new feature according to feature config
                getPreferenceScreen().removePreference(prefWhatsNew);
            }
        }

        if (prefHelp != null) {
            // Help stays only when the help desk is reported available, and the settings source
            // value is passed for analytics.
            if (AppActions.isHelpDeskAvailable()) {
                prefHelp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        AppActions.openHelp(getActivity(), R.string.analytics_value_source_settings);
                        return true;
                    }
                });
            } else {
                getPreferenceScreen().removePreference(prefHelp);
            }
        }

        // check if we need to add the how to upload option to the settings menu
        if (prefHowToUpload != null) {
            // The how-to-upload entry depends on AppActions.isAvailable, and false is passed as
            // the last argument when opening it.
            if (AppActions.isAvailable()) {
                prefHowToUpload.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        AppActions.openHowToUpload(getActivity(),
                                R.string.analytics_value_source_settings, false);
                        return true;
                    }
                });
            } else {
                getPreferenceScreen().removePreference(prefHowToUpload);
            }
        }

        // check if we need to add the feedback option to the settings menu
        if (prefFeedback != null) {
            prefFeedback.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // The analytics event is logged before the attached-activity check, so it is
                    // recorded even when no email intent is started.
                    final Map<String, String> analyticsAttributes =
                            new ArrayMap<String, String>();
                    analyticsAttributes.put(getString(R.string.analytics_key_source),
                            getString(R.string.analytics_value_source_settings));
                    Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                            getString(R.string.analytics_event_name_support_feedback),
                            analyticsAttributes);

                    // The check covers a fragment already detached from its activity, where
                    // getActivity returns null.
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // The address comes from configuration with a null default, and it goes
                        // into a one-element EXTRA_EMAIL array either way.
                        String supportEmail = applicationContext.getConfiguration().getString(R.string.support_email, null);
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{supportEmail});
                        emailIntent.setType("text/html");

                        // Invoke share menu
                        startActivity(Intent.createChooser(emailIntent, "Send mail"));
                    }

                    return true;
                }
            });
        }

        // check if we need to add the community option to the settings menu
        if (prefForum != null) {
            prefForum.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final Map<String, String> analyticsAttributes =
                            new ArrayMap<String, String>();
                    analyticsAttributes.put(getString(R.string.analytics_key_source),
                            getString(R.string.analytics_value_source_settings));
                    Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                            getString(R.string.analytics_event_name_support_community),
                            analyticsAttributes);

                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        // A missing or empty forum URL shows a toast instead of opening anything.
                        String url = applicationContext.getConfiguration().getString(R.string.forums_url, null);
                        if (url != null && !url.isEmpty()) {
                            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                                url = "http://" + url;
                            }

                            // Open the forum in a browser
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(url));
                            getActivity().startActivity(browserIntent);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.settings_community_no_forum_url_error), Toast.LENGTH_SHORT).show();
                        }

                    }

                    return true;
                }
            });
        }

        // Sign out
        if (prefSignOut != null) {
            prefSignOut.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Sign-out itself happens only after the shared confirmation dialog, not here.
                    AppActions.showSignOutConfirmation(getActivity(), R.string.analytics_value_source_settings);
                    return true;
                }
            });
        }

        // Clear the recent data
        if (prefClearRecentData != null) {
            prefClearRecentData.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // The reset runs only after the user confirms; "no" has a null listener and
                    // just dismisses.
                    final android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.preferences_clear_recent_data)
                            .setMessage(R.string.preferences_clear_recent_data_are_you_sure)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                                            getString(R.string.analytics_event_name_settings_clear_recent_data));
                                    // Reset the last accessed time of all files with a bulk update
                                    ContentValues values = new ContentValues();
                                    // Setting LAST_ACCESSED to 0 for all rows is what clears the
                                    // recent list, so no file rows are deleted.
                                    values.put("LAST_ACCESSED", 0);

                                    // AsyncQueryHandler is abstract, hence the empty anonymous
                                    // subclass; with no onUpdateComplete override the result of
                                    // the update is ignored.
                                    final AsyncQueryHandler handlerToDispatchIntents = new AsyncQueryHandler(getActivity().getContentResolver()) {
                                    };

                                    // Null selection and selection args make the update apply to
                                    // every row under FileEntity.CONTENT_URI; the token -1 and
                                    // null cookie are unused because no completion callback is
                                    // handled. The update runs off the UI thread.
                                    handlerToDispatchIntents.startUpdate(-1, null, FileEntity.CONTENT_URI, values, null, null);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();

                    return true;
                }
            });
        }

        // Clear the local lmv files
        if (prefClearLocalLMVFiles != null) {
            prefClearLocalLMVFiles.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.preferences_clear_local_files)
                            .setMessage(R.string.preferences_clear_local_files_are_you_sure)

                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    // Two caches are cleared: the viewer helper's files
                                    // synchronously, then the offline files through their own
                                    // task.
                                    NwHelpers.getHelper().clearCacheFiles(getActivity());
                                    // The offline cleanup task is started with the activity as its
                                    // context and not awaited; no completion feedback is shown.
                                    new OfflineFileCleanupTask(getActivity()).execute();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();

                    return true;
                }
            });
        }

        // Show the about dialog
        if (prefAbout != null) {
            prefAbout.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                // Held per listener instance so a click while the dialog is still showing does not
                // open a second one; a dismissed dialog is rebuilt on the next click.
                private Dialog aboutDialog;

                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    if (aboutDialog == null || !aboutDialog.isShowing()) {
                        final LayoutInflater inflater = LayoutInflater.from(getActivity());
                        final View aboutLayout = inflater.inflate(R.layout.about, null);
                        final TextView tv = (TextView) aboutLayout.findViewById(R.id.about_main_title);
                        if (tv != null) {
                            // The title is formatted with the app-name parameter substituted.
                            tv.setText(StringResources.formatString(getResources(), R.string.about_main_title, new int[]{R.string.app_name_param}));
                        }
                        final StringBuilder sb = new StringBuilder();
                        // Builds "<build id> (<build number>). arch: <ARCH>", where ARCH is the
                        // first three characters of the JVM os.arch property uppercased, for
                        // example "aarch64" gives "AAR" and "x86_64" gives "X86".
                        sb.append("gdf0999fc6").append(" (").append(30420000);
                        final String arcStr = System.getProperty("os.arch").substring(0, 3).toUpperCase();
                        sb.append("). arch: ").append(arcStr);
                        final TextView tvBlock = (TextView) aboutLayout.findViewById(R.id.about_text_block_version_info);
                        tvBlock.setText(sb.toString());

                        final TextView tvDebugBlock = (TextView) aboutLayout.findViewById(R.id.about_text_block_version_debug_info);
                        // The debug-info view is optional in the layout, so it is filled only when
                        // present.
                        if (tvDebugBlock != null) {
                            tvDebugBlock.setText("LMV Version 15.0.21");
                        }

                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity())
                                .setTitle(R.string.preferences_about)
                                .setView(aboutLayout)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // do nothing
                                    }
                                });

                        // show() returns the created dialog, which is kept for the isShowing check
                        // on later clicks.
                        aboutDialog = builder.show();
                    }
                    return true;
                }
            });
        }

        if (prefPrivacyPolicy != null) {
            prefPrivacyPolicy.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // isAdded guards against a detached fragment before getActivity is
                    // dereferenced.
                    if (isAdded() && getActivity().getApplicationContext() != null) {
                        String privacyPolicyUrl = applicationContext.getConfiguration().getString(R.string.privacy_policy_url, null);
                        // TextUtils.isEmpty covers both null and "", and unlike the forum entry an
                        // empty URL does nothing without any message.
                        if (!TextUtils.isEmpty(privacyPolicyUrl)) {

                            if (!privacyPolicyUrl.startsWith("https://") && !privacyPolicyUrl.startsWith("http://")) {
                                privacyPolicyUrl = "http://" + privacyPolicyUrl;
                            }

                            // Open the privacy policy in a browser
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            final Uri uri = Uri.parse(privacyPolicyUrl);
                            intent.setData(uri);
                            getActivity().startActivity(intent);
                        }
                    }
                    return true;
                }
            });
        }

        // The screen-view event is logged only on first creation; recreation after a configuration
        // change passes a non-null bundle and skips it.
        if (savedInstanceState == null) {
            Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO, getString(R.string.analytics_event_name_screen_settings));
        }
    }

    /**
     * Calls the framework's inflation first, then finds the standard android.R.id.list and removes
     * its divider; any other view type or a missing list leaves the view unchanged.
     */
    @Override
    public View onCreateView(final LayoutInflater inflator, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflator, container, savedInstanceState);
        if (view != null) {
            final View lv = view.findViewById(android.R.id.list);
            if (lv != null && lv instanceof ListView) {
                ((ListView) lv).setDivider(null);
            }
        }

        return view;
    }
}
