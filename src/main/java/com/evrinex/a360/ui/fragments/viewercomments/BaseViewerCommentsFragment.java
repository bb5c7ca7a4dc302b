/*
 * Call order matters. onCreate reads the arguments and sends the service request; onCreateView
 * finds or adds the empty-state view; onActivityCreated starts the cursor loader; each
 * onLoadFinished replaces the list and runs the subclass hooks before choosing between content and
 * empty state. pendingEmptyState and emptyStateView are shared by onLoadFinished, onPanelShown,
 * showEmptyState and showContent. The flag records that there is nothing to show. The view is made
 * visible only when isViewVisible also allows it.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.a360.controller.events.CommentsBus;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.ManifestRequest;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

import java.util.LinkedList;

/**
 * The comments of one sheet of a file, for the viewer's comments panel. It asks
 * FileCommentsService for the file's comments (with the sheet's model, so that the external
 * object ids of 3D comments come too) and shows what the database holds for the sheet, oldest
 * first. Subclasses lay the list out; this class keeps the list, tells them when it changed and
 * switches between the list and the empty state. While shown, it is on the comments and viewer
 * buses, for the subclasses' subscribers.
 */
public abstract class BaseViewerCommentsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys: putArguments writes them and onCreate reads them back, so the two must stay
     * in step.
     */
    private static final String ARGS_SHEET = "ARGS_SHEET";
    private static final String ARGS_FILE_ID = "ARGS_FILE_ID";
    private static final String ARGS_VERSION_ID = "ARGS_VERSION_ID";
    private static final String ARGS_SHOW_MARKUP = "ARGS_SHOW_MARKUP";
    private static final String ARGS_MARKUP_CREATABLE = "ARGS_MARKUP_CREATABLE";
    /**
     * There is only one loader; this id lets showEmptyState restart that same loader.
     */
    private static final int LOADER_COMMENTS = 0;

    protected SheetEntity sheet;
    protected String fileId;
    protected String versionId;
    protected String sheetGuid;
    protected boolean shouldShowMarkup;
    protected boolean isMarkupCreatable;
    /**
     * Taken from the hosting ViewerActivity when it returns one, otherwise built from a null
     * string, so it is never null after onCreate.
     */
    protected NovaActions novaActions;

    /**
     * Null until the first load finished.
     */
    protected LinkedList<FileCommentEntity> comments;
    protected boolean arePinsShowing;
    /**
     * True while the loaded list is empty and the empty state waits to be shown.
     */
    protected boolean pendingEmptyState;

    private View emptyStateView;

    /**
     * Helper for the subclasses' factory methods. The sheet goes in as a Serializable and the rest
     * as plain extras; the same fragment comes back with its arguments set.
     */
    protected static Fragment putArguments(final BaseViewerCommentsFragment fragment, final SheetEntity sheet,
            final String fileId, final String versionId, final boolean shouldShowMarkup, final boolean isMarkupCreatable) {
        final Bundle args = new Bundle();
        args.putSerializable(ARGS_SHEET, sheet);
        args.putString(ARGS_FILE_ID, fileId);
        args.putString(ARGS_VERSION_ID, versionId);
        args.putBoolean(ARGS_SHOW_MARKUP, shouldShowMarkup);
        args.putBoolean(ARGS_MARKUP_CREATABLE, isMarkupCreatable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The subclass's root layout, which onCreateView inflates without attaching it to the
     * container.
     */
    public abstract int getLayoutResId();

    /**
     * The layout of the empty state's label, 0 for none.
     */
    protected int getLabelLayoutResId() {
        return 0;
    }

    /**
     * The view shown as the empty state, 0 for none.
     */
    public int getTargetViewId() {
        return 0;
    }

    /**
     * A subclass returns false to keep the empty-state view hidden even when the list is empty;
     * the default lets it show.
     */
    public boolean isViewVisible() {
        return true;
    }

    /**
     * The comments were (re)loaded; comments holds them.
     */
    protected void notifyUriChanged() {
    }

    /**
     * Runs at the end of every load and each time the panel is shown, after the empty state has
     * been settled.
     */
    protected void updateUi() {
    }

    /**
     * Receives the new list and the one it replaces; the old list is null on the first load. Runs
     * before notifyUriChanged.
     */
    protected void onCommentsChanged(final LinkedList<FileCommentEntity> newComments,
            final LinkedList<FileCommentEntity> oldComments) {
    }

    /**
     * The empty state is to be shown; showContent clears it once there are comments.
     */
    public void markEmptyPending() {
        pendingEmptyState = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        sheet = (SheetEntity) args.getSerializable(ARGS_SHEET);
        fileId = args.getString(ARGS_FILE_ID);
        versionId = args.getString(ARGS_VERSION_ID);
        shouldShowMarkup = args.getBoolean(ARGS_SHOW_MARKUP);
        isMarkupCreatable = args.getBoolean(ARGS_MARKUP_CREATABLE);
        // Kept apart because the loader's selection needs it; a null sheet gives a null guid.
        sheetGuid = sheet != null ? sheet.guid : null;
        if (getActivity() instanceof ViewerActivity) {
            novaActions = ((ViewerActivity) getActivity()).getNovaActions();
        }
        if (novaActions == null) {
            novaActions = new NovaActions((String) null);
        }
        // nothing loaded yet: the empty state is pending until comments come
        markEmptyPending();
        // With refresh false the service is not asked to fetch from the server again; whatever the
        // database holds reaches the UI through the loader.
        requestComments(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResId(), container, false);
        // A target id picks an existing view in the inflated layout to serve as the empty state.
        if (getTargetViewId() != 0) {
            emptyStateView = view.findViewById(getTargetViewId());
        }
        // Otherwise a separate label layout is inflated and appended to the root, which must be a
        // ViewGroup. With neither, no empty state is ever shown.
        if (emptyStateView == null && getLabelLayoutResId() != 0 && view instanceof ViewGroup) {
            emptyStateView = inflater.inflate(getLabelLayoutResId(), (ViewGroup) view, false);
            ((ViewGroup) view).addView(emptyStateView);
        }
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, once the activity exists. initLoader reuses the existing loader and its
        // data after a recreation instead of querying again.
        getLoaderManager().initLoader(LOADER_COMMENTS, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so the subclasses' subscribers get bus events only while
        // the fragment is in the foreground; onPause undoes both registrations.
        CommentsBus.getInstance().register(this);
        LmvViewerBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        CommentsBus.getInstance().unregister(this);
        LmvViewerBus.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Asks the service for the file's comments; refresh fetches them again from the server.
     */
    protected final void requestComments(final boolean refresh) {
        ManifestRequest model = null;
        // Without a sheet no model request is attached, so the external object ids of 3D comments
        // are not asked for.
        if (sheet != null) {
            model = new ManifestRequest(sheet.getFileUrl(), sheet.getResourceUrl(), sheet.guid, sheet.getHeaders(), false);
        }
        // No callback is given; the result reaches this fragment only through the database rows
        // that the loader watches.
        IntentAccessor.send(getActivity(), FileCommentsService.createGetCommentsIntent(getActivity(), fileId, refresh, model), null);
    }

    /**
     * Shows the empty state and loads the comments again; the load shows them if there are any.
     */
    protected void showEmptyState() {
        // The loader restart below queries again. If rows come back, onLoadFinished calls
        // showContent and this view is hidden again.
        if (emptyStateView != null && isViewVisible()) {
            emptyStateView.setVisibility(View.VISIBLE);
        }
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_COMMENTS, null, this);
        }
    }

    protected void showContent() {
        pendingEmptyState = false;
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * The panel holding this fragment came into sight.
     */
    public void onPanelShown() {
        // A panel shown before the first load, or with no comments, is flagged empty, so the view
        // follows the flag rather than an earlier visibility.
        if (comments == null || comments.isEmpty()) {
            markEmptyPending();
        }
        if (emptyStateView != null) {
            emptyStateView.setVisibility(pendingEmptyState && isViewVisible() ? View.VISIBLE : View.GONE);
        }
        updateUi();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Selects the file's comments on this sheet, oldest first by creation time. A null sheet
        // guid is bound as the empty string, so only rows whose guid column is empty match, and
        // the argument array never holds null.
        return new CursorLoader(getActivity(), FileCommentEntity.CONTENT_URI, null,
                FileCommentEntity.COLUMNS.FILE_ID + "=? AND " + FileCommentEntity.COLUMNS.SHEET_GUID + "=?",
                new String[]{fileId, sheetGuid != null ? sheetGuid : ""},
                FileCommentEntity.COLUMNS.CREATED_MS + " ASC");
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        final LinkedList<FileCommentEntity> loaded = new LinkedList<>();
        // Read row by row: the loader owns the cursor and must keep it open to see later changes.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                loaded.add(BaseEntity.createFromCursor(FileCommentEntity.class, cursor));
            } while (cursor.moveToNext());
        }
        // The previous list is kept only to hand to onCommentsChanged. comments already points at
        // the new list before the hooks run, so they can read either one.
        final LinkedList<FileCommentEntity> old = comments;
        comments = loaded;
        onCommentsChanged(loaded, old);
        notifyUriChanged();
        // An empty result sets the flag and shows the view when allowed. A non-empty one clears
        // both through showContent. Example: three rows load, comments holds three entries, and
        // showContent sets pendingEmptyState to false.
        if (loaded.isEmpty()) {
            markEmptyPending();
            if (emptyStateView != null && isViewVisible()) {
                emptyStateView.setVisibility(View.VISIBLE);
            }
        } else {
            showContent();
        }
        updateUi();
    }

    /**
     * Nothing to release: every entity was copied out of the cursor, so no reference to it
     * remains.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }
}
