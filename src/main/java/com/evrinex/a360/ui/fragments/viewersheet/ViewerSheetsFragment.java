/*
 * Shows the sheets of one file as a list loaded from the sheet content provider, highlighting the
 * open sheet and showing each sheet's download, translation and message state. newInstance packs
 * the file data into arguments, initialize reads them back, and the query methods use the file id
 * to pick the rows. Each row is bound by the binder built in createAdapter. Tapping a row asks the
 * host activity, as SheetSelectionListener, whether the sheet can open, and on success that row
 * becomes current. Refresh requests go to the host activity as ViewerSheetsHost, and only for LMV
 * files.
 */
package com.evrinex.a360.ui.fragments.viewersheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.WebGlSupportChecker;
import com.evrinex.a360.ui.base.EmptyStateConfig;
import com.evrinex.a360.ui.base.EmptyStateFragment;
import com.evrinex.a360.ui.components.A360SwipeRefresh;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.helpers.view.adapter.BindingCursorAdapter;
import com.evrinex.helpers.view.adapter.SingleTypeCursorAdapter;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public final class ViewerSheetsFragment extends EmptyStateFragment<SheetEntity> {

    /**
     * Argument keys written by newInstance and read back by initialize and getContentUri; a key
     * changed in one place must change in the other.
     */
    private static final String ARG_FILE_ID = "ARG_FILE_ID";
    private static final String ARG_FILE_ENTITY = "ARG_FILE_ENTITY";
    private static final String ARGS_FILE_NAME = "ARGS_FILE_NAME";
    private static final String ARGS_CURRENT_SHEET_ID = "ARGS_CURRENT_SHEET_ID";
    private static final String ARGS_FILE_TYPE = "ARGS_FILE_TYPE";
    private static final String ARGS_AUTH_HEADERS = "ARGS_AUTH_HEADERS";
    private static final String ARGS_FILE_SOURCE = "ARGS_FILE_SOURCE";
    private static final String ARGS_IS_PUBLIC = "ARGS_IS_PUBLIC";

    private String fileId;
    private String fileName;
    FileEntity fileEntity;
    private StorageEntity.EntitySource entitySource;
    private ListView sheetListView;
    private A360SwipeRefresh swipeRefresh;
    /**
     * Id of a sheet the user tapped but the listener refused to open; while set, that row shows
     * the translation check status. setCurrentSheetId clears it.
     */
    String selectedSheetId;
    /**
     * Id of the sheet that is currently open
     */
    private String currentSheetId;
    /**
     * Model type taken from the arguments; bindItem uses it to decide whether thumbnail requests
     * carry headers, while the FYSC status check reads fileEntity.modelType instead.
     */
    FileEntity.ModelType modelType;
    /**
     * Extra request headers for thumbnail downloads of LMV sheets; entries here are added after
     * the sheet's own Authorization header, so they win on a shared key.
     */
    Map<String, String> authHeaders;

    /**
     * Set in onAttach from the host activity; row click handlers call it to ask whether a tapped
     * sheet can be opened.
     */
    SheetSelectionListener sheetListener;

    public static ViewerSheetsFragment newInstance(
        final FileEntity fileEntity,
        final String fileId,
        final String fileName,
        final StorageEntity.EntitySource entitySource,
        final String currentSheetId,
        final FileEntity.ModelType modelType,
        final HashMap<String, String> authHeaders,
        final boolean isPublic) {
        // The values go into the arguments Bundle rather than fields so that initialize can read
        // them again each time it runs; authHeaders is a HashMap so it can be stored as a
        // Serializable.
        final ViewerSheetsFragment vsf = new ViewerSheetsFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_FILE_ENTITY, fileEntity);
        args.putString(ARG_FILE_ID, fileId);
        args.putString(ARGS_FILE_NAME, fileName);
        args.putSerializable(ARGS_FILE_SOURCE, entitySource);
        args.putString(ARGS_CURRENT_SHEET_ID, currentSheetId);
        args.putSerializable(ARGS_FILE_TYPE, modelType);
        args.putSerializable(ARGS_AUTH_HEADERS, authHeaders);
        args.putSerializable(ARGS_IS_PUBLIC, isPublic);
        vsf.setArguments(args);
        return vsf;
    }

    @Override
    protected void initialize() {
        fileEntity = (FileEntity) getArguments().getSerializable(ARG_FILE_ENTITY);
        fileId = getArguments().getString(ARG_FILE_ID);
        fileName = getArguments().getString(ARGS_FILE_NAME);
        // Only falls back to the creation argument when no id is held yet, so an id set earlier by
        // setCurrentSheetId is not overwritten.
        if (currentSheetId == null) {
            currentSheetId = getArguments().getString(ARGS_CURRENT_SHEET_ID);
        }
        modelType = (FileEntity.ModelType) getArguments().getSerializable(ARGS_FILE_TYPE);
        authHeaders = (Map<String, String>) getArguments().getSerializable(ARGS_AUTH_HEADERS);
        entitySource = (StorageEntity.EntitySource) getArguments().getSerializable(ARGS_FILE_SOURCE);
    }

    public void setCurrentSheetId(final String sheetId) {
        // Clearing the selection ends any translation check status, and the refresh redraws every
        // row so the highlight moves to the new sheet; the adapter must already exist when this is
        // called.
        selectedSheetId = null;
        currentSheetId = sheetId;
        adapter.notifyDataSetChanged();
    }

    public boolean isCurrentSheet(final SheetEntity sheetEntity) {
        // A sheet with a null id never counts as current, even when currentSheetId is also null.
        return sheetEntity.id != null && sheetEntity.id.equals(currentSheetId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_viewer_layout_sheet;
    }

    @Override
    protected boolean shouldShowRetry() {
        return false;
    }

    @Override
    protected EmptyStateConfig createEmptyState() {
        return null;
    }

    @Override
    protected String[] getProjection() {
        // Columns read from the content provider for each sheet row.
        return new String[]{"_id", "hub_id",
            "file_id", "guid",
            "sheet_guid", "resource_url",
            "resource_url_download_data", "file_size",
            "sheet_type", "sheet_format",
            "local_uri", "download_status",
            "thumbnails_as_json", "title",
            "translation_status", "progress",
            "messages_raw", "use_as_default", "extensions",
            "download_animation_file_data", "viewering_service_urn", "download_file_data"};
    }

    @Override
    protected String getSelection() {
        // A row whose download_status is NULL is kept by the explicit IS NULL test, because
        // comparing NULL with != does not yield true in SQL.
        return "file_id =? AND ( download_status != ? OR download_status IS NULL )";
    }

    @Override
    protected String[] getSelectionArgs() {
        // The first value fills file_id and the second is the download_status value to exclude.
        return new String[]{fileId, "16"};
    }

    @Override
    public int getLoaderId() {
        return R.id.loader_sheets;
    }

    @Override
    protected Uri getContentUri() {
        // Public files query the same URI with a hub_id query parameter appended; other files use
        // the plain sheet URI.
        return getArguments().getBoolean(ARGS_IS_PUBLIC) ? Uri.parse(SheetEntity.CONTENT_URI + "?hub_id=DUMMY_PUBLIC_HUB_ID")
            : SheetEntity.CONTENT_URI;
    }

    @Override
    protected String getSortOrder() {
        // Rows with use_as_default set come first, then rows in numeric _id order; the CAST makes
        // id 9 come before id 10, which a text sort would reverse.
        return "use_as_default DESC,  CAST (_id AS INTEGER) ASC";
    }

    @Override
    protected boolean isPaginated() {
        return false;
    }

    @Override
    protected A360SwipeRefresh getSwipeRefresh() {
        // Both this and createListView return views found in onCreateView, so they are null before
        // the view is created.
        return swipeRefresh;
    }

    @Override
    protected AbsListView createListView() {
        return sheetListView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // The cast makes the host activity the listener that every row click consults.
            sheetListener = (SheetSelectionListener) activity;
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    protected BindingCursorAdapter createAdapter() {
        // One row type: each row is inflated from the sheet item layout, read as a SheetEntity and
        // bound through a SheetItemViewHolder.
        return new SingleTypeCursorAdapter(
            getActivity(),
            new ItemBinder() {

                @Override
                public int getLayoutId() {
                    return R.layout.viewer_sheet_item;
                }

                @Override
                public Class getEntityClass() {
                    return SheetEntity.class;
                }

                @Override
                public Class getHolderClass() {
                    return SheetItemViewHolder.class;
                }

                @Override
                public void bindItem(
                    final View convertView,
                    final Context context,
                    final Cursor cursor,
                    final BaseEntity item,
                    final ViewHolderInjector holder) {

                    final SheetEntity sheet = (SheetEntity) item;
                    final SheetItemViewHolder vh = (SheetItemViewHolder) holder;

                    if (sheet.messages != null) {
                        // Messages are refreshed against the app's message settings before the
                        // count and error or warning checks below read them.
                        sheet.messages.update(application.getMessageSettings());
                    }

                    if (isCurrentSheet(sheet)) {
                        // Both branches set every color, because a recycled row would otherwise
                        // keep the highlight of the sheet it showed before.
                        vh.sheetWrapper.setBackgroundColor(getResources().getColor(R.color.color_accent));
                        vh.titleView.setTextColor(context.getResources().getColor(R.color.white));
                        vh.statusText.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        vh.sheetWrapper.setBackgroundColor(getResources().getColor(R.color.transparent));
                        vh.titleView.setTextColor(context.getResources().getColor(R.color.viewer_drawer_item_text));
                        vh.statusText.setTextColor(context.getResources().getColor(R.color.viewer_drawer_item_text_grey));
                    }

                    // No status by default; the branches below set text, animation and visibility
                    // together.
                    int textResId = 0;
                    boolean shouldAnimate = false;
                    boolean hasStatus = false;

                    // FYSC files whose sheet is Firefly, has no translation status or has
                    // InternalNATranslation show download state only: a status appears just for
                    // Pending, Downloading or ShouldDownload, while Ready, ReadyForOffline, null
                    // and other values show none.
                    if (fileEntity.modelType == FileEntity.ModelType.FYSC && (sheet.isFirefly()
                        || (sheet.translationStatus == null)
                        || sheet.translationStatus.equals(FileEntity.TranslationStatus.InternalNATranslation))) {
                        if (!DownloadStatus.Ready.equals(sheet.downloadResult)
                            && !DownloadStatus.ReadyForOffline.equals(sheet.downloadResult)) {
                            if ((sheet.downloadResult != null)
                                && ((sheet.downloadResult.equals(DownloadStatus.Pending))
                                || (sheet.downloadResult.equals(DownloadStatus.Downloading))
                                || (sheet.downloadResult.equals(DownloadStatus.ShouldDownload)))) {
                                textResId = R.string.viewer_sheet_state_downloading;
                                shouldAnimate = true;
                                hasStatus = true;
                            }
                        }
                    } else {
                        // For other sheets a refused tap takes priority, showing the animated
                        // check status; otherwise InProgress is animated, Failed shows static
                        // text, and Finished or other values show nothing. For example, an LMV
                        // sheet with Failed that is not selected gets the failed text and hidden
                        // dots.
                        if ((selectedSheetId != null) && (selectedSheetId.equals(sheet.id))) {
                            textResId = R.string.viewer_sheet_translation_status_check;
                            shouldAnimate = true;
                            hasStatus = true;
                        } else if (sheet.translationStatus != null) {
                            switch (sheet.translationStatus) {

                                case InProgress:
                                    textResId = R.string.viewer_sheet_translation_status_in_progress;
                                    shouldAnimate = true;
                                    hasStatus = true;
                                    break;
                                case Finished:
                                    break;
                                case Failed:
                                    textResId = R.string.viewer_sheet_translation_status_failed;
                                    shouldAnimate = false;
                                    hasStatus = true;
                                    break;
                            }
                        }
                    }

                    if (hasStatus) {
                        vh.statusText.setText(textResId);
                        vh.statusText.setVisibility(View.VISIBLE);
                    } else {
                        // Text is cleared as well as hidden so a recycled row does not keep a
                        // stale status.
                        vh.statusText.setText("");
                        vh.statusText.setVisibility(View.GONE);
                    }

                    if (shouldAnimate) {
                        vh.statusDots.show();
                        vh.statusDots.start();
                        vh.statusDots.setVisibility(View.VISIBLE);
                    } else {
                        vh.statusDots.hide();
                        vh.statusDots.stop();
                        vh.statusDots.setVisibility(View.GONE);
                    }

                    // The indicator appears only when there is at least one message; errors take
                    // precedence over warnings, and if neither is flagged the background is left
                    // unchanged.
                    if ((sheet.messages != null) && (sheet.messages.getCount() > 0)) {
                        vh.messageIndicator.setVisibility(View.VISIBLE);
                        if (sheet.messages.isErrorExist()) {
                            vh.messageIndicator.setBackgroundResource(R.drawable.ic_viewer_sheets_failed_selested_selector);
                        } else if (sheet.messages.isWarningExist()) {
                            vh.messageIndicator.setBackgroundResource(R.drawable.ic_viewer_sheets_warning_selested_selector);
                        }
                    } else {
                        vh.messageIndicator.setVisibility(View.GONE);
                    }

                    // The indicator's selected state follows the row highlight.
                    vh.messageIndicator.setSelected(isCurrentSheet(sheet));

                    vh.messageIndicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Tapping the indicator lists the sheet's errors and warnings in a
                            // dialog whose title is pluralised by the message count.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(sheet.messages.getErrorsAndWarningsStrings());
                            builder.setTitle(getResources().getQuantityString(R.plurals.warning, sheet.messages.getCount()));
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        }
                    });

                    final String notDefinedTitle = "-";

                    // Each bind starts from the placeholder, and the thumbnail is shown only once
                    // loading completes.
                    vh.placeholderImage.setVisibility(View.VISIBLE);
                    vh.thumbnailImage.setVisibility(View.INVISIBLE);

                    vh.playButton.setVisibility(sheet.isFusion360Animation() ? View.VISIBLE : View.GONE);

                    // Only the first thumbnail's URL is loaded; rows with no thumbnails keep the
                    // placeholder.
                    if ((sheet.thumbnails != null) && (sheet.thumbnails.size() > 0)) {
                        DisplayImageOptions.Builder mImageOptions = new DisplayImageOptions.Builder();
                        mImageOptions.cacheInMemory(true);
                        mImageOptions.cacheOnDisk(true);
                        // Resetting the view before loading stops a recycled row from briefly
                        // showing another sheet's image.
                        mImageOptions.resetViewBeforeLoading(true);
                        // For LMV files the downloader receives a header map: the sheet's
                        // Authorization header, if any, then every entry of authHeaders.
                        if (modelType != null && modelType == FileEntity.ModelType.LMV) {
                            final Map<String, String> headers = new HashMap<>();
                            if (sheet.getHeaders() != null && sheet.getHeaders().containsKey("Authorization")) {
                                headers.put("Authorization", sheet.getHeaders().get("Authorization"));
                            } else {
                                // value is read but not used
                                String name = className;
                            }
                            if (authHeaders != null) {
                                headers.putAll(authHeaders);
                            }
                            mImageOptions.extraForDownloader(headers);
                        }
                        ImageLoader.getInstance()
                           .displayImage(sheet.thumbnails.get(0).url, vh.thumbnailImage, mImageOptions.build(), new ImageLoadingListener() {
                               @Override
                               public void onLoadingStarted(String imageUri, View view) {
                               }

                               @Override
                               public void onLoadingFailed(String imageUri, View view, final FailReason failReason) {
                                   // A failed load restores the placeholder; the started and
                                   // cancelled callbacks change nothing.
                                   vh.placeholderImage.setVisibility(View.VISIBLE);
                                   vh.thumbnailImage.setVisibility(View.INVISIBLE);
                               }

                               @Override
                               public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                   vh.placeholderImage.setVisibility(View.INVISIBLE);
                                   vh.thumbnailImage.setVisibility(View.VISIBLE);
                               }

                               @Override
                               public void onLoadingCancelled(String imageUri, View view) {
                               }
                           });
                    }

                    // A null or empty title shows a dash instead.
                    if (sheet.title != null && !sheet.title.isEmpty()) {
                        vh.titleView.setText(sheet.title);
                    } else {
                        vh.titleView.setText(notDefinedTitle);
                    }

                    vh.sheetWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Fusion 360 animations open only when their animation data exists and
                            // WebGL is supported, with a different toast for each failure. The
                            // listener's answer is ignored here, so the current sheet does not
                            // change.
                            if (sheet.isFusion360Animation()) {
                                boolean canOpen = WebGlSupportChecker.isWebGlSupported(application);
                                if (sheet.isFusion360AnimationDataExists()) {
                                    if (canOpen) {
                                        sheetListener.canOpenSheet(sheet);
                                    } else {
                                        Toast.makeText(context, R.string.fusion_animation_not_supported, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, R.string.fusion_animation_error, Toast.LENGTH_LONG).show();
                                }
                            } else if (sheetListener.canOpenSheet(sheet)) {
                                // An accepted sheet gets its last-access time stamped and becomes
                                // the current, highlighted row.
                                sheet.setLastAccesseToNow(getActivity().getContentResolver());
                                setCurrentSheetId(sheet.id);
                            } else if (sheet.isLmv()) {
                                // A refused LMV sheet is marked as selected so that its row shows
                                // the translation check status; a refused sheet of any other kind
                                // changes nothing.
                                selectedSheetId = sheet.id;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {
        // The base class creates the root view; the list and swipe container are then looked up in
        // it and given the base class adapter.
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        sheetListView = (ListView) root.findViewById(R.id.viewer_right_panel_sheets);
        swipeRefresh = (A360SwipeRefresh) root.findViewById(R.id.viewer_right_panel_sheets_container);

        sheetListView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity is told only when it implements ViewerSheetsHost; other activities are
        // skipped.
        if ((getActivity() != null) && (getActivity() instanceof ViewerSheetsHost)) {
            ((ViewerSheetsHost) getActivity()).onSheetsResume();
        }
    }

    @Override
    protected Intent createFetchIntent(final boolean fullRefresh) {
        Intent fetchIntent = null;

        // Only LMV files hosted by a ViewerSheetsHost get a fetch intent built by the activity. In
        // every other case the refresh is ended at once and null is returned; for example, an FYSC
        // file never triggers a fetch.
        if ((fileEntity != null) && fileEntity.modelType == FileEntity.ModelType.LMV) {
            if ((getActivity() != null) && (getActivity() instanceof ViewerSheetsHost)) {
                fetchIntent = ((ViewerSheetsHost) getActivity()).buildSheetIntent(fullRefresh);
            } else {
                onRefreshFinished();
            }
        } else {
            onRefreshFinished();
        }
        return fetchIntent;
    }
}
