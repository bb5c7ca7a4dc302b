/*
 * Runs the model viewer screen. onCreate reads the file or public link from the intent, wires
 * views, controllers and listeners, and registers with both buses and the parts broadcast. It then
 * opens a sheet by one of three routes: a saved sheet, a sample design, or openFile, which reaches
 * the sheets through ContentLoader and SheetCursorListener. ViewerManager, seen through
 * ViewerView, does the rendering and calls back through the listener methods at the end, which
 * drive progress, errors, retries and the docked bar. Panels share one left-panel slot, measure
 * and markup share the overlay, and dialogs share one tag.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.AppActions;
import com.evrinex.a360.controller.events.CommentEvent;
import com.evrinex.a360.controller.events.CommentEventType;
import com.evrinex.a360.controller.events.CommentsBus;
import com.evrinex.a360.controller.events.DisplayImageEvent;
import com.evrinex.a360.controller.events.MarkupEvent;
import com.evrinex.a360.controller.events.MarkupEventType;
import com.evrinex.a360.controller.events.ReplyCreationFailureEvent;
import com.evrinex.a360.controller.events.ReplyOnCommentEvent;
import com.evrinex.a360.model.ErrorReportParams;
import com.evrinex.a360.ui.activities.viewer.controls.DockedBarTabs;
import com.evrinex.a360.ui.activities.viewer.controls.ToastLength;
import com.evrinex.a360.ui.activities.viewer.controls.ViewerTab;
import com.evrinex.a360.ui.activities.viewer.controls.ViewerToaster;
import com.evrinex.a360.ui.activities.viewer.controls.WalkthroughController;
import com.evrinex.a360.ui.activities.viewer.state.StringViewerState;
import com.evrinex.a360.ui.base.A360BaseActivity;
import com.evrinex.a360.ui.fragments.dialogs.ErrorReportDialogFragment;
import com.evrinex.a360.ui.fragments.dialogs.share.ScreenshotShareFragment;
import com.evrinex.a360.ui.fragments.fusion.FusionAnimationFragment;
import com.evrinex.a360.ui.fragments.layers.LayerListFragment;
import com.evrinex.a360.ui.fragments.layers.LmvLayerFragment;
import com.evrinex.a360.ui.fragments.markup.MarkupFragment;
import com.evrinex.a360.ui.fragments.measure.MeasureFragment;
import com.evrinex.a360.ui.fragments.partproperties.PartPropertiesFragment;
import com.evrinex.a360.ui.fragments.partproperties.PartsFragment;
import com.evrinex.a360.ui.fragments.partproperties.ViewerPropertiesFragment;
import com.evrinex.a360.ui.fragments.viewer.viewcube.ViewCubeMenu;
import com.evrinex.a360.ui.fragments.viewercomments.ImageViewerFragment;
import com.evrinex.a360.ui.fragments.viewercomments.NewCommentFragment;
import com.evrinex.a360.ui.fragments.viewercomments.NewReplyFragment;
import com.evrinex.a360.ui.fragments.viewercomments.ViewerCommentsFragment2;
import com.evrinex.a360.ui.fragments.viewersettings.SettingsChangedListener;
import com.evrinex.a360.ui.fragments.viewersheet.SheetSelectionListener;
import com.evrinex.a360.ui.fragments.viewersheet.ViewerSheetsFragment;
import com.evrinex.a360.ui.fragments.viewersheet.ViewerSheetsHost;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.controller.service.PartsListService;
import com.evrinex.nwviewer.NwOptions;
import com.evrinex.nwviewer.NwViewerError;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.LmvExternalDataEntity;
import com.evrinex.sdk.model.entities.ModelMessageList;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The model viewer screen. It opens one file (or a public link to one), picks the sheet to show
 * and hands it to the ViewerManager, which runs the LMV, WebGL or Firefly strategy in
 * R.id.viewer_content. Around the model sit the docked bar (sheets, layers, parts, comments,
 * properties, markup, measure, home, snapshot), the walkthrough controls and a left panel: a
 * drawer on phones, a side panel where R.bool.viewer_uses_side_panel is set.
 */
public class ViewerActivity extends A360BaseActivity implements ViewerListener, SettingsChangedListener,
        SheetSelectionListener, ViewerSheetsHost {

    /**
     * Passed to the manifest service as the caller's name in buildSheetIntent.
     */
    public static final String CANONICAL_NAME = ViewerActivity.class.getCanonicalName();
    public static final String EXTRA_FILE_ENTITY_KEY = "EXTRA_FILE_ENTITY_KEY";
    /**
     * A public link intent carries both keys, the link and its fileInfo as the file, so code that
     * reads viewerModel.file works for either kind of intent.
     */
    public static final String EXTRA_PUBLIC_LINK_KEY = "EXTRA_PUBLIC_LINK_KEY";

    /**
     * Only the sheet and the options survive recreation under these keys; everything else is
     * rebuilt in onCreate.
     */
    private static final String STATE_CURRENT_SHEET = "STATE_CURRENT_SHEET";
    private static final String STATE_VIEWER_OPTIONS = "STATE_VIEWER_OPTIONS";
    /**
     * One tag per slot: a new left panel replaces the old one under TAG_LEFT_PANEL, and every
     * dialog is shown under TAG_DIALOG, so dismissPopups finds whichever one is up.
     */
    private static final String TAG_LEFT_PANEL = "TAG_LEFT_PANEL";
    private static final String TAG_DIALOG = "TAG_DIALOG";
    private static final String TAG_MEASURE = "TAG_MEASURE";
    private static final String TAG_MARKUP = "TAG_MARKUP";

    /**
     * Query tokens SheetCursorListener tells apart: the sheets ready to show, one sheet by id,
     * and the sheet opened last.
     */
    static final int QUERY_READY_SHEETS = 1;
    static final int QUERY_SHEET_BY_ID = 3;
    static final int QUERY_LAST_ACCESSED_SHEET = 5;

    /**
     * How long the focal length label waits before ViewerActivity$11 runs; each new focal length
     * event restarts the wait.
     */
    private static final long FOCAL_LENGTH_TOAST_MILLIS = 2000L;
    /**
     * Caps how many times onNwViewerError refreshes the sheet; handleConnectivityError shows the
     * retry button only below it.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * What this screen shows: the file, or the public link it came from.
     */
    static final class ViewerModel {
        FileEntity file;
        OpenPublicLinkResponse publicLink;
    }

    /**
     * Time from opening the screen to the first rendered frame. trackToPlayback is set when the
     * time is worth reporting (the file's sheets were not known yet and the network is up).
     */
    static final class LoadTimer {
        /**
         * Cleared after its first use, so the load time is recorded once per screen.
         */
        boolean trackToPlayback;
        /**
         * Set at the top of onCreate.
         */
        long startMillis;
    }

    /**
     * Reads the file's sheets from the database for SheetCursorListener.
     */
    final class ContentLoader {
        /**
         * attempt picks the query: 0 asks for the sheet opened last, any higher value for the
         * ready sheets. Without a file, nothing is queried.
         */
        void load(final int attempt, final ViewerActivity activity) {
            final FileEntity file = activity.viewerModel.file;
            if (file == null) {
                return;
            }
            // The first load looks for the sheet opened last; a retry asks for the ready ones.
            final int token = attempt == 0 ? QUERY_LAST_ACCESSED_SHEET : QUERY_READY_SHEETS;
            // Newest LAST_ACCESSED first, so moveToFirst lands on the most recently opened sheet;
            // the ready-sheets query keeps the provider's order.
            final String order = token == QUERY_LAST_ACCESSED_SHEET ? SheetEntity.COLUMNS.LAST_ACCESSED + " DESC" : null;
            new CursorQueryHandler(activity.getContentResolver(), new CursorQueryListener() {
                @Override
                public void onCursorLoaded(final Cursor cursor, final int action) {
                    // A null or empty cursor gives a null sheet.
                    final SheetEntity sheet = cursor != null && cursor.moveToFirst()
                            ? BaseEntity.createFromCursor(SheetEntity.class, cursor) : null;
                    // && binds tighter than ||, so this waits either when there is no sheet or
                    // when the sheet is Firefly without a local uri. Only the last-accessed query
                    // waits; the ready-sheets query always goes to SheetCursorListener, even when
                    // no row came back.
                    if (action == QUERY_LAST_ACCESSED_SHEET
                            && (sheet == null || sheet.isFirefly() && TextUtils.isEmpty(sheet.localUri))) {
                        // A file opened for the first time has its sheets stored once its
                        // manifest arrives, and a native sheet its copy once it is downloaded:
                        // the query runs again then.
                        activity.getContentResolver().registerContentObserver(SheetEntity.CONTENT_URI, true,
                                new ContentObserver(activity.handler) {
                                    @Override
                                    public void onChange(final boolean selfChange) {
                                        // The observer unregisters itself on the first change, so
                                        // each wait triggers exactly one reload; if the sheet is
                                        // still not ready, that reload registers a new observer.
                                        activity.getContentResolver().unregisterContentObserver(this);
                                        // A change that arrives after the screen is destroyed is
                                        // ignored.
                                        if (!activity.isDestroyed()) {
                                            load(0, activity);
                                        }
                                    }
                                });
                        return;
                    }
                    // A new SheetCursorListener is created for each result.
                    new SheetCursorListener(activity).onCursorLoaded(cursor, action);
                }
            }).startQuery(token, null, SheetEntity.CONTENT_URI, null,
                    SheetEntity.COLUMNS.FILE_ID + "=?", new String[]{file.id}, order);
        }
    }

    /**
     * Filled from the intent in onCreate, before anything reads it.
     */
    final ViewerModel viewerModel = new ViewerModel();
    final LoadTimer loadTimer = new LoadTimer();
    private final ContentLoader contentLoader = new ContentLoader();
    /**
     * Main-thread handler used by the focal length timeout and by the content observers; onDestroy
     * clears its queue.
     */
    private final Handler handler = new Handler();

    ViewerManager viewerManager;
    ViewerView viewerView;
    FileOpenHelper fileOpenHelper;
    SheetEntity currentSheet;
    /**
     * The sheet the user asked for, which can differ from currentSheet while that sheet's download
     * or refresh is running.
     */
    String selectedSheetId;
    /**
     * The default options stay in use until a saved set or the settings dialog replaces them.
     */
    public NwOptions viewerOptions = NwOptions.getOtherOptions();
    ModelMessageList modelMessages;
    /**
     * Analytics values collected while the screen is open; onFirstRenderingFinished adds the load
     * time.
     */
    HashMap<String, String> analyticsParams = new HashMap<>();
    /**
     * Where the current action started, which createSheetAnalyticsParams reports: Panel after add
     * comment in the comments panel, Button after a parts selection.
     */
    ViewerActionSource sourcePanel = ViewerActionSource.Button;

    DrawerLayout drawerLayout;
    View leftPanel;
    View retryButton;
    TextView errorText;
    View errorView;
    View sheetProgress;
    View focalLengthToast;
    View fullscreenOffButton;

    DockedBarTabs dockedBarController;
    DockController dockController;
    WalkthroughController viewCubeController;
    public ViewerToaster snackbarNotifier;
    ViewerSheetsFragment sheetsFragment;
    ViewerCommentsFragment2 commentsLeftPanelFragment;
    WebGlSupportChecker webGlSupportChecker;

    /**
     * Set from R.bool.viewer_uses_side_panel in onCreate; it decides between the side panel and
     * the drawer everywhere in this class.
     */
    boolean usesSidePanel;
    /**
     * The side panel's open state is kept in this field, while the drawer's is read from
     * DrawerLayout.
     */
    boolean sidePanelShown;
    boolean isOpeningSheet;
    boolean isSheetDirty;
    boolean isCommentCreationActive;
    boolean isMeasureActive;
    boolean isPopupDismissRequested;
    boolean isWalkthroughAvailable;
    boolean isFullscreen;
    boolean partsLoaded;
    boolean layersLoaded;
    /**
     * Counts sheet refreshes made after viewer errors; a successful load resets it to 0.
     */
    int retryCount;

    private DockedBarClickListener dockedBarClickListener;
    private PartsLoadedReceiver partsLoadedReceiver;
    /**
     * The last focal length the viewer reported, null until the first event; the settings dialog
     * receives it.
     */
    private Double focalLength;

    public static Intent createIntent(final Activity activity, final FileEntity file) {
        final Intent intent = new Intent(activity, ViewerActivity.class);
        intent.putExtra(EXTRA_FILE_ENTITY_KEY, file);
        return intent;
    }

    /**
     * The public link's fileInfo is put on the intent as the file as well.
     */
    public static Intent createIntent(final Activity activity, final OpenPublicLinkResponse publicLink) {
        final Intent intent = new Intent(activity, ViewerActivity.class);
        intent.putExtra(EXTRA_PUBLIC_LINK_KEY, publicLink);
        intent.putExtra(EXTRA_FILE_ENTITY_KEY, publicLink.fileInfo);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_viewer;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.viewer;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken first, so the measured load time covers the whole start.
        loadTimer.startMillis = System.currentTimeMillis();
        viewerModel.file = (FileEntity) getIntent().getSerializableExtra(EXTRA_FILE_ENTITY_KEY);
        viewerModel.publicLink = (OpenPublicLinkResponse) getIntent().getSerializableExtra(EXTRA_PUBLIC_LINK_KEY);
        // After recreation the saved sheet is reopened without a new manifest fetch, and the
        // options are replaced only when they were saved.
        if (savedInstanceState != null) {
            currentSheet = (SheetEntity) savedInstanceState.getSerializable(STATE_CURRENT_SHEET);
            if (savedInstanceState.containsKey(STATE_VIEWER_OPTIONS)) {
                viewerOptions = (NwOptions) savedInstanceState.getSerializable(STATE_VIEWER_OPTIONS);
            }
        }

        dockedBarClickListener = new DockedBarClickListener(this);
        snackbarNotifier = new ViewerToaster(this);
        usesSidePanel = getResources().getBoolean(R.bool.viewer_uses_side_panel);
        drawerLayout = (DrawerLayout) findViewById(R.id.viewer_drawer_layout);
        leftPanel = findViewById(R.id.viewer_left_panel);
        errorView = findViewById(R.id.viewer_error_layout);
        errorText = (TextView) findViewById(R.id.viewer_error_text);
        retryButton = findViewById(R.id.viewer_retry_button);
        sheetProgress = findViewById(R.id.viewer_sheet_progress);
        focalLengthToast = findViewById(R.id.viewer_focal_length_toast);
        fullscreenOffButton = findViewById(R.id.viewer_fullscreen_off);

        dockedBarController = new DockedBarTabs(this);
        viewCubeController = new WalkthroughController(this);
        // The view cube flag starts from the preference, true when it was never set;
        // onOptionsChanged later compares against it.
        viewCubeController.viewCubeShown = application.getPreferences().getBoolean(R.string.pref_show_view_cube, true);
        // Buttons missing from a layout variant are skipped by assignButtonToDockedBarListener.
        for (final int id : new int[]{R.id.viewer_docked_bar_home, R.id.viewer_docked_bar_snapshot,
                R.id.viewer_docked_bar_angle_expand, R.id.viewer_docked_bar_create_markup, R.id.viewer_docked_bar_measure}) {
            assignButtonToDockedBarListener(findViewById(id));
        }
        // With the side panel, a MultiDockController manages content, left panel and docked bar;
        // otherwise a SingleDockController and the drawer are used. The onClick helper skips any
        // id the chosen layout lacks.
        if (usesSidePanel) {
            dockController = new MultiDockController(this, findViewById(R.id.viewer_content), leftPanel,
                    findViewById(R.id.viewer_docked_bar));
            onClick(R.id.viewer_side_panel_toggle, new ViewerActivity$14(this));
            onClick(R.id.viewer_side_panel_close, new ViewerActivity$15(this));
            onClick(R.id.viewer_side_panel_open, new ViewerActivity$17(this));
        } else {
            dockController = new SingleDockController(this, findViewById(R.id.viewer_docked_bar));
            onClick(R.id.viewer_side_panel_toggle, new ViewerActivity$14(this));
            // The drawer listener is set only on the drawer layout variant.
            drawerLayout.setDrawerListener(new ViewerDrawerListener(this));
            onClick(R.id.viewer_drawer_close, new ViewerActivity$1(this));
        }
        // These listeners are the same in both layout variants.
        onClick(R.id.viewer_retry_button, new RetryClickListener(this));
        onClick(R.id.viewer_fullscreen_off, new ViewerActivity$12(this));
        onClick(R.id.viewer_settings_button, new ViewerActivity$16(this));
        onClick(R.id.viewer_tutorial_button, new ViewerActivity$18(this));

        // The fragment manager and saved state let the manager find its fragment again after
        // recreation; viewerView is the same object, seen through ViewerView.
        viewerManager = new ViewerManager(this, getSupportFragmentManager(), savedInstanceState);
        viewerView = viewerManager;
        // fileOpenHelper holds the file, the link and the allowed actions, which getNovaActions
        // reads.
        fileOpenHelper = new FileOpenHelper(this, this, viewerModel.file, viewerModel.publicLink);
        // the device's WebGL support, which the animation player needs, unless checked on this OS already
        webGlSupportChecker = new WebGlSupportChecker(application, this, new WebView(this));
        webGlSupportChecker.checkSupport();

        // Every registration here has a matching unregistration in onDestroy, so a new
        // subscription needs both.
        partsLoadedReceiver = new PartsLoadedReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(partsLoadedReceiver,
                new IntentFilter(PartsListService.BROADCAST_PARTS_LOADED_SUCCESSFULLY));
        LmvViewerBus.getInstance().register(this);
        CommentsBus.getInstance().register(this);

        setTitle(getDisplayTitle());
        // Order matters: a restored sheet wins over a sample design, and both skip the server
        // round trip that openFile makes.
        final SheetEntity sampleSheet = (SheetEntity) getIntent().getSerializableExtra("INTENT_EXTRA_SAMPLE_DESIGN_SHEET_ENTITY");
        if (currentSheet != null) {
            openSheet(currentSheet, true);
        } else if (sampleSheet != null) {
            openSampleDesign(sampleSheet);
        } else {
            openFile();
        }
    }

    /**
     * FileOpener hands a sample design over as its sheet: the expansion pack's folder (embedded) or
     * its sample url. It opens at once, without the server's file information.
     */
    private void openSampleDesign(final SheetEntity sheet) {
        // Set before the title, so getDisplayTitle uses this sheet's title.
        currentSheet = sheet;
        setTitle(getDisplayTitle());
        // ViewerManager.openSheet hands these on as the strategies' isEmbeddedSampleDesign, a new
        // fragment, and 3D
        viewerView.openSheet(this, getSupportFragmentManager(), sheet, sheet.getFileUrl(),
                getIntent().getBooleanExtra("INTENT_EXTRA_SAMPLE_DESIGN_IS_EMBEDDED", false), true, sheet.is3D());
    }

    /**
     * Sets the click listener of the view with that id, where the layout has one.
     */
    private void onClick(final int viewId, final View.OnClickListener listener) {
        final View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentSheet can be null here, before any sheet opened; onCreate then falls through to
        // its other routes.
        outState.putSerializable(STATE_CURRENT_SHEET, currentSheet);
        outState.putSerializable(STATE_VIEWER_OPTIONS, viewerOptions);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no bus event or broadcast reaches a destroyed
        // screen, and the handler queue is cleared so the focal length timeout cannot run
        // afterwards.
        LmvViewerBus.getInstance().unregister(this);
        CommentsBus.getInstance().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(partsLoadedReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the left panel, then the measure tool, and only
        // then does it leave the screen.
        if (isLeftPanelOpen()) {
            closeDrawer();
            return;
        }
        if (isMeasureActive) {
            toggleMeasure();
            return;
        }
        // ViewerView.initialize hands the back press to the strategy, which cancels a running load.
        viewerView.initialize();
        super.onBackPressed();
    }

    /**
     * A public link brings its own manifest, so the sheets are read at once. A file is first
     * refreshed from the server (FileExtendedInfoCallback then downloads it and loads its sheets).
     */
    private void openFile() {
        final FileEntity file = viewerModel.file;
        if (file == null) {
            // No file at all is fatal: the error dialog closes the screen.
            showError(R.string.error_unknown);
            return;
        }
        if (fileOpenHelper.hasPublicLink()) {
            getContentLoader().load(0, this);
            return;
        }
        final Intent intent = StorageService.getFileInformationIntent(this, file.id);
        // onCreate calls openFile only when currentSheet is null, so the callback receives null
        // here.
        IntentAccessor.send(this, intent, new FileExtendedInfoCallback(fileOpenHelper, currentSheet, false));
    }

    ContentLoader getContentLoader() {
        return contentLoader;
    }

    /**
     * What the user may do with the open file, for the panels this screen hosts.
     */
    public NovaActions getNovaActions() {
        return fileOpenHelper.novaActions;
    }

    String getDisplayTitle() {
        // Example: a sheet titled "Level 1" shows that title, an untitled sheet falls back to the
        // file name, and with no file the title is empty.
        if (currentSheet != null && !TextUtils.isEmpty(currentSheet.title)) {
            return currentSheet.title;
        }
        return viewerModel.file != null ? viewerModel.file.name : "";
    }

    // ---------------------------------------------------------------- sheets

    /**
     * The sheet that SheetCursorListener picked: it becomes current and is shown.
     */
    void setCurrentSheet(final SheetEntity sheet) {
        currentSheet = sheet;
        // selectedSheetId is brought in line with the sheet being shown.
        selectedSheetId = sheet.id;
        refreshDockedBar();
        openSheet(sheet, false);
    }

    /**
     * Hands the sheet to the viewer. fromSavedState keeps the fragment the manager found again
     * after recreation.
     */
    void openSheet(final SheetEntity sheet, final boolean fromSavedState) {
        // A null sheet means the file has none to show; handleNoSheets reports this with error
        // code 0.
        if (sheet == null) {
            handleNoSheets();
            return;
        }
        currentSheet = sheet;
        // isOpeningSheet is true only while this call runs.
        isOpeningSheet = true;
        hideErrorViews();
        setTitle(getDisplayTitle());
        // A restored screen whose viewer already holds the model skips the reload; a fresh open,
        // or a restore with nothing loaded, loads the sheet.
        if (!fromSavedState || !viewerView.isLoaded()) {
            final FileEntity file = viewerModel.file;
            // The entity source is null when viewerModel.file is null.
            viewerView.loadSheet(sheet, file != null ? file.entitySource : null, this, getSupportFragmentManager(),
                    true, sheet.getHeaders());
        }
        // Options are applied whether or not the sheet was reloaded, so a restored set reaches the
        // viewer.
        viewerView.setOptions(viewerOptions);
        refreshDockedBar();
        isOpeningSheet = false;
    }

    /**
     * Opens a sheet the user picked in the sheets panel. A Firefly sheet without a local copy is
     * downloaded first; SheetLoadCallback opens it once it is there.
     */
    void openFireflyDownload(final SheetEntity sheet) {
        // An animation sheet opens in its own player and leaves currentSheet and selectedSheetId
        // as they were.
        if (sheet.isFusion360Animation()) {
            showFusionAnimation(sheet);
            return;
        }
        selectedSheetId = sheet.id;
        // The progress view stays up until hideSheetProgress runs after a load event or an error.
        if (sheet.isFirefly() && TextUtils.isEmpty(sheet.localUri)) {
            if (sheetProgress != null) {
                sheetProgress.setVisibility(View.VISIBLE);
            }
            IntentAccessor.send(this, DownloadFileService.createRefreshSheetIntent(this, sheet), new SheetLoadCallback(this, false));
            return;
        }
        // The comments panel was built with the previous currentSheet, so it is removed before the
        // switch.
        removeCommentsControllerFragment();
        setCurrentSheet(sheet);
    }

    /**
     * A sheet picked in the sheets panel: the file's sheets are fetched again and
     * SheetsListCallback opens the picked one once it is ready.
     */
    @Override
    public boolean canOpenSheet(final SheetEntity sheet) {
        // Returns at once with whether the sheet's translation is finished; the fetch runs in the
        // background and SheetsListCallback opens the sheet later.
        selectedSheetId = sheet.id;
        IntentAccessor.send(this, buildSheetIntent(false), new SheetsListCallback(this));
        return sheet.isTranslationFinished();
    }

    /**
     * The sheets panel's refresh: the file's manifest and sheets.
     */
    @Override
    public Intent buildSheetIntent(final boolean fullRefresh) {
        final FileEntity file = viewerModel.file;
        // Needs a file and a current hub, since both are dereferenced.
        return DownloadFileService.createManifestIntent(this, file.id, file.externalSite, file.version_id, CANONICAL_NAME,
                file.name, session.getHub().id, file.modelType, file.getLastModified(), application.getAccountSession(),
                file.entitySource, file.actionsJson);
    }

    @Override
    public void onSheetsResume() {
    }

    void reloadSheet() {
        // Without a sheet the database is read again; retryCount picks the query, the
        // last-accessed sheet on 0 and the ready sheets after a retry.
        if (currentSheet == null) {
            getContentLoader().load(retryCount, this);
            return;
        }
        IntentAccessor.send(this, DownloadFileService.createRefreshSheetIntent(this, currentSheet),
                new SheetLoadCallback(this, false));
    }

    void onSheetRefreshed() {
        // The error state is cleared first, so the reload starts from a clean view.
        clearErrorState();
        reloadSheet();
    }

    void refreshSheetObjects() {
        // The selection is dropped; the listener is set again only when a sheet is open.
        viewerView.clearSelection();
        if (currentSheet != null) {
            viewerView.setViewerListener(viewerView.getViewerListener());
        }
    }

    void hideSheetProgress() {
        if (sheetProgress != null) {
            sheetProgress.setVisibility(View.GONE);
        }
    }

    void handleNoSheets() {
        // Code 0 stands in the place of the original error code.
        showErrorAndReport(R.string.open_file_failed_no_sheets, ErrorReportParams.Action.OpenFile,
                ErrorReportParams.Category.GetManifest, ErrorReportParams.ErrorCodeSource.Nova, 0);
    }

    /**
     * A viewer error while offline may come from a sheet that was never downloaded: it is shown
     * with a retry button while retries are left.
     */
    void handleConnectivityError(final NwViewerError error) {
        final String message = getString(R.string.open_file_failed_no_internet);
        showError(message, false);
        // Example: after three refreshes retryCount is 3, so the button stays hidden while the
        // message still shows.
        if (retryButton != null && retryCount < MAX_RETRIES) {
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------- docked bar and panels

    /**
     * The docked bar and walkthrough buttons share one click listener, which tells them apart by
     * id. A button missing from the layout is skipped.
     */
    public void assignButtonToDockedBarListener(final View button) {
        if (button != null) {
            button.setOnClickListener(dockedBarClickListener);
        }
    }

    /**
     * Shows the docked bar tabs the current sheet supports: layers for 2D, parts and properties
     * for LMV, comments when the file allows them.
     */
    void refreshDockedBar() {
        final boolean hasSheet = currentSheet != null;
        // With no sheet, every optional tab is hidden.
        dockedBarController.setTabStripVisible(ViewerTab.LAYERS, hasSheet && currentSheet.is2D());
        dockedBarController.setTabStripVisible(ViewerTab.PARTS, hasSheet && currentSheet.isLmv());
        dockedBarController.setTabStripVisible(ViewerTab.PROPERTIES, hasSheet && currentSheet.isLmv());
        dockedBarController.setTabStripVisible(ViewerTab.COMMENTS, hasSheet && !fileOpenHelper.hasPublicLink());
        // Walkthrough needs a 3D sheet on a ready viewer; the walking man button is animated in or
        // out to match, and isAecWalkthrough reads the same flag.
        isWalkthroughAvailable = hasSheet && currentSheet.is3D() && viewerView.isReady();
        viewCubeController.animateWalkingMan(isWalkthroughAvailable, isWalkthroughAvailable);
    }

    void showSheetsPanel() {
        final FileEntity file = viewerModel.file;
        // Needs a file; with no current sheet the panel receives null as sheet id and headers.
        sheetsFragment = ViewerSheetsFragment.newInstance(file, file.id, file.name, file.entitySource,
                currentSheet != null ? currentSheet.id : null, file.modelType,
                currentSheet != null ? currentSheet.getHeaders() : null, fileOpenHelper.hasPublicLink());
        showLeftPanel(sheetsFragment, ViewerTab.SHEETS);
    }

    /**
     * LMV sheets list the layers the parts service found; Firefly sheets the layers of their own
     * sheet data.
     */
    void showLayersPanel() {
        // For Firefly sheets the cast requires the viewer listener to be a StringViewerState.
        if (currentSheet != null && currentSheet.isFirefly()) {
            showLeftPanel(LayerListFragment.newInstance((StringViewerState) viewerView.getViewerListener()), ViewerTab.LAYERS);
        } else {
            final LmvLayerFragment layers = LmvLayerFragment.newInstance(currentSheet != null ? currentSheet.getFileUrl() : null,
                    null, viewerView.getViewerListener(), false);
            // layersAvailable copies layersLoaded, which onLayersFetched sets, so a panel opened
            // early knows the layers are not in yet.
            layers.layersAvailable = layersLoaded;
            showLeftPanel(layers, ViewerTab.LAYERS);
        }
    }

    /**
     * The parts panel lists the model's parts once the parts service has stored them.
     */
    void showPartsPanel() {
        final PartsFragment parts = PartsFragment.newInstance(null, viewerView.getViewerListener());
        // partsReady stays false until the parts broadcast or onPartsFetched arrives;
        // onPartsLoaded then rebuilds the panel if it is showing.
        parts.partsReady = partsLoaded;
        showLeftPanel(parts, ViewerTab.PARTS);
    }

    /**
     * LMV parts have their properties in the parts database; Firefly ones come from the sheet.
     */
    void showPropertiesPanel() {
        if (currentSheet != null && currentSheet.isFirefly()) {
            showLeftPanel(ViewerPropertiesFragment.newInstance(), ViewerTab.PROPERTIES);
        } else {
            final PartPropertiesFragment properties = PartPropertiesFragment.newInstance();
            properties.partsReady = partsLoaded;
            showLeftPanel(properties, ViewerTab.PROPERTIES);
        }
    }

    void showCommentsPanel() {
        final FileEntity file = viewerModel.file;
        commentsLeftPanelFragment = ViewerCommentsFragment2.newInstance(currentSheet, file.id, file.version_id,
                viewerView.getViewerListener(), null, true, !fileOpenHelper.hasPublicLink());
        showLeftPanel(commentsLeftPanelFragment, ViewerTab.COMMENTS);
    }

    /**
     * The properties of the given parts: the viewer selects them, then the properties panel
     * shows the selection.
     */
    void showProperties(final long[] partIds) {
        final Fragment panel = getSupportFragmentManager().findFragmentByTag(TAG_LEFT_PANEL);
        // The parts are selected only while the parts panel is the one showing; the properties
        // panel then replaces it.
        if (panel instanceof PartsFragment && canShowFragment(panel)) {
            ((PartsFragment) panel).selectParts(partIds);
        }
        showPropertiesPanel();
    }

    private void showLeftPanel(final Fragment fragment, final int tabId) {
        // replace keeps a single panel in the slot. commitAllowingStateLoss lets a bus event open
        // a panel even after the state was saved, but a change made then is lost on recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewer_left_panel, fragment, TAG_LEFT_PANEL)
                .commitAllowingStateLoss();
        dockedBarController.selectTab(tabId);
        if (usesSidePanel) {
            showSidePanel();
        } else {
            openDrawer();
        }
    }

    void removeCommentsControllerFragment() {
        if (commentsLeftPanelFragment != null) {
            // The field is cleared, so a second call finds nothing to remove.
            getSupportFragmentManager().beginTransaction().remove(commentsLeftPanelFragment).commitAllowingStateLoss();
            commentsLeftPanelFragment = null;
        }
    }

    boolean canShowFragment(final Fragment fragment) {
        // A fragment that is not added, is being removed, or belongs to a finishing screen is not
        // used.
        return fragment.isAdded() && !fragment.isRemoving() && !isFinishing();
    }

    void openDrawer() {
        AppUtils.show(drawerLayout);
        drawerLayout.openDrawer(Gravity.START);
    }

    void closeDrawer() {
        if (usesSidePanel) {
            // On the drawer layout variant, a missing drawer layout is skipped.
            hideSidePanel();
        } else if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    boolean isLeftPanelOpen() {
        // The side panel answers from sidePanelShown, the drawer from DrawerLayout.
        return usesSidePanel ? sidePanelShown : drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    void showSidePanel() {
        sidePanelShown = true;
        dockController.setSecondaryVisible(true);
    }

    void hideSidePanel() {
        sidePanelShown = false;
        dockController.hideSecondary();
        // Closing the panel deselects every docked bar button, so no tab looks active without a
        // panel.
        for (final View button : dockedBarController.buttons) {
            button.setSelected(false);
        }
    }

    void dismissPopups() {
        // isPopupDismissRequested is true only while this call runs.
        isPopupDismissRequested = true;
        closeDrawer();
        final Fragment dialog = getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
        if (dialog != null) {
            getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        isPopupDismissRequested = false;
    }

    boolean isFullscreenOffVisible() {
        return fullscreenOffButton != null && fullscreenOffButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Leaving fullscreen from its off button also sets isFullscreen to false, so the next double
     * tap enters fullscreen again.
     */
    void exitFullscreen() {
        isFullscreen = false;
        fullscreenOffButton.setVisibility(View.GONE);
        dockController.show();
    }

    // ---------------------------------------------------------------- camera and walkthrough

    /**
     * Home drops the selection; the docked bar then asks the viewer for its home view
     * (ViewerView.release).
     */
    void goHome() {
        viewerView.clearSelection();
    }

    /**
     * A tap on the renderer's view cube opens the menu of the six standard views.
     */
    @Subscribe
    public void onViewCubeEvent(final LmvViewerBus.ViewCubeEvent event) {
        if (event.action == LmvViewerBus.ViewCubeEvent.ACTION.SelectViewOption) {
            ViewCubeMenu.showViewCubeMenu(this, findViewById(R.id.viewer_content), snackbarNotifier,
                    createSheetAnalyticsParams(null));
        }
    }

    boolean isAecWalkthrough() {
        final FileEntity file = viewerModel.file;
        // Requires isWalkthroughAvailable, meaning a 3D sheet on a ready viewer, and a file for
        // which isAecFile or isMaybeAecFile is true.
        return isWalkthroughAvailable && file != null && (file.isAecFile() || file.isMaybeAecFile());
    }

    void prepareWalkthrough() {
        // The left panel closes before the gravity button is placed against the viewer view.
        closeDrawer();
        viewCubeController.layoutGravityButton(viewerView);
    }

    /**
     * Starts walking (ViewerView.reset starts the strategy's walkthrough) and shows the gravity
     * button.
     */
    void enterWalkthrough() {
        // The running flag and the gravity button are set before ViewerView.reset starts walking.
        viewCubeController.walkthroughRunning = true;
        viewCubeController.setGravityButtonVisible(true);
        viewerView.reset();
    }

    /**
     * ViewerView.setShowProgress hands the gravity setting to the strategy's walk tool.
     */
    void applyWalkthroughGravity() {
        viewerView.setShowProgress(viewCubeController.gravityEnabled);
    }

    void applyGravityState(final boolean gravityEnabled) {
        viewCubeController.gravityButton.setSelected(gravityEnabled);
        // A walk that is off stays off; otherwise the gravity choice picks the mode. Example:
        // WALKTHROUGH_WITH_GRAVITY with gravityEnabled false becomes WALKTHROUGH_WITHOUT_GRAVITY.
        if (viewerOptions.walkType != NwOptions.WalkThroughEnum.WALKTHROUGH_OFF) {
            viewerOptions.walkType = gravityEnabled
                    ? NwOptions.WalkThroughEnum.WALKTHROUGH_WITH_GRAVITY : NwOptions.WalkThroughEnum.WALKTHROUGH_WITHOUT_GRAVITY;
        }
    }

    void showGravityToast() {
        snackbarNotifier.showToast(viewCubeController.gravityEnabled ? R.string.viewer_gravity_on : R.string.viewer_gravity_off,
                ToastLength.SHORT);
    }

    public void applyViewerOptions(final NwOptions options) {
        // Stored as well as applied, so onSaveInstanceState saves the latest set.
        viewerOptions = options;
        viewerView.setOptions(options);
    }

    @Override
    public void onOptionsChanged(final NwOptions options) {
        applyViewerOptions(options);
        // the settings' view cube switch keeps its state in the preferences
        final boolean showViewCube = application.getPreferences().getBoolean(R.string.pref_show_view_cube, true);
        // Acts only when the switch actually changed, so other option changes leave the cube as it
        // is.
        if (showViewCube != viewCubeController.viewCubeShown) {
            viewCubeController.viewCubeShown = showViewCube;
            if (showViewCube) {
                viewCubeController.showViewCube();
            } else {
                // Hiding goes over LmvViewerBus, while showing goes through the controller.
                LmvViewerBus.ViewCubeEvent.postHideViewCube();
            }
        }
    }

    void toggleMeasure() {
        // The flag flips before any bus post, so the DeselectMeasureTool posted on close finds
        // isMeasureActive false in onMeasureEvent and does not toggle again.
        isMeasureActive = !isMeasureActive;
        final FragmentManager fm = getSupportFragmentManager();
        if (isMeasureActive) {
            closeDrawer();
            // The measure fragment goes into the overlay, and the secondary dock is hidden while
            // it is up.
            fm.beginTransaction().add(R.id.viewer_overlay, MeasureFragment.newInstance(createSheetAnalyticsParams(null)), TAG_MEASURE)
                    .commitAllowingStateLoss();
            dockController.hideSecondary();
        } else {
            final Fragment measure = fm.findFragmentByTag(TAG_MEASURE);
            if (measure != null) {
                fm.beginTransaction().remove(measure).commitAllowingStateLoss();
            }
            LmvViewerBus.MeasureEvent.postDeselectMeasureTool();
            dockController.show();
        }
    }

    /**
     * The measure panel's close drops the viewer's measure tool; the panel goes with it.
     */
    @Subscribe
    public void onMeasureEvent(final LmvViewerBus.MeasureEvent event) {
        // The isMeasureActive check also makes this ignore the deselect that toggleMeasure posts
        // itself.
        if (event.action == LmvViewerBus.MeasureEvent.ACTION.DeselectMeasureTool && isMeasureActive) {
            toggleMeasure();
        }
    }

    // ---------------------------------------------------------------- comments

    /**
     * A pin placed on the model: the parts under it are looked up by their external ids
     * (ViewerActivity$10), then the new comment dialog opens with them.
     */
    @Subscribe
    public void onEvent(final LmvViewerBus.PinEvent.FromViewer event) {
        // Only object and point selections open a comment; other pin actions are ignored.
        if (event.action != LmvViewerBus.PinEvent.FromViewer.ACTION.ObjectSelected
                && event.action != LmvViewerBus.PinEvent.FromViewer.ACTION.PointSelected) {
            return;
        }
        final CommentType type = event.action == LmvViewerBus.PinEvent.FromViewer.ACTION.PointSelected
                ? CommentType.Point : CommentType.Object;
        final ArrayList<FileCommentObjectInfo> objectInfos = new ArrayList<>();
        final ArrayList<FileCommentPointInfo> pointInfos = new ArrayList<>();
        // The first three values of pointsArray become the point's ids, as strings; with fewer
        // than three values there is no point info.
        if (event.pointsArray != null && event.pointsArray.length >= 3) {
            final FileCommentPointInfo point = new FileCommentPointInfo();
            for (int i = 0; i < 3; i++) {
                point.id.add(String.valueOf(event.pointsArray[i]));
            }
            pointInfos.add(point);
        }
        final List<Long> hiddenIds = toList(event.hiddenPartsIds);
        final List<Long> isolatedIds = toList(event.isolatePartsIds);
        // Selected, hidden and isolated part ids go into one IN list, in that order, so a single
        // query returns the rows for all of them.
        final ArrayList<Long> queried = new ArrayList<>(toList(event.partIds));
        queried.addAll(hiddenIds);
        queried.addAll(isolatedIds);
        // args[0] is the model url and the ids follow from index 1. Example: parts {4, 7}, hidden
        // {9} and none isolated give args of the url, "4", "7", "9" and the selection MODEL_URL=?
        // AND ID IN (?,?,?).
        final String[] args = new String[queried.size() + 1];
        args[0] = currentSheet != null ? currentSheet.getFileUrl() : "";
        final StringBuilder selection = new StringBuilder(LmvExternalDataEntity.COLUMNS.MODEL_URL).append("=?");
        // With no ids at all, only the model url filter remains.
        if (!queried.isEmpty()) {
            selection.append(" AND ").append(LmvExternalDataEntity.COLUMNS.ID).append(" IN (");
            for (int i = 0; i < queried.size(); i++) {
                selection.append(i == 0 ? "?" : ",?");
                args[i + 1] = String.valueOf(queried.get(i));
            }
            selection.append(')');
        }
        // ViewerActivity$10 gets the hidden and isolated lists separately, because the rows alone
        // do not show which ids were hidden or isolated.
        new ViewerActivity$10(this, getContentResolver(), event, hiddenIds, isolatedIds, objectInfos, type, pointInfos)
                .startQuery(0, null, LmvExternalDataEntity.CONTENT_URI, null, selection.toString(), args, null);
    }

    private static List<Long> toList(final long[] ids) {
        final ArrayList<Long> list = new ArrayList<>();
        // Null arrays become empty lists.
        if (ids != null) {
            for (final long id : ids) {
                list.add(id);
            }
        }
        return list;
    }

    /**
     * Add comment in the comments panel: the new comment dialog opens, as for a pin placed on the
     * model.
     */
    @Subscribe
    public void onCommentEvent(final CommentEvent event) {
        if (event.value == CommentEventType.CommentCreationStarting) {
            // The source becomes Panel before the pin event is built, so the analytics for this
            // comment record that it started in the panel.
            sourcePanel = ViewerActionSource.Panel;
            // Called directly rather than posted, and always as an object selection.
            onEvent(new LmvViewerBus.PinEvent.FromViewer(LmvViewerBus.PinEvent.FromViewer.ACTION.ObjectSelected));
        }
    }

    /**
     * A reply the service could not post: the user is told as for a comment.
     */
    @Subscribe
    public void onReplyCreationFailure(final ReplyCreationFailureEvent event) {
        snackbarNotifier.showToast(R.string.comments_failed_to_post_comment, ToastLength.LONG);
    }

    /**
     * Reply tapped on a comment in the comments panel: the reply dialog opens.
     */
    @Subscribe
    public void onReplyOnComment(final ReplyOnCommentEvent event) {
        // Needs a file; the reply dialog uses the shared TAG_DIALOG.
        NewReplyFragment.newInstance(viewerModel.file.id, viewerModel.file.version_id, event.commentId)
                .show(getSupportFragmentManager(), TAG_DIALOG);
    }

    /**
     * An attachment tapped in the comments panel: the image shows over the viewer until back.
     */
    @Subscribe
    public void onDisplayImage(final DisplayImageEvent event) {
        closeDrawer();
        // The back stack entry makes super.onBackPressed pop the image instead of finishing the
        // screen.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, ImageViewerFragment.newInstance(event.imagePath))
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Markup started from the docked bar or the empty comments panel: the markup tools open over
     * the viewer, once. Posted or canceled, they close.
     */
    @Subscribe
    public void onMarkupEvent(final MarkupEvent event) {
        final Fragment markup = getSupportFragmentManager().findFragmentByTag(TAG_MARKUP);
        // A second start while markup is open, or a start with no sheet, is ignored; only a
        // created or canceled markup closes it, and only when it is there.
        if (event.value == MarkupEventType.MarkupCreationStarted && currentSheet != null && markup == null) {
            closeDrawer();
            getSupportFragmentManager().beginTransaction().add(R.id.viewer_overlay, MarkupFragment.newInstance(currentSheet,
                    viewerModel.file.version_id, !fileOpenHelper.hasPublicLink(), createSheetAnalyticsParams(null)), TAG_MARKUP)
                    .commitAllowingStateLoss();
        } else if ((event.value == MarkupEventType.MarkupCreated || event.value == MarkupEventType.MarkupCreationCanceled)
                && markup != null) {
            getSupportFragmentManager().beginTransaction().remove(markup).commitAllowingStateLoss();
        }
    }

    void showNewCommentDialog(final LmvViewerBus.PinEvent.FromViewer event, final ArrayList objectInfos,
            final ArrayList pointInfos) {
        final FileEntity file = viewerModel.file;
        isCommentCreationActive = true;
        closeDrawer();
        // The sheet guid, null without a sheet, and the event's camera json go with the new
        // comment.
        NewCommentFragment.newInstanceWithInfo(file.id, file.version_id,
                currentSheet != null ? currentSheet.sheetGuid : null, event.cameraJson, objectInfos, pointInfos)
                .show(getSupportFragmentManager(), TAG_DIALOG);
    }

    HashMap<String, String> createSheetAnalyticsParams(final CommentType type) {
        final HashMap<String, String> params = new HashMap<>();
        // The source is always set and the type only when given. Example: an object comment
        // started in the panel gives two entries, source and type.
        params.put(getString(R.string.analytics_key_source), getString(sourcePanel.stringResId));
        if (type != null) {
            params.put(getString(R.string.analytics_key_type), getString(type.stringResId));
        }
        return params;
    }

    // ---------------------------------------------------------------- messages and errors

    /**
     * The file's translation is not ready (being processed, or just requested): the report asks
     * whether to notify the user once it is, with the app's translation check settings.
     */
    void showInfoMessage(final int messageRes) {
        hideSheetProgress();
        // The message and the notify prompt are joined with a single space.
        ErrorReportDialogFragment.newTranslationInstance(getString(messageRes) + " " + getString(R.string.file_error_translation_notify),
                viewerModel.file, currentSheet, application.getUploadCallbackInfo()).show(getSupportFragmentManager(), TAG_DIALOG);
    }

    void showErrorMessage(final int messageRes) {
        showError(getString(messageRes), false);
    }

    void showError(final int messageRes) {
        showError(getString(messageRes), true);
    }

    /**
     * Shows the error over the viewer; a fatal one closes the screen when dismissed.
     */
    void showError(final CharSequence message, final boolean fatal) {
        hideSheetProgress();
        // Fatal errors use the dialog, which closes the screen; other errors use the inline error
        // view, which is skipped when the layout lacks one.
        if (fatal) {
            ErrorReportDialogFragment.newInstance(message.toString(), true).show(getSupportFragmentManager(), TAG_DIALOG);
            return;
        }
        if (errorView != null) {
            errorText.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    void showErrorAndReport(final int messageRes, final ErrorReportParams.Action action,
            final ErrorReportParams.Category category, final ErrorReportParams.ErrorCodeSource source,
            final int errorCode) {
        hideSheetProgress();
        // The file and the current sheet go with the report.
        ErrorReportDialogFragment.newInstance(getString(messageRes), action, category, source, errorCode,
                viewerModel.file, currentSheet).show(getSupportFragmentManager(), TAG_DIALOG);
    }

    void hideErrorViews() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    void clearErrorState() {
        hideErrorViews();
        // retryCount is reset only once it has reached the limit, so a refresh in the middle of
        // the retries keeps counting.
        if (retryCount >= MAX_RETRIES) {
            retryCount = 0;
        }
    }

    void onModelMessagesLoaded(final ModelMessageList messages) {
        final View warnings = findViewById(R.id.viewer_warnings_button);
        // The warnings button only appears here; a list without warnings leaves the button as it
        // was.
        if (warnings != null && messages.isWarningExist()) {
            warnings.setVisibility(View.VISIBLE);
            warnings.setOnClickListener(new ModelMessagesClickListener(this, messages));
        }
    }

    void showWarningsDialog(final ModelMessageList messages) {
        // Not fatal, so closing the warnings dialog keeps the viewer open.
        ErrorReportDialogFragment.newInstance(messages.getWarningsStrings(), false)
                .show(getSupportFragmentManager(), TAG_DIALOG);
    }

    void openViewerTutorial() {
        // The analytics source is the button.
        AppActions.openViewerTutorial(this, R.string.analytics_value_source_button);
    }

    void showViewerSettings() {
        // The 2D and 3D flags are opposites, and no sheet counts as 2D.
        final boolean is3D = currentSheet != null && currentSheet.is3D();
        com.evrinex.a360.ui.fragments.viewersettings.ViewerSettingsDialog
                .newInstance(viewerOptions, is3D, !is3D, focalLength, createSheetAnalyticsParams(null))
                .show(getSupportFragmentManager(), TAG_DIALOG);
    }

    // ---------------------------------------------------------------- viewer events

    void onPartsLoaded() {
        // The flag is set first, so the rebuilt parts panel gets partsReady true.
        partsLoaded = true;
        refreshDockedBar();
        final Fragment panel = getSupportFragmentManager().findFragmentByTag(TAG_LEFT_PANEL);
        // A parts panel that is showing is replaced with a fresh one that has the parts.
        if (panel instanceof PartsFragment && canShowFragment(panel)) {
            showPartsPanel();
        }
    }

    @Subscribe
    public void onFocalLengthChanged(final LmvViewerBus.FocalLengthEvent event) {
        // Ignored when the layout has no label.
        if (event.action != LmvViewerBus.FocalLengthEvent.ACTION.FocalLengthChanged || focalLengthToast == null) {
            return;
        }
        // Stored for the settings dialog; the label shows the value cast to an int, so 35.8 reads
        // as 35.
        focalLength = event.focalLength;
        ((TextView) focalLengthToast).setText(String.format("%s: %s", getString(R.string.viewer_focal_length_prefix),
                getString(R.string.viewer_focal_length_suffix, (int) event.focalLength)));
        focalLengthToast.setAlpha(1.0F);
        focalLengthToast.setVisibility(View.VISIBLE);
        // Clearing the queue restarts the 2 s wait on every change, so the label stays until 2 s
        // after the last one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new ViewerActivity$11(this), FOCAL_LENGTH_TOAST_MILLIS);
    }

    @Override
    public void onBeginInteractions() {
        // With the side panel, the panel stays open while the model is touched; the drawer is
        // closed.
        if (!usesSidePanel) {
            closeDrawer();
        }
    }

    @Override
    public void onDoubleTap() {
        // Each double tap flips fullscreen: either the docked bar hides and the off button shows,
        // or the reverse.
        isFullscreen = !isFullscreen;
        if (fullscreenOffButton != null) {
            fullscreenOffButton.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
        }
        if (isFullscreen) {
            dockController.hide();
        } else {
            dockController.show();
        }
    }

    @Override
    public void onFirstRenderingFinished() {
        refreshDockedBar();
        // The time is in whole seconds by integer division: a start at 1,000 ms and a first frame
        // at 4,500 ms give 3.
        if (loadTimer.trackToPlayback) {
            loadTimer.trackToPlayback = false;
            analyticsParams.put(getString(R.string.analytics_key_time),
                    String.valueOf((System.currentTimeMillis() - loadTimer.startMillis) / 1000));
        }
    }

    @Override
    public void onLmvError(final ErrorHandler.ErrorCodes errorCodes, final String errorMsg) {
        // A missing message falls back to the unknown-file text, shown inline and not fatal.
        showError(errorMsg != null ? errorMsg : getString(R.string.file_error_unknown), false);
    }

    @Override
    public void onModelLoadCanceled() {
        // A cancelled load leaves nothing to show, so the screen closes.
        finish();
    }

    @Override
    public void onModelLoadFailed(final Long requestId) {
        showErrorMessage(R.string.file_error_unknown);
    }

    @Override
    public void onModelLoadSuccess() {
        hideErrorViews();
        // Success resets the retries, so later errors get all three refreshes again.
        retryCount = 0;
        refreshDockedBar();
    }

    /**
     * The model is in; the viewer may still be rendering it.
     */
    @Override
    public void onModelLoaded() {
        hideSheetProgress();
    }

    /**
     * The viewer could not load the sheet: its download data is refreshed and the sheet opened
     * again (RefreshSheetCallback), a few times at most.
     */
    @Override
    public void onNwViewerError(final NwViewerError error) {
        // Example: the first three errors trigger refreshes with retryCount 1, 2 and 3; a fourth
        // error, or any error without a sheet, shows the unknown error.
        if (currentSheet == null || retryCount >= MAX_RETRIES) {
            showErrorMessage(R.string.file_error_unknown);
            return;
        }
        // Counted before sending, so a refresh that fails still uses up an attempt.
        retryCount++;
        IntentAccessor.send(this, DownloadFileService.createRefreshSheetIntent(this, currentSheet),
                new RefreshSheetCallback(this, error));
    }

    @Override
    public void onViewerError(final NwViewerError error) {
        showErrorMessage(R.string.file_error_unknown);
    }

    @Override
    public void onPartsSelected(final long[] partIds) {
        // A parts selection resets the source to Button; only add comment in the panel sets Panel.
        sourcePanel = ViewerActionSource.Button;
    }

    @Override
    public void onPartsFetchFailed(final int numberOfPartsRequested) {
        // A long toast; the panels are left as they are.
        snackbarNotifier.showToast(R.string.parts_list_no_parts_message, ToastLength.LONG);
    }

    @Override
    public void onPartsFetched(final long requestId, final Bundle partParameters) {
        onPartsLoaded();
    }

    @Override
    public void onLayersFetched() {
        // The flag is set here, and the next layers panel copies it.
        layersLoaded = true;
        refreshDockedBar();
    }

    @Override
    public void onScreenshotTaken(final Bitmap screenshot) {
        // saveScreenshot writes the fixed cache file, and its path, null on failure, goes to the
        // share fragment.
        isPopupDismissRequested = false;
        // The snapshot is offered to the apps that take an image, as the measure panel does.
        getSupportFragmentManager().beginTransaction()
                .add(ScreenshotShareFragment.newInstance(saveScreenshot(screenshot)), "TAG_SNAPSHOT_SHARE").commitAllowingStateLoss();
    }

    @Override
    public void onStatusChanged(final String errorMsg, final int errorStatus) {
        // Status changes without a message are ignored.
        if (errorMsg != null) {
            showError(errorMsg, false);
        }
    }

    @Override
    public void onStatusChanged(final int reportId, final String resource) {
        if (resource != null) {
            showError(resource, false);
        }
    }

    @Override
    public void onLayoutChanged() {
        refreshDockedBar();
    }

    @Override
    public void onPanelClosed() {
        closeDrawer();
    }

    @Override
    public void onTitleChanged(final String title) {
        setTitle(title);
    }

    @Override
    public void onUrlChanged(final String url) {
    }

    @Override
    public void onViewerReady() {
        hideSheetProgress();
        // Options are set again once the viewer reports ready, in addition to the call in
        // openSheet.
        viewerView.setOptions(viewerOptions);
    }

    @Override
    public String saveMarkupSvg(final String svg) {
        // Every save overwrites the same cache file, written as UTF-8. Returns the absolute path,
        // or null on any IOException.
        final File file = new File(getExternalCacheDir(), "markup.svg");
        try {
            final Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                writer.write(svg);
            } finally {
                // Closing in finally releases the stream even when the write fails.
                writer.close();
            }
            return file.getAbsolutePath();
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    public String saveScreenshot(final Bitmap screenshot) {
        final File file = new File(getExternalCacheDir(), "markup.png");
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality of 100 has no effect; the fixed file name is
                // overwritten on each snapshot.
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    public void setLoadingProgress(final int percent) {
        if (sheetProgress != null) {
            // Below 100 the indicator shows; at 100 or more it is hidden.
            sheetProgress.setVisibility(percent < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setLoadingMessage(final String message) {
        // A loading message never replaces an error that is on screen.
        if (!TextUtils.isEmpty(message) && errorText != null && errorView.getVisibility() != View.VISIBLE) {
            errorText.setText(message);
        }
    }

    @Override
    public void onViewerTouch(final MotionEvent motionEvent, final String token, final String documentId) {
        onBeginInteractions();
    }

    /**
     * A Fusion 360 animation sheet plays in its own full-screen player over the model, which
     * stays the current sheet; back (or the player's home) returns to it.
     */
    void showFusionAnimation(final SheetEntity sheet) {
        // Added over android.R.id.content with a back stack entry, so back pops the player and the
        // sheet underneath stays as it was.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FusionAnimationFragment.newInstance(sheet))
                .addToBackStack(null).commitAllowingStateLoss();
    }

}
