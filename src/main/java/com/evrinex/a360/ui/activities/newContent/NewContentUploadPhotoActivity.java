/*
 * Shows a captured or chosen photo as a thumbnail before upload, lets the user open the markup
 * editor on it, and reports analytics about the upload. On first creation a LoadPhotoTask is
 * started on the inherited filePath while a loader is shown. showPhoto is where a path is stored,
 * drawn and the markup controls revealed. When the markup editor returns a file URL under request
 * code 182, hasMarkup is set and showPhoto displays that file; hasMarkup survives recreation
 * through the saved-instance bundle. createAnalyticsParams builds yes/no flags that sendAnalytics
 * forwards after a separate create-content event.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.markup.MarkupActivity;
import com.evrinex.a360.ui.components.photo.PhotoOrigin;
import com.evrinex.helpers.analytics.tracking.AnalyticsService;
import com.evrinex.helpers.analytics.tracking.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class NewContentUploadPhotoActivity extends NewContentUploadFileActivity {

    /**
     * Bundle key under which hasMarkup is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVED_INSTANCE_HAS_MARKUP = "SAVED_INSTANCE_HAS_MARKUP";
    private ImageView thumbnailView;

    /**
     * Becomes true once the markup editor has returned a saved file, and feeds the markup flag of
     * the analytics parameters.
     */
    private boolean hasMarkup = false;

    /**
     * Left empty, so this subclass adds no work once the inherited upload setup is done.
     */
    @Override
    protected final void onUploadSetupDone() {
    }

    private void loadThumbnail(String filePath) {
        if (filePath != null) {
            String uriForImageLoader = filePath;
            if (!filePath.startsWith("file:///") && !filePath.startsWith("content://")) {
                uriForImageLoader = "file:///" + filePath;
            }
            ImageLoader.getInstance().displayImage(uriForImageLoader, thumbnailView);
        }
    }

    @Override
    protected final Map createAnalyticsParams(final String tagI, final String tagII) {
        // @formatter:off
        final Map<String, String> params = new android.support.v4.util.ArrayMap<String, String>();

        {
            // The title counts as present only when tagI is neither null nor empty; the message
            // flag below follows the same rule for tagII.
            final int resourceId = (TextUtils.isEmpty(tagI)) ?
                    R.string.analytics_value_no : R.string.analytics_value_yes;
            params.put(getString(R.string.analytics_key_title), getString(resourceId));
        }

        {
            final int resourceId = (TextUtils.isEmpty(tagII)) ?
                    R.string.analytics_value_no : R.string.analytics_value_yes;
            params.put(getString(R.string.analytics_key_message), getString(resourceId));
        }

        {
            // Reports "yes" only after a markup result has set hasMarkup.
            final int resourceId = (!hasMarkup) ?
                    R.string.analytics_value_no : R.string.analytics_value_yes;
            params.put(getString(R.string.analytics_key_markup), getString(resourceId));
        }

        {
            // The source entry is added only when the starting intent carries a photo origin;
            // TakePhoto maps to camera and ChooseExisting to library.
            if ((getIntent() != null) &&
                (getIntent().getExtras() != null) &&
                (getIntent().hasExtra("INTENT_EXTRA_PHOTO_ORIGIN"))) {
                final PhotoOrigin photoOrigin = (PhotoOrigin)getIntent().getExtras().getSerializable(
                        "INTENT_EXTRA_PHOTO_ORIGIN");
                int resourceId = 0;
                if (photoOrigin.equals(PhotoOrigin.TakePhoto)) {
                    resourceId = R.string.analytics_value_source_camera;
                }
                else if (photoOrigin.equals(PhotoOrigin.ChooseExisting)) {
                    resourceId = R.string.analytics_value_source_library;
                }

                params.put(getString(R.string.analytics_key_source), getString(resourceId));
            }
        }

        {
            // Reports project only when the target folder is its own root, that is rootFolderId is
            // non-empty and equals id; a null folder or any other case reports folder. Example: id
            // "r1" with rootFolderId "r1" gives project, id "f2" with rootFolderId "r1" gives
            // folder.
            final int resourceId = ((targetFolder != null) && (!TextUtils.isEmpty(targetFolder.rootFolderId)) && (targetFolder.rootFolderId.equals(targetFolder.id))) ?
                    R.string.analytics_value_target_project : R.string.analytics_value_target_folder;
            params.put(getString(R.string.analytics_key_target), getString(resourceId));
        }

        return params;
        // @formatter:on
    }

    @Override
    protected final void sendAnalytics(final Map parameter) {
        // @formatter:off
        {
            // The create-content event always labels the content as a photo made in the app,
            // independent of the map passed in.
            final Map<String, String> params = new android.support.v4.util.ArrayMap<String, String>();

            params.put(getString(R.string.analytics_key_type), getString(R.string.analytics_value_type_photo));
            params.put(getString(R.string.analytics_key_source), getString(R.string.analytics_value_source_app));

            AnalyticsTracker.trackEvent(NewContentUploadPhotoActivity.this,
                    AnalyticsService.PRIMARY,
                    getString(R.string.analytics_event_name_create_content),
                    params);
        }

        {
            // The create-upload event carries the caller's map unchanged, such as the one built by
            // createAnalyticsParams.
            final String eventName = getString(R.string.analytics_event_name_create_upload);
            AnalyticsTracker.trackEvent(NewContentUploadPhotoActivity.this,
                    AnalyticsService.PRIMARY,
                    eventName,
                    parameter);
        }
        // @formatter:on
    }

    @Override
    protected final int getHeaderLayoutId() {
        return R.layout.component_new_content_upload_photo_header;
    }

    @Override
    protected final int getTitleResId() {
        return R.string.new_photo_title;
    }

    @Override
    protected final void updateUploadTitleVisibility() {
        super.updateUploadTitleVisibility();
        // Runs after the base class's own update, so the title is hidden once a target folder is
        // set and shown while none is.
        if (targetFolder != null) {
            uploadToTitleView.setVisibility(View.GONE);
        }
        else {
            uploadToTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows local photo, based on the local path.
     *
     * @param file Photo path or URI.
     */
    public final void showPhoto(final String file) {
        // The path is stored and the base class notified before drawing, so upload state follows
        // the file now on screen.
        filePath = file;
        onFilePathChanged();
        loadThumbnail(file);
        // Each lookup is null-checked; the loader is hidden and the markup button and label are
        // shown, undoing the loading state set in onCreate.
        final View loadingText = findViewById(R.id.fragment_upload_photo_loader);
        if (loadingText != null) {
            loadingText.setVisibility(View.INVISIBLE);
        }

        final View markupBtn = findViewById(R.id.fragment_upload_photo_markup_floating_button);
        if (markupBtn != null) {
            markupBtn.setVisibility(View.VISIBLE);
        }

        final TextView markupText = (TextView)findViewById(R.id.fragment_upload_photo_markup);
        if (markupText != null) {
            markupText.setText(markupLabel);
            markupText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        // if the result of the markup activity being closed has an existing file url,
        // the markup has been saved and we should display the results and set a flag
        if ((requestCode == 182) &&
            (data != null) &&
            (data.getExtras() != null)) {

            // Only a result that carries the file URL marks the photo as marked up and shows the
            // new file; a code-182 result with extras but no URL is dropped here, while one with
            // no data or extras falls through to the base class.
            if (data.getExtras().containsKey("ARGS_EXISTING_FILE_URL")) {
                hasMarkup = true;
                String filename = data.getExtras().getString("ARGS_EXISTING_FILE_URL");
                showPhoto(filename);
            }
        }
        else {
            // Every other request code goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored after super so the base class's own state is saved as well.
        outState.putBoolean(SAVED_INSTANCE_HAS_MARKUP, hasMarkup);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thumbnailView = (ImageView)findViewById(R.id.fragment_upload_photo_thumbnail);

        // uploadToTitleView is an inherited field assigned here, so updateUploadTitleVisibility
        // depends on onCreate having run first.
        uploadToTitleView = findViewById(R.id.fragment_upload_photo_upload_to_title);
        uploadToTitleView.setVisibility(View.VISIBLE);

        // On recreation no load task is started: hasMarkup is read back if present and the
        // thumbnail is redrawn from filePath as it stands after super.onCreate.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_HAS_MARKUP)) {
                hasMarkup = savedInstanceState.getBoolean(SAVED_INSTANCE_HAS_MARKUP);
            }
            loadThumbnail(filePath);
        }
        else {
            // On first creation the photo is loaded in the background, the loader shown and the
            // markup button hidden until showPhoto reveals it.
            new LoadPhotoTask(this).execute(filePath);
            findViewById(R.id.fragment_upload_photo_loader).setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_upload_photo_markup_floating_button).setVisibility(View.INVISIBLE);
        }

        // opens the markup editor; its result comes back with request code 182
        findViewById(R.id.fragment_upload_photo_markup_floating_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent markupIntent = new Intent(NewContentUploadPhotoActivity.this, MarkupActivity.class);
                // The editor gets the current orientation and the current filePath, which after an
                // earlier markup result is the marked-up file, so edits build on each other.
                markupIntent.putExtra("INTENT_EXTRA_STARTING_ORIENTATION",
                        getResources().getConfiguration().orientation);
                markupIntent.putExtra("ARGS_EXISTING_FILE_URL", filePath);
                startActivityForResult(markupIntent, 182);
                overridePendingTransition(R.anim.slide_from_top, R.anim.nothing);
            }
        });

    }

}
