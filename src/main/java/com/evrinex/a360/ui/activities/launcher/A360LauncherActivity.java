/*
 * Entry activity that turns the launching intent into a LaunchData and routes it. onCreate parses
 * the intent, may extract expansion-pack content, and then does one of three things: it resolves a
 * public link or public viewer, hands an external link to a chooser, or starts the migration path.
 * The numbered callback classes carry each asynchronous step back here. The main chain runs from
 * proceedWithMigration through A360LauncherActivity$6 and ensureExpansionFiles to continueLaunch.
 * continueLaunch either asks AccountManager for a login, which resumes in onActivityResult under
 * request code 999, or starts MainPageActivity and finishes. launchData is the state shared across
 * these steps, and callbacks clear it on failure so later steps treat the launch as ordinary.
 */
package com.evrinex.a360.ui.activities.launcher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipEntryRO;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.evrinex.a360.A360Application;
import com.evrinex.a360.A360Application$3;
import com.evrinex.a360.MigrationCallback;
import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.controller.ConfigService;
import com.evrinex.a360.controller.analytics.AnalyticsService;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.viewpager.IntroductionActivity;
import com.evrinex.a360.ui.fragments.storage.PasswordProtectionDialog;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.DataMigrationHelper;
import com.evrinex.a360.utils.ProductType;
import com.evrinex.a360.utils.StringResources;
import com.evrinex.a360.utils.crash.CrashReporter;
import com.evrinex.a360.utils.expansion.ExpansionFile;
import com.evrinex.a360.utils.expansion.ExpansionUnzipper;
import com.evrinex.a360.utils.expansion.ExpansionUtils;
import com.evrinex.expansionlibrary.vending.expansion.downloader.DownloadProgressInfo;
import com.evrinex.expansionlibrary.vending.expansion.downloader.Helpers;
import com.evrinex.expansionlibrary.vending.expansion.downloader.IDownloaderClient;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.controller.service.users.PreferenceService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.launch.ExternalLinkLaunchData;
import com.evrinex.sdk.model.launch.FileLaunchData;
import com.evrinex.sdk.model.launch.FileLaunchData.FileLaunchReason;
import com.evrinex.sdk.model.launch.FileLaunchData.FileLaunchSource;
import com.evrinex.sdk.model.launch.HubLaunchData;
import com.evrinex.sdk.model.launch.LaunchData;
import com.evrinex.sdk.model.launch.PublicLinkLaunchData;
import com.evrinex.sdk.model.launch.PublicViewerLaunchData;
import com.evrinex.sdk.model.launch.UploadFileLaunchData;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * IDownloaderClient is implemented only to report expansion-download states to analytics and to
 * log progress.
 */
public class A360LauncherActivity extends Activity implements IDownloaderClient {

    /**
     * Package-visible so the callback classes can tag their log lines with it.
     */
    static final String LOG_TAG = "A360LauncherActivity";

    /**
     * Extra keys shared by createPushNotificationIntent and the check in onCreate. Both extras
     * must be present and non-empty for the notification-opened event to be tracked.
     */
    private static final String PUSH_NOTIFICATION_ID = "PUSH_NOTIFICATION_ID";
    private static final String PUSH_NOTIFICATION_MESSAGE = "PUSH_NOTIFICATION_MESSAGE";

    private AccountManagerCallback<Bundle> accountCallback;
    /**
     * Null means a plain launch. handleLaunchIntent sets it, and callbacks read or clear it. Its
     * launchType decides in continueLaunch whether login can be skipped.
     */
    LaunchData launchData = null;
    /**
     * Set only when the login flow returns to onActivityResult with a success result; it is passed
     * on to MainPageActivity as an extra.
     */
    boolean didUserLogin = false;

    A360Application app;
    UserSession session;

    /**
     * Builds an explicit intent to this activity carrying the notification id and message, which
     * onCreate reads back for analytics.
     */
    public static Intent createPushNotificationIntent(Context context, String id, String message) {
        Intent intent = new Intent(context, A360LauncherActivity.class);
        intent.putExtra(PUSH_NOTIFICATION_ID, id);
        intent.putExtra(PUSH_NOTIFICATION_MESSAGE, message);

        return intent;
    }

    /**
     * The order of the checks sets precedence: a file id wins over a public link, which wins over
     * a hub, then a viewer id, then a VIEW intent with a path, then an external url. For example,
     * a uri with both file=F and public=P yields FileLaunchData for F. Without data, extras from
     * the download service or a SEND with a stream are used. When nothing matches, launchData
     * keeps whatever value it had before.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent.getData() != null) {
            Uri uri = intent.getData();
            String publicLink = uri.getQueryParameter("public");
            String publicViewer = uri.getQueryParameter("viewer");
            // Only the exact value "1" marks the link as protected; any other value, or no
            // parameter, means unprotected.
            boolean isProtected = "1".equals(uri.getQueryParameter("protected"));
            String externalLink = uri.getQueryParameter("url");
            String hubId = uri.getQueryParameter("hub");
            String fileId = uri.getQueryParameter("file");
            String intentPath = uri.getPath();

            try {
                // The hub id is URL-encoded once when non-empty, and an empty or null id is left
                // as is. If encoding throws, the raw id is kept.
                hubId = TextUtils.isEmpty(hubId) ? hubId : URLEncoder.encode(hubId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(fileId)) {
                launchData = new FileLaunchData(fileId, hubId, FileLaunchSource.UrlScheme, FileLaunchReason.Link);
            } else if (!TextUtils.isEmpty(publicLink)) {
                new StringBuilder("Sent public link : ").append(publicLink).append(" At Hub : ").append(hubId).append(" Is protected : ").append(isProtected);
                launchData = new PublicLinkLaunchData(hubId, publicLink, isProtected);
            } else if (!TextUtils.isEmpty(hubId)) {
                launchData = new HubLaunchData(hubId);
            } else if (!TextUtils.isEmpty(publicViewer)) {
                launchData = new PublicViewerLaunchData(publicViewer);
            } else if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW) && !TextUtils.isEmpty(intentPath)) {
                launchData = new UploadFileLaunchData();
            } else if (!TextUtils.isEmpty(externalLink)) {
                launchData = new ExternalLinkLaunchData(externalLink);
            } else {
                Log.wtf(LOG_TAG, "mLaunchData is not set!!!");
            }
        } else if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey(DownloadFileService.EXTRA_DOWNLOADED_FILE_ENTITY)
                    && extras.containsKey(DownloadFileService.EXTRA_DOWNLOADED_HUB_ID)) {
                // Only the entity's id is kept; the hub id comes from a separate extra.
                FileEntity entity = (FileEntity) intent.getSerializableExtra(DownloadFileService.EXTRA_DOWNLOADED_FILE_ENTITY);
                String hubId = intent.getStringExtra(DownloadFileService.EXTRA_DOWNLOADED_HUB_ID);
                launchData = new FileLaunchData(entity.id, hubId, FileLaunchSource.Intent, FileLaunchReason.Link);
            } else if (intent.hasExtra(Intent.EXTRA_STREAM) && getIntent().getAction().equals(Intent.ACTION_SEND)) {
                launchData = new UploadFileLaunchData();
            }
        }
    }

    /**
     * The layout is set first because handlePublicLink looks up the progress bar in it.
     */
    private void launchPublicLink(final PublicLinkLaunchData publicLinkLaunchData) {
        setContentView(R.layout.activity_launcher);
        handlePublicLink(publicLinkLaunchData);
    }

    /**
     * Requests the public link's data with the password, which is null for unprotected links. The
     * reply goes to A360LauncherActivity$4, which receives loginFirst as its fromPasswordDialog
     * flag together with a fresh FileOpener.
     */
    void openPublicLink(final PublicLinkLaunchData publicLinkLaunchData, final String password,
            final boolean loginFirst) {
        final FileOpener fileAction = new FileOpener();

        Intent intent = StorageService.getPublicLinkDataIntent(this,
                publicLinkLaunchData.publicId,
                publicLinkLaunchData.hubId,
                password);

        IntentAccessor.send(this, intent,
                new A360LauncherActivity$4(this, password, publicLinkLaunchData, loginFirst, fileAction));
    }

    /**
     * Looks up the viewer id and leaves it to A360LauncherActivity$3 to open the file or fall back
     * to migration.
     */
    private void launchPublicViewer(final PublicViewerLaunchData publicViewerLaunchData) {
        setContentView(R.layout.activity_launcher);
        IntentAccessor.send(this, StorageService.getPublicViewerLinkIntent(this, publicViewerLaunchData
                .viewerId),
                new A360LauncherActivity$3(this));
    }

    /**
     * The steps run in a fixed order. First comes one-time work on a fresh start: crash reporting,
     * the analytics session, and the config and preference fetches. Then come push tracking,
     * intent parsing, the one-time version and first-launch checks, expansion extraction, and
     * finally routing by launch type. Everything guarded by savedInstanceState == null is skipped
     * when the activity is recreated, for example after rotation.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        new StringBuilder("Device metric information:\n densityDpi=").append(metrics.densityDpi)
                .append(" density=").append(metrics.density)
                .append(" widthPixels=").append(metrics.widthPixels)
                .append(" heightPixels=").append(metrics.heightPixels);
        new StringBuilder("Device information:\n MODEL=").append(Build.MODEL)
                .append(" BRAND=").append(Build.BRAND)
                .append(" DEVICE=").append(Build.DEVICE)
                .append(" MANUFACTURER=").append(Build.MANUFACTURER);

        // Assign a reference to our global app object
        app = (A360Application) getApplication();

        session = UserSession.getInstance();

        // With readAgain false, the XML defaults are applied only the first time, so later runs
        // keep values already stored.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        if (savedInstanceState == null) {
            CrashReporter.init(app);

            // Analytics starts only for a valid session. The missing counter reads as -1 before
            // the increment, so the first session reports login count 0 and the next reports 1.
            if (!session.sessionInvalid) {
                // initialize analytics sdk
                Analytics.start(getApplicationContext());

                //first session start
                Map<String, String> params = new ArrayMap<>();
                int analyticsLoginCounter = app.getPreferences().getInt(R.string.analytics_session_start_login_counter, -1) + 1;
                app.getPreferences().putInt(R.string.analytics_session_start_login_counter, analyticsLoginCounter);
                params.put(getString(R.string.analytics_key_login_count), String.valueOf(analyticsLoginCounter));
                Analytics.logEvent(this, TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_session_start), params);
            }

            // start downloading the config file
            IntentAccessor.send(this, ConfigService.createFetchIntent(this, true), new A360LauncherActivity$1(this));

            // download user preferences
            if (session.getAccountInfo() != null) {
                // Preferences are fetched only when account info exists, and the null callback
                // means the result is not handled here.
                IntentAccessor.send(this,
                        PreferenceService.createGetDrivePreferenceIntent(this, "A360".equals(ProductType.A360.name())),
                        null);
            }
        }

        // The extras are read from the creating intent, so a notification delivered through
        // onNewIntent is not tracked.
        if (getIntent() != null && getIntent().hasExtra(PUSH_NOTIFICATION_ID) && getIntent().hasExtra(PUSH_NOTIFICATION_MESSAGE)) {
            String pushNotificationId = getIntent().getExtras().getString(PUSH_NOTIFICATION_ID);
            String pushNotificationMessage = getIntent().getExtras().getString(PUSH_NOTIFICATION_MESSAGE);
            if (!TextUtils.isEmpty(pushNotificationId) && !TextUtils.isEmpty(pushNotificationMessage)) {
                AnalyticsHelper.trackNotificationOpened(this, pushNotificationId, pushNotificationMessage);
            }
        }

        // Parsing runs on every creation, so launchData is rebuilt from the intent after
        // recreation as well.
        handleLaunchIntent(getIntent());

        // This single callback instance is reused by every addAccount call made from
        // continueLaunch.
        accountCallback = new A360LauncherActivity$2(this);

        if (savedInstanceState == null) {
            if ("A360Production".equals("A360Internal")) {
                int lastVersionCode = app.getPreferences().getInt(R.string.pref_last_version_code, Integer
                        .MIN_VALUE);
                new StringBuilder("Previous version ").append(lastVersionCode).append(" ActiveDirectory version 1210000");
                if (lastVersionCode > 0 && lastVersionCode < 1210000) {
                    session.logout();
                }
            }

            // The flag is written before the event is sent, so the first-launch event is logged at
            // most once.
            boolean isFirstLaunchReported = app.getPreferences().getBoolean(R.string.prefs_analytics_first_launch_reported, false);
            if (!isFirstLaunchReported) {
                app.getPreferences().putBoolean(R.string.prefs_analytics_first_launch_reported, true);
                Analytics.logEvent(this, TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_first_launch));
            }
        }

        // Extraction is attempted only when checkExpansionFiles confirms every OBB found, and then
        // only if a check is forced or the content is not yet unzipped.
        boolean expansionFilesInstalled = checkExpansionFiles();
        if (expansionFilesInstalled) {
            try {
                if (app.forceExpansionCheck || !ExpansionUtils.isExpansionUnzipped(this)) {
                    int mainVersion = app.getMainVersion();
                    int patchVersion =  app.getPatchVersion();
                    String packageName =  getPackageName();

                    // Collects the main and patch OBB paths under Android/obb/<package> on
                    // external storage, by the same rule as checkExpansionFiles: a positive
                    // version and an existing file.
                    Vector<String> fileList = new Vector<String>();
                    // check the different OBB files, main and patch
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Build the full path to the app's expansion files
                        File root = Environment.getExternalStorageDirectory();
                        File expPath = new File(root.toString() + "/Android/obb/" + packageName);

                        if (expPath.exists()) {
                            if (mainVersion > 0) {
                                String strMainPath = expPath + File.separator + "main." + mainVersion
                                                     + "." + packageName + ".obb";
                                File main = new File(strMainPath);
                                if (main.isFile()) {
                                    fileList.add(strMainPath);
                                }
                            }
                            if (patchVersion > 0) {
                                String strPatchPath = expPath + File.separator + "patch." + patchVersion
                                                      + "." + packageName + ".obb";
                                File patch = new File(strPatchPath);
                                if (patch.isFile()) {
                                    fileList.add(strPatchPath);
                                }
                            }
                        }
                    }

                    String[] filePathList = new String[fileList.size()];
                    fileList.toArray(filePathList);

                    // A null result is treated as a missing pack. Its IOException, like any from
                    // unzipping, is swallowed by the catch below, so the launch goes on without
                    // extraction.
                    ZipResourceFile expansionFile = APKExpansionSupport.getResourceZipFile(filePathList);
                    if (expansionFile == null) {
                        throw new IOException("Tried to unzip files from non-existent expansion pack. "
                                              + "Are you sure you have the file main.30420000."
                                              + getPackageName()
                                              + ".obb under the folder /Android/obb/ in your sd card?");
                    }

                    // The archive named by the first entry is handed to ExpansionUnzipper with the
                    // folder from ExpansionUtils; a pack with no entries skips extraction.
                    Collection<ZipEntryRO> files = expansionFile.mHashMap.values();
                    ZipEntryRO[] zipEntryFiles =  files.toArray(new ZipEntryRO[files.size()]);

                    // Unzip files only when required
                    if (zipEntryFiles.length > 0) {
                        File unzipped = new File(ExpansionUtils.getUnzipFolderPath(this));
                        ExpansionUnzipper.unzip(zipEntryFiles[0].mZipFileName, unzipped);

                        if (unzipped.exists()) {
                            new StringBuilder("unzipped : ").append(unzipped.getAbsolutePath());
                        }
                    }
                }
            } catch (IOException error) {
                //do nothing
            }
        }

        // Public links and viewers are resolved asynchronously through their callbacks. An
        // external link is shown in a chooser and the launcher finishes. Every other case,
        // including a null launchData, goes to migration.
        if (launchData != null && launchData.launchType == LaunchData.LaunchType.PUBLIC_LINK) {
            launchPublicLink((PublicLinkLaunchData) launchData);
        } else if (launchData != null && launchData.launchType == LaunchData.LaunchType.PUBLIC_VIEWER) {
            launchPublicViewer((PublicViewerLaunchData) launchData);
        } else if (launchData != null && launchData.launchType == LaunchData.LaunchType.EXTERNAL_LINK) {
            ExternalLinkLaunchData externalLinkLaunchData = (ExternalLinkLaunchData) launchData;
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(externalLinkLaunchData.getExternalLink())), getString(R.string.open_with)));
            finish();
        } else {
            // On recreation, proceed is false, so A360LauncherActivity$6.onSuccess does nothing
            // further.
            proceedWithMigration(savedInstanceState == null);
        }
    }

    /**
     * When migration is pending and the device is offline, the retry view is shown first;
     * execution still continues to the maintenance check below.
     */
    void proceedWithMigration(final boolean proceed) {
        new StringBuilder("Migration Proceed ").append(proceed)
                .append(", isWip2MigrationCompleted() = ").append(app.isWip2MigrationCompleted())
                .append(", hasNetworkConnection() = ").append(HttpRequests.isNetworkConnected(this));

        if (!app.isWip2MigrationCompleted() && !HttpRequests.isNetworkConnected(this)) {
            setContentView(R.layout.activity_launcher);
            showRetryMessage(false, null);
        }

        A360Application application = app;
        MigrationCallback callback = new A360LauncherActivity$6(this, proceed);
        // Outside maintenance, onSuccess runs synchronously. In maintenance, onPrepare sets the
        // layout and the config is fetched again, with A360Application$3 receiving the activity
        // and callback for the outcome.
        if (!application.getPreferences().getBoolean(R.string.in_maintenance, false)) {
            callback.onSuccess();
        } else {
            // while in maintenance, refresh the config before continuing
            callback.onPrepare();
            IntentAccessor.send(application, ConfigService.createFetchIntent(application, true),
                    new A360Application$3(application, this, callback));
        }
    }

    /**
     * With maintenance false, it shows the generic connectivity text and a no-internet toast. With
     * maintenance true, it shows the given error, or the maintenance text formatted with the app
     * name when the error is empty, and logs an event. Both cases hide the progress bar and show
     * the retry button, whose listener restarts the flow. The activity_launcher layout must
     * already be set, since every view is looked up in it.
     */
    final void showRetryMessage(boolean maintenance, String error) {
        TextView retryMessage = (TextView) findViewById(R.id.activity_launcher_retry_message);
        if (!maintenance) {
            retryMessage.setText(R.string.data_migration_needs_connectivity_general);
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();

        } else {
            retryMessage.setText(TextUtils.isEmpty(error) ? StringResources.formatWithAppName(getResources(),
                    R.string.error_context_server_maintenance) : error);

            Analytics.logEvent(this,
                    TrackingMode.MODE_ONE,
                    R.string.analytics_event_name_debug_launcher_maintenance_message_displayed,
                    null);
        }

        findViewById(R.id.activity_launcher_retry).setOnClickListener(new A360LauncherActivity$8(this));

        findViewById(R.id.activity_launcher_progress_bar).setVisibility(View.INVISIBLE);
        findViewById(R.id.activity_launcher_retry).setVisibility(View.VISIBLE);
        retryMessage.setVisibility(View.VISIBLE);
    }

    /**
     * loginFirst is true only when both session account info and a stored account exist. It is
     * passed through the dialog and lookup callbacks and later inverted into continueLaunch's
     * login requirement. Protected links hide the progress bar and show the password dialog; all
     * other links are requested at once without a password.
     */
    void handlePublicLink(final PublicLinkLaunchData publicLinkLaunchData) {
        Account account = AccountHelper.getAccount(getApplicationContext(), session);
        boolean loginFirst = session.getAccountInfo() != null && account != null;
        if (publicLinkLaunchData.isProtected) {
            findViewById(R.id.activity_launcher_progress_bar).setVisibility(View.INVISIBLE);
            PasswordProtectionDialog fragment = PasswordProtectionDialog.newInstance();
            // setCancelable(false) stops back presses and outside touches from dismissing the
            // dialog.
            fragment.setCancelable(false);

            fragment.listener = new A360LauncherActivity$5(this, publicLinkLaunchData, loginFirst);

            getFragmentManager().beginTransaction().add(fragment, "publicLinkPasswordDialog").commit();
        } else {
            openPublicLink(publicLinkLaunchData, null, loginFirst);
        }
    }

    /**
     * The flag reaches continueLaunch as loginIsRequired. When migrate returns false, the launch
     * continues immediately; otherwise A360LauncherActivity$9 continues it.
     */
    void ensureExpansionFiles(final boolean downloadManagerCallback) {
        boolean result = DataMigrationHelper.migrate(this, app,
                new A360LauncherActivity$9(this, downloadManagerCallback));
        if (!result) {
            continueLaunch(downloadManagerCallback);
        }
    }

    /**
     * Checks that the expansion files found on external storage exist with their expected sizes.
     */
    private boolean checkExpansionFiles() {
        // Builds the same OBB paths as onCreate and records each found file's current length as
        // its expected size. Helpers.doesFileExist then checks each expected name and size. The
        // result is false when no file is found or any check fails; for example, with a main pack
        // present and patch version 0, only the main file is checked.
        int mainVersion = app.getMainVersion();
        int patchVersion =  app.getPatchVersion();
        String packageName =  getPackageName();

        ExpansionFile main = null;
        ExpansionFile patch = null;

        List<ExpansionFile> files = new ArrayList<>();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Build the full path to the app's expansion files
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + "/Android/obb/" + packageName);

            if (expPath.exists()) {
                if (mainVersion > 0) {
                    String strMainPath = expPath + File.separator + "main." + mainVersion
                                         + "." + packageName + ".obb";
                    File main_temp = new File(strMainPath);
                    if (main_temp.isFile()) {
                        main = new ExpansionFile(true, mainVersion, main_temp.length(), strMainPath);
                        files.add(main);
                    }
                }
                if (patchVersion > 0) {
                    String strPatchPath = expPath + File.separator + "patch." + patchVersion
                                          + "." + packageName + ".obb";
                    File patch_temp = new File(strPatchPath);
                    if (patch_temp.isFile()) {
                        patch = new ExpansionFile(false, patchVersion, patch_temp.length(), strPatchPath);
                        files.add(patch);
                    }
                }
            }
        }

        boolean allFilesExists = false;

        if (files.size() != 0) {
            allFilesExists = true;
            for (ExpansionFile file : files) {
                // Build the expansion's full name
                String strFileName = Helpers.getExpansionAPKFileName(this, file.isMain, file.version);
                // Check that expansion file exists or not
                if (!Helpers.doesFileExist(this, strFileName, file.size, false)) {
                    allFilesExists = false;
                    break;
                }
            }
        }

        return allFilesExists;
    }

    final void continueLaunch(boolean loginIsRequired) {
        // Login is optional only when launchData has a type whose isLoginMandatory is false, so a
        // null launchData or type counts as login required.
        boolean loginOptional = launchData != null && launchData
                .launchType != null && !launchData
                .launchType.isLoginMandatory();

        // show the login unless the launch type does not need it
        if (loginIsRequired && !loginOptional) {
            // The authenticator is told to use IntroductionActivity, and its result returns
            // through accountCallback and then onActivityResult.
            Bundle extras = new Bundle();
            extras.putString("ACCOUNT_AUTHENTICATOR_ACTIVITY", IntroductionActivity.class.getName());
            extras.putBoolean("INTENT_EXTRA_SHOW_TRY_ME_WITH_LOGIN", false);

            Context context = getApplicationContext();
            new StringBuilder("addVendorAccountFromActivity is called. type: ").append(session.delegate.accountType);
            AccountManager.get(context).addAccount(session.delegate.accountType, context.getString(R
                    .string.auth_type), null, extras, null, accountCallback, null);

            // The toast explains the login prompt only when a launch, such as a file link, is
            // waiting.
            if (launchData != null) {
                Toast.makeText(A360LauncherActivity.this,
                        R.string.login_before_viewing_file,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent = new Intent();
            // upload-file launches are handled separately
            if (launchData != null && launchData.launchType.equals(LaunchData.LaunchType.UPLOAD_FILE)) {
                handleUploadFileLaunch();
            } else {
                Analytics.setScreenName(this, session.getAnalyticsId());
                AnalyticsService.startAnalytics(this);

                //Log analytics user properties
                //Employee property
                boolean isEmployee = session.getAccountInfo() != null &&
                                     !TextUtils.isEmpty(session.getAccountInfo().userInfo.email) &&
                                     session.getAccountInfo().userInfo.email.endsWith("@vendor.example");
                Analytics.setUserProperty(this, getString(R.string.analytics_key_user_property_employee),
                        isEmployee ? getString(R.string.analytics_value_yes) : getString(R.string
                                .analytics_value_no));
                //Default language property
                Analytics.setUserProperty(this, getString(R.string.analytics_key_user_property_language),
                        Locale.getDefault().getDisplayLanguage(Locale.US));

                // Add launch data if available.
                if (launchData != null) {
                    // The launch data travels to MainPageActivity as extras, so an opened link
                    // survives the hand-off.
                    intent.putExtras(launchData.toBundle());
                }

                //Increment launch counter
                int launchCounter = app.getPreferences().getInt(R.string.analytics_loading_counter, 0) + 1;
                // The counter starts at 1 because the missing value reads as 0.
                app.getPreferences().putInt(R.string.analytics_loading_counter, launchCounter);

                intent.setComponent(new ComponentName(A360LauncherActivity.this, MainPageActivity.class));
                intent.putExtra("MainPageActivity.INTENT_DID_USER_DO_A_LOGIN", didUserLogin);
                // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainPageActivity
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The launcher finishes so that back does not return to it.
                finish();
            }
        }
    }

    // No-op.
    protected void handleUploadFileLaunch() {

    }

    @Override
    public final void onDownloadStateChanged(int newState) {
        String statusText =  getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        new StringBuilder("onDownloadStateChanged = ").append(newState).append(" > ").append(statusText);

        Map<String, String> params = new ArrayMap<>();
        // State 5 is reported as success, and states 15 through 19 as failure with the state as
        // error code; all other states are not reported.
        if (newState == 5) {
            params.put((getString(R.string.analytics_key_status)), getString(R.string.analytics_value_status_success));
            Analytics.logEvent(this, TrackingMode.MODE_TWO,
                    getString(R.string.analytics_event_name_download_expansion_pack_manually),
                    params);
        } else if (newState == 19 || newState == 15 || newState == 16 || newState == 17 || newState == 18) {
            params.put((getString(R.string.analytics_key_status)), getString(R.string.analytics_value_status_failure));
            params.put(getString(R.string.analytics_key_error_code), String.valueOf(newState));
            Analytics.logEvent(this, TrackingMode.MODE_TWO,
                    getString(R.string.analytics_event_name_download_expansion_pack_manually),
                    params);
        }
    }

    @Override
    public final void onDownloadProgress(DownloadProgressInfo progress) {
        new StringBuilder("DownloadProgressInfo = ").append(progress);
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder("onActivityResult requestCode=").append(requestCode)
                .append(" resultCode=").append(resultCode)
                .append(" data=").append(data);
        // 999 matches the request code A360LauncherActivity$2 uses to start the authenticator's
        // intent. OK, or result 1, marks a login and continues without requiring another. Cancel
        // finishes the launcher unless both session account info and a stored account exist, in
        // which case the launch continues without login. Any other result code does nothing.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK || resultCode == 1) {
                didUserLogin = true;
                continueLaunch(false);
            } else if (resultCode == RESULT_CANCELED) {
                Account account = AccountHelper.getAccount(getApplicationContext(), session);
                if (session.getAccountInfo() == null || account == null) {
                    finish();
                } else {
                    ensureExpansionFiles(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops analytics unconditionally, including when onCreate skipped starting it for an
        // invalid session.
        Analytics.stop(this);
        super.onDestroy();
    }

    /**
     * While maintenance is flagged, the new intent is ignored and the flow restarts. Otherwise the
     * intent is parsed, but only public links and viewers are acted on here; other types stay in
     * launchData for a later continueLaunch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // In case of maintenance status, we need to wait for status change
        if (app.getPreferences().getBoolean(R.string.in_maintenance, false)) {
            proceedWithMigration(true);
        } else if (intent != null) {
            handleLaunchIntent(intent);

            if (launchData != null && launchData.launchType == LaunchData.LaunchType.PUBLIC_LINK) {
                launchPublicLink((PublicLinkLaunchData) launchData);
            } else if (launchData != null && launchData.launchType == LaunchData.LaunchType.PUBLIC_VIEWER) {
                launchPublicViewer((PublicViewerLaunchData) launchData);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
