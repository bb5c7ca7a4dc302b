/*
 * Renders a feed item for a file activity that carries several files: a formatted summary line
 * plus a strip of at most three file thumbnails and, when the activity reports more than three
 * files, a final tile showing how many remain. Both binding entry points cast their arguments to
 * FileAct and MultiFileActivityHolder and funnel into one private method. That method first runs
 * the parent file renderer's binding and then rebuilds the thumbnail strip from scratch. Each tile
 * is inflated from the same layout, gets a file icon from the parent, hands its thumbnail to
 * ImageLoader when the file has one, and gets an open-file listener.
 */
package com.evrinex.a360.ui.fragments.activities;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.ui.fragments.activity.holders.MultiFileActivityHolder;
import com.evrinex.a360.utils.TextViewUtils;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.controller.ImageLoader;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.FileAct;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class MultiFileActivityRenderer extends FileActivityRenderer {

    public MultiFileActivityRenderer(final ActivityActionListener activityActionListener) {
        super(activityActionListener);
    }

    @Override
    public Class<?> getEntityClass() {
        return FileAct.class;
    }

    @Override
    public void bindItem(final View view, final Context context, final Cursor cursor, final BaseEntity entity,
            final ViewHolderInjector viewHolderInjector) {

        // The casts assume this renderer is only paired with FileAct entities and
        // MultiFileActivityHolder holders; any other type throws ClassCastException.
        bindFileThumbnails(view, context, cursor, (FileAct)entity, (MultiFileActivityHolder)viewHolderInjector);
    }

    @Override
    public void bindActivity(final View view, final Context context, final Cursor cursor,
            final ActivityEntity entity, final ActivityHolder holder) {
        // Same path as bindItem, so both entry points produce identical output.
        bindFileThumbnails(view, context, cursor, (FileAct)entity, (MultiFileActivityHolder)holder);
    }

    @Override
    protected void bindContent(final View view, final ActivityEntity entity, final ActivityHolder holder) {

        final FileAct activity = (FileAct)entity;
        final MultiFileActivityHolder multiActHolder = (MultiFileActivityHolder)holder;

        // The formatted string is parsed by Html.fromHtml, so the resource may carry markup around
        // the count; for example, numOfFiles 5 puts 5 into the placeholder.
        final String htmlString = view.getResources().getString(R.string.item_list_activities_multi_files_message,
                Integer.valueOf(activity.numOfFiles));
        multiActHolder.summaryText.setText(Html.fromHtml(htmlString));
    }

    private void bindFileThumbnails(final View view, final Context context, final Cursor cursor, final FileAct entity,
            final MultiFileActivityHolder holder) {

        // The parent binding runs first, so its fields are set before the thumbnail strip is
        // rebuilt.
        super.bindActivity(view, context, cursor, entity, holder);

        // If the same holder is bound again, tiles from the earlier bind would otherwise stay, and
        // the new tiles would be appended after them.
        if (holder.imagesContainer.getChildCount() > 0) {
            holder.imagesContainer.removeAllViews();
        }

        // Show up to 3 thumbnails
        final FileAct fileActivity = entity;
        if (fileActivity != null && fileActivity.files != null && fileActivity.files.size() > 0) {
            // The i != 3 bound caps the strip at three tiles even when the list is longer; with 5
            // files, only indices 0, 1 and 2 get tiles.
            for (int i = 0; i < fileActivity.files.size() && i != 3; i++) {
                final FileEntity curFile = fileActivity.files.get(i);

                // Create view for each thumbnail
                final View itemView = ((LayoutInflater)view.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_multiflie_thumbnail, null);
                final ImageView thumbnailImageView = (ImageView)itemView
                        .findViewById(R.id.item_multifile_thumbnail_image);
                final TextView thumbnailDefaultTextView = (TextView)itemView
                        .findViewById(R.id.item_multifile_thumbnail_default);
                final ProgressBar thumbnailLoadingBar = (ProgressBar)itemView
                        .findViewById(R.id.item_multifile_thumbnail_loadingbar);

                final ImageView videoPlayImage = (ImageView)itemView.findViewById(R.id.item_multifile_video_play);

                // The loading bar and default text view are collected for the loader in
                // WeakReferences, so the loader's references alone do not keep these views from
                // being garbage-collected.
                final List<WeakReference<?>> mustBeHiddenViews = new ArrayList<WeakReference<?>>();
                mustBeHiddenViews.add(new WeakReference<View>(thumbnailLoadingBar));
                mustBeHiddenViews.add(new WeakReference<View>(thumbnailDefaultTextView));

                // The parent sets a file-type icon on the default text view and returns a drawable
                // resource, which is passed on to the loader as well.
                final int drawableRes = super.applyFileIcon(context, curFile, thumbnailDefaultTextView);

                ImageView newVideoPlayImage = null;
                // Only files whose MIME type contains "video" (for example video/mp4) pass the
                // play overlay to the loader; for the others, the loader receives a WeakReference
                // to null.
                if (curFile.getMimeType().contains("video")) {
                    newVideoPlayImage = videoPlayImage;
                }

                // Without a thumbnail no load is started, and the tile keeps the icon the parent
                // applied.
                if (curFile.getThumbnail() != null) {
                    ImageLoader.loadThumbnail(curFile.getThumbnail(),
                            new WeakReference<ImageView>(thumbnailImageView), mustBeHiddenViews, drawableRes,
                            new WeakReference<View>(thumbnailLoadingBar),
                            new WeakReference<View>(newVideoPlayImage), true);
                }

                // All three parts of the tile get the same listener for curFile, so a tap behaves
                // the same whichever part is showing.
                setOpenFileListener(thumbnailImageView, curFile);
                setOpenFileListener(thumbnailDefaultTextView, curFile);
                setOpenFileListener(videoPlayImage, curFile);

                // The tile was inflated with a null parent, so the layout parameters on its XML
                // root are dropped and the container's defaults apply when it is added here.
                holder.imagesContainer.addView(itemView);
            }
        }

        // Show more thumbnails
        if (entity.numOfFiles > 3) {

            // The count tile depends on numOfFiles, not on the size of the files list; it reuses
            // the thumbnail layout with its normal views hidden and its "more" views shown.
            final View itemView = ((LayoutInflater)view.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_multiflie_thumbnail, null);
            final ImageView thumbnailImageView = (ImageView)itemView.findViewById(R.id.item_multifile_thumbnail_image);
            final TextView thumbnailDefaultTextView = (TextView)itemView
                    .findViewById(R.id.item_multifile_thumbnail_default);
            final ProgressBar thumbnailLoadingBar = (ProgressBar)itemView
                    .findViewById(R.id.item_multifile_thumbnail_loadingbar);

            // GONE rather than INVISIBLE, so the hidden views take no space in the tile.
            thumbnailImageView.setVisibility(View.GONE);
            thumbnailDefaultTextView.setVisibility(View.GONE);
            thumbnailLoadingBar.setVisibility(View.GONE);

            final ImageView moreImageView = (ImageView)itemView.findViewById(R.id.item_multifile_thumbnail_more_image);
            final TextView moreTextView = (TextView)itemView.findViewById(R.id.item_multifile_thumbnail_files_number);
            moreImageView.setVisibility(View.VISIBLE);
            moreTextView.setVisibility(View.VISIBLE);

            // Counts the files beyond the first three: numOfFiles 7 shows 4.
            moreTextView.setText(view.getContext().getString(R.string.item_list_activities_more_files,
                    Integer.valueOf(entity.numOfFiles - 3)));

            // Added last, so it sits after the thumbnails in the container.
            holder.imagesContainer.addView(itemView);
        }
    }

    @Override
    public void setupHolder(final ActivityHolder holder) {
        MultiFileActivityHolder multiActHolder = (MultiFileActivityHolder)holder;
        super.setupHolder(multiActHolder);

        TextViewUtils.clearEllipsis(multiActHolder.summaryText);
    }

    @Override
    public Class<?> getHolderClass() {
        return MultiFileActivityHolder.class;
    }

    /**
     * Comments are shown for multi-file items, unlike update items.
     */
    @Override
    public boolean isCommentsVisible() {
        return true;
    }

    /**
     * The layout for the whole item; thumbnail tiles are inflated separately into its images
     * container.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_6_multi_file;
    }

}
