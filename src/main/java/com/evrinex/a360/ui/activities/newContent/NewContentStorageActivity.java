/*
 * Lets the user browse folders of the current hub and pick one as a destination, returning it as a
 * RESULT_OK extra. onCreate shows the first StorageFragment. showFolderFragment pushes one
 * fragment per opened folder onto the back stack. updateSelectedFolder records the folder shown
 * and sets the select bar's label, and tapping that bar hands currentFolder to returnFolder.
 * Subclasses can change the header title, the outside-share flag and what returnFolder does.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.adapters.storage.folders.listeners.FolderItemListener;
import com.evrinex.a360.ui.fragments.storage.FolderSelectionListener;
import com.evrinex.a360.ui.fragments.storage.StorageFragment;
import com.evrinex.a360.ui.fragments.storage.StorageNavigationListener;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;

public class NewContentStorageActivity extends NewContentBaseActivity implements FolderItemListener,
        StorageNavigationListener, FolderSelectionListener {

    /**
     * Hub passed to every new StorageFragment. It is set from hubManager in onCreate and replaced
     * by onHubSelected.
     */
    private HubEntity hub = null;
    /**
     * Last folder passed to updateSelectedFolder. It is null until the first such call, and
     * returnFolder receives it as is.
     */
    FolderEntity currentFolder;

    @Override
    public final void showFolderFragment(String fileId, String path, int action, FolderEntity folderEntity) {
        // Each opened folder replaces the container with slide animations, using the hub read in
        // onCreate or last selected.
        final StorageFragment selectedFolder = StorageFragment.newInstance(fileId, path, action, hub, isOutsideShare(), folderEntity);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                android.R.anim.slide_in_left, R.anim.slide_out_to_right);
        // The back stack entry lets Back return to the previous folder's fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.new_content_main_fragment_container, selectedFolder, null)
                .commit();
    }

    @Override
    public final void updateSelectedFolder(int titleResId, FolderEntity folderEntity) {
        // A title resource id of 0 hides the select bar; any other id becomes its label and shows
        // it.
        if (titleResId == 0) {
            findViewById(R.id.fragment_new_content_storage_select).setVisibility(View.GONE);
        } else {
            TextView tvPostingto = (TextView) findViewById(R.id.fragment_new_content_storage_select);
            tvPostingto.setText(titleResId);
            tvPostingto.setVisibility(View.VISIBLE);
        }
        currentFolder = folderEntity;
    }

    @Override
    public void returnFolder(FolderEntity selectedFolder) {
        final Intent result = new Intent();
        result.putExtra("INTENT_EXTRA_FOLDER_ENTITY", selectedFolder);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public final void onFolderClicked(FolderEntity folderEntity) {
    }

    protected int getPostingToTitleResId() {
        return R.string.new_conent_posting_to;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_new_content_storage;
    }

    @Override
    protected final int getMenuResId() {
        return 0;
    }

    protected boolean isOutsideShare() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hub = hubManager.getCurrentHub();

        findViewById(R.id.fragment_new_content_storage_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnFolder(currentFolder);
            }

        });
        // The first level uses file id "0", the overridable title, the outside-share flag and no
        // folder entity.
        final StorageFragment selectProjectsFragment = StorageFragment.newInstance("0", getString(getPostingToTitleResId()), 0, hub, isOutsideShare(), null);
        setMainFragment(selectProjectsFragment);
    }

    @Override
    public void onHubSelected(HubEntity hub) {
        this.hub = hub;
    }
}
