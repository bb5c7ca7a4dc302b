/*
 * Handles files shared from another app. NewContentProcessFileActivity resolves the file and
 * forwards EXTRA_FILE_PATH. The inherited storage browser then lets the user pick a hub and a
 * folder, and returnFolder starts the upload there instead of returning a result. The two small
 * overrides switch the parent into outside-share mode and change the header title. The hub is
 * tracked in this class's own field, refreshed on hub selection and passed to FileUploader.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.storage.StorageFragment;
import com.evrinex.helpers.core.analytics.Analytics;
import com.evrinex.helpers.core.analytics.EventCategory;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;

import java.util.Map;

public class NewContentShareFromOutsideActivity extends NewContentStorageActivity {

    /**
     * Separate from the parent's private hub field. onHubSelected calls super, so both fields get
     * the same hub.
     */
    private HubEntity hub;
    private String filePath;

    @Override
    protected final int getPostingToTitleResId() {
        return R.string.new_content_upload_to_a360;
    }

    @Override
    protected final boolean isOutsideShare() { return true; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hub = hubManager.getCurrentHub();

        // Update the action bar.
        android.support.v7.app.ActionBar actionBar = super.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }


        if (getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().hasExtra(NewContentUploadFileActivity.EXTRA_FILE_PATH)) {
            // filePath stays null when the extra is missing; only returnFolder reads it.
            filePath = getIntent().getStringExtra(NewContentUploadFileActivity.EXTRA_FILE_PATH);
        }
    }

    @Override
    public final void onHubSelected(HubEntity hub) {
        super.onHubSelected(hub);
        this.hub = hub;
        final StorageFragment selectProjectsFragment = StorageFragment.newInstance("0", getString(R.string.new_content_upload_to_a360), 0, this.hub, true, null);
        fragmentManager.popBackStack();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.nothing, R.anim.nothing,
                R.anim.nothing, R.anim.nothing);
        fragmentTransaction.replace(R.id.new_content_main_fragment_container, selectProjectsFragment)
                .commit();
    }

    @Override
    public final void returnFolder(final FolderEntity selectedFolder) {
        // The toast appears and the activity finishes right away, without waiting for
        // FileUploader.
        Toast.makeText(this, R.string.new_content_upload_external_file_file_is_being_uploaded, Toast.LENGTH_LONG).show();
        FileUploader.upload(NewContentShareFromOutsideActivity.this, this.hub, filePath, null, null, selectedFolder,
                new UploadListener() {
                    @Override
                    public void onUploadStarted() {
                        Map<String, String> analyticsTargetEventInfo = new android.support.v4.util.ArrayMap<String, String>();
                        analyticsTargetEventInfo.put(getString(R.string.analytics_key_type), getString(R.string.analytics_value_type_file));
                        analyticsTargetEventInfo.put(getString(R.string.analytics_key_source), getString(R.string.analytics_value_source_external));
                        Analytics.logEventWithAttributes(NewContentShareFromOutsideActivity.this, EventCategory.CONTENT, getString(R.string.analytics_event_name_create_content), analyticsTargetEventInfo);

                        Map<String, String> analyticsUploadEventInfo = new android.support.v4.util.ArrayMap<String, String>();
                        analyticsUploadEventInfo.put(getString(R.string.analytics_key_markup), getString(R.string.no));
                        analyticsUploadEventInfo.put(getString(R.string.analytics_key_message), getString(R.string.no));
                        analyticsUploadEventInfo.put(getString(R.string.analytics_key_title), getString(R.string.no));
                        analyticsUploadEventInfo.put(getString(R.string.analytics_key_source), getString(R.string.analytics_value_source_other_app));
                        analyticsUploadEventInfo.put(getString(R.string.analytics_key_target), getString(FileUploader.getTargetNameRes(selectedFolder)));
                        Analytics.logEventWithAttributes(NewContentShareFromOutsideActivity.this, EventCategory.CONTENT, getString(R.string.analytics_event_name_create_upload), analyticsUploadEventInfo);
                    }
                }
        );
        finish();
    }


}
