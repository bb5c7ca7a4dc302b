/*
 * Lets the user choose a hub and folder as the destination for the file path given in the launch
 * intent. It then hands the upload to `UploadFileService` through `IntentAccessor` and finishes. A
 * root storage fragment shows the hub. Choosing a hub replaces that fragment, and choosing a
 * folder pushes a new fragment onto the back stack. The storage fragment reports the current
 * folder through `onStorageSelected`, which sets up the Select button; Select checks the folder's
 * `uploadFile` action before calling `onFolderClick`. A folder entity passed in the intent skips
 * browsing. The hub, selected folder and assembly-dialog flag are saved across recreation, and
 * assembly files get a yes/no prompt on resume.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.AppActions;
import com.evrinex.a360.controller.events.SnackbarBus;
import com.evrinex.a360.ui.base.A360BaseActivity;
import com.evrinex.a360.ui.storage.cell.OnFolderClickListener;
import com.evrinex.a360.ui.components.folderdialog.FolderDialogListener;
import com.evrinex.a360.ui.components.folderdialog.NewFolderDialogFragment;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.fragments.home.CreateFolderEvent;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.ui.fragments.storage.HubSelectedListener;
import com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment;
import com.evrinex.a360.ui.fragments.storage.StorageCallbacks;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.FileNameSanitizer;
import com.evrinex.a360.utils.FileTypeRegistry;
import com.evrinex.a360.utils.StringResources;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.sdk.controller.service.content.DownloadFile.OpenFileIntentData;
import com.evrinex.sdk.controller.service.content.UploadCallbackInfo;
import com.evrinex.sdk.controller.service.content.UploadFileService;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.squareup.otto.Subscribe;

public class NewContentUploadFileActivity extends A360BaseActivity implements OnFolderClickListener, FolderDialogListener,
        HubSelectedListener, StorageCallbacks {

    /**
     * Prefix for the public extra keys, so `EXTRA_FILE_PATH` is the package name followed by
     * ".INTENT_EXTRA_FILE_PATH".
     */
    private static final String packageName = NewContentUploadFileActivity.class.getPackage().getName();

    public static final String EXTRA_FILE_PATH = packageName + ".INTENT_EXTRA_FILE_PATH";

    public static final String EXTRA_FILE_NAME = packageName + ".INTENT_EXTRA_FILE_NAME";

    public static final String EXTRA_FOLDER_ID = packageName + ".INTENT_EXTRA_FOLDER_ID";

    public static final String EXTRA_FOLDER_ENTITY = packageName + ".INTENT_EXTRA_FOLDER_ENTITY";

    /**
     * Set by `onStorageSelected` and saved in the instance state. It is the folder the Select
     * button uploads to.
     */
    private FolderEntity selectedFolder;

    /**
     * Separate `HomeBus` subscriber, registered in `onResume` and unregistered in `onPause`, so
     * folder-creation events are handled only while this activity is in the foreground.
     */
    private Object eventSubscriber;

    private HubEntity hubEntity;

    private String filePath;

    /**
     * True on a fresh start, set false once the user answers Yes to the assembly prompt, and saved
     * so the prompt isn't repeated after recreation.
     */
    boolean shouldShowAssemblyDialog;

    private AlertDialog assemblyDialog;

    /**
     * Calling `equals` on the given constant makes a launch intent with a null action simply give
     * false.
     */
    private boolean isIntentAction(String action) {
        return getIntent() != null && action.equals(getIntent().getAction());
    }

    private boolean isViewOrSendIntent() {
        return isIntentAction(Intent.ACTION_VIEW) || isIntentAction(Intent.ACTION_SEND);
    }

    private String getUploadTitle() {
        return StringResources.formatWithAppName(getResources(), R.string.new_content_upload_to_a360);
    }

    /**
     * A `textResId` of 0 hides the button; otherwise it gets that text. The button and the Up
     * arrow are enabled only when a folder is current, and the folder is remembered for Select.
     */
    @Override
    public final void onStorageSelected(int textResId, FolderEntity folderEntity) {
        TextView selectButton = (TextView) findViewById(R.id.fragment_new_content_storage_select);
        if (textResId == 0) {
            selectButton.setVisibility(View.GONE);
        } else {
            selectButton.setText(textResId);
            selectButton.setVisibility(View.VISIBLE);
        }

        selectButton.setEnabled(folderEntity != null);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(folderEntity != null);
        }

        selectedFolder = folderEntity;
    }

    @Override
    public final void onFolderClick(FolderEntity folderEntity) {
        // The "being uploaded" message is shown only with a network connection. VIEW and SEND
        // launches get a toast; other launches get a `SnackbarBus` message naming the folder.
        if (HttpRequests.isNetworkConnected(this)) {
            if (isViewOrSendIntent()) {
                Toast.makeText(NewContentUploadFileActivity.this, R.string.new_content_upload_external_file_file_is_being_uploaded, Toast.LENGTH_LONG).show();
            } else {
                SnackbarBus.postFileIsBeingUploaded(getString(R.string.create_content_upload_file_your_file_is_being_uploaded, folderEntity.name));
            }
        }

        final CreateContentSource source;

        // An explicit source extra wins. Otherwise a VIEW launch gives `VIEW_ACTION`, and
        // everything else, including launches with neither action, gives `SEND_ACTION`.
        if (getIntent().hasExtra("EXTRA_UPLOAD_FILE_SOURCE")) {
            source = (CreateContentSource) getIntent().getSerializableExtra("EXTRA_UPLOAD_FILE_SOURCE");
        } else if (!isIntentAction(Intent.ACTION_SEND) && isIntentAction(Intent.ACTION_VIEW)) {
            source = CreateContentSource.VIEW_ACTION;
        } else {
            source = CreateContentSource.SEND_ACTION;
        }

        HubEntity hub = hubEntity;
        // `hubEntity` and `filePath` must be set by now: the path is cut with `substring` and the
        // hub's id is read directly.
        String path = filePath;
        UploadCallbackInfo callbackInfo = application.getUploadCallbackInfo();
        // Start time of the upload, passed to `UploadCallback` with the source, folder, path and
        // name.
        long startTime = System.currentTimeMillis();
        // The name after the last slash, so "/sdcard/a/part.iam" gives "part.iam" before
        // sanitizing. With no slash the whole path is used.
        String uploadFileName = FileNameSanitizer.sanitize(path.substring(path.lastIndexOf('/') + 1));
        // Decided on the sanitized name against the extension list in
        // `R.string.supported_model_extensions`, and passed to the service with the upload
        // request.
        boolean isSupportedModel = FileTypeRegistry.isInStoredList(uploadFileName, null, this, R.string.supported_model_extensions);

        IntentAccessor.send(this,
                UploadFileService.newUploadIntentNow(this, folderEntity.getUploadFileAction(), hub.id, folderEntity.id, path,
                        uploadFileName, folderEntity.entitySource, folderEntity.externalSite,
                        new OpenFileIntentData(MainPageActivity.class.getName(),
                                "com.evrinex.sdk.model.launch.LaunchData.INTENT_EXTRA_LAUNCH_DATA"),
                        isSupportedModel, callbackInfo),
                new UploadCallback(this, source, folderEntity, path, startTime, uploadFileName));

        // Finishes right after handing the request off; the callback, not this activity, follows
        // the upload.
        finish();
    }

    @Override
    public final void onHubSelected(HubEntity hubEntity) {
        this.hubEntity = hubEntity;

        // Replaced without a back stack entry and under the same tag as the root fragment, so
        // `onCreate`'s lookup still finds it after recreation.
        NewContentStorageFragment fragment = NewContentStorageFragment.newInstance("A360_Android_root_storage_ID", getUploadTitle(), 0, this.hubEntity, true, null, null);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.nothing, R.anim.nothing, R.anim.nothing, R.anim.nothing).replace(R.id.new_content_main_fragment_container, fragment, "NewContentStorageFragment").commit();
    }

    @Override
    public final void onFolderSelected(String folderId, String titleForNextScreen, FolderEntity selectedEntity) {
        // Each folder opened is pushed onto the back stack with slide animations, so Back or Up
        // returns to the parent folder. Its button text is `R.string.upload`.
        NewContentStorageFragment fragment = NewContentStorageFragment.newInstance(folderId, titleForNextScreen,
                R.string.upload, hubEntity, isViewOrSendIntent(), selectedEntity, selectedEntity.externalSite);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, android.R.anim.slide_in_left,
                R.anim.slide_out_to_right).addToBackStack(null).replace(R.id.new_content_main_fragment_container, fragment, null).commit();
    }

    @Override
    public final void showUploadHelp() {
        AppActions.openHowToUpload(this, R.string.analytics_value_source_no_data_cta, false);
    }

    /**
     * Every `finish` here, including from the dialog and the Cancel button, closes without a
     * transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    /**
     * The new-folder dialog was added with `addToBackStack`, so popping the back stack removes it.
     * This happens only when that dialog is present.
     */
    @Override
    public final void onFinished() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null && fragmentManager.findFragmentByTag("CREATE_NEW_FOLDER_FRAGMENT_TAG") != null) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Used as the Select button handler. The button is enabled only when a folder is current, so
     * `selectedFolder` is expected to be non-null here. A folder without the `uploadFile` action
     * gets a toast instead of an upload.
     */
    @Override
    public final void onSelectionCleared() {
        if (selectedFolder != null && !new NovaActions(selectedFolder.actionsJson).isActionAvailable(NovaActions.NovaActionsEnum.uploadFile)) {
            Toast.makeText(this, R.string.create_content_upload_file_no_permissions, Toast.LENGTH_LONG).show();
        } else {
            onFolderClick(selectedFolder);
        }
    }

    @Override
    protected final int getMenuResId() { return 0; }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_new_content_storage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (!isPortraitOnly()) {
            applyTabletDialogSize();
        }

        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_upload_file_toolbar));

        // show and change the buttons
        AppUtils.show(findViewById(R.id.new_content_storage_buttons_container));
        // Select stays hidden until the storage fragment reports a folder through
        // `onStorageSelected`.
        AppUtils.gone(findViewById(R.id.fragment_new_content_storage_select));
        findViewById(R.id.fragment_new_content_storage_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports `RESULT_CANCELED` with an empty intent instead of no data.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });

        if (savedInstanceState != null) {
            hubEntity = (HubEntity) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_HUB_ENTITY);
            selectedFolder = (FolderEntity) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_FOLDER_ENTITY);
        }

        // Falls back to the session's hub on a fresh start or when none was saved.
        if (hubEntity == null) {
            hubEntity = session.getHub();
        }

        eventSubscriber = new Object() {
            @Subscribe
            public void onCreateNewFolder(CreateFolderEvent event) {
                switch (event.value) {
                    case CreateNewFolder:

                        String tempTag = tag;
                        // The dialog is added only if none is showing, so repeated events don't
                        // stack dialogs. It goes on the back stack so `onFinished` can pop it.
                        if (getSupportFragmentManager().findFragmentByTag("CREATE_NEW_FOLDER_FRAGMENT_TAG") == null) {
                            NewFolderDialogFragment newFolderDialog = NewFolderDialogFragment.newInstance(
                                    event.parentId, event.folderName, R.string.analytics_value_source_upload_dialog, event.source);
                            getSupportFragmentManager().beginTransaction().addToBackStack(null).add(newFolderDialog, "CREATE_NEW_FOLDER_FRAGMENT_TAG").commit();
                        } else {
                            String tempTag2 = tag;
                        }
                        break;
                }
            }
        };

        findViewById(R.id.fragment_new_content_storage_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectionCleared();
            }
        });

        // After recreation the fragment manager restores the tagged fragment, so a new root is
        // added only when none exists.
        if (getSupportFragmentManager().findFragmentByTag("NewContentStorageFragment") == null) {
            NewContentStorageFragment fragment = NewContentStorageFragment.newInstance("A360_Android_root_storage_ID", getUploadTitle(), 0, hubEntity, isViewOrSendIntent(), null, null);
            getSupportFragmentManager().beginTransaction().replace(R.id.new_content_main_fragment_container, fragment, "NewContentStorageFragment").commit();
        }

        // get file path
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra(EXTRA_FILE_PATH)) {
                filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
            }
        }

        // restore shouldShowAssemblyDialog
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_SHOULD_SHOW_ASSEMBLY_DIALOG)) {
            shouldShowAssemblyDialog = savedInstanceState.getBoolean(SAVED_INSTANCE_SHOULD_SHOW_ASSEMBLY_DIALOG);
        } else {
            // No saved value means a fresh start, so the prompt is allowed once.
            shouldShowAssemblyDialog = true;
        }

        // check if the folder entity has been passed
        if (getIntent() != null && getIntent().hasExtra(EXTRA_FOLDER_ENTITY)) {
            FolderEntity folderEntity = (FolderEntity) getIntent().getSerializableExtra(EXTRA_FOLDER_ENTITY);
            if (folderEntity != null) {
                // A folder passed in the intent starts the upload straight from `onCreate`, and
                // `onFolderClick` then finishes the activity.
                onFolderClick(folderEntity);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Up behaves like Back, popping one folder level off the fragment back stack.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPause() {
        if (eventSubscriber != null) {
            HomeBus.getInstance().unregister(eventSubscriber);
        }
        super.onPause();

        // The dialog is dismissed on pause. It is built and shown again on the next resume while
        // `shouldShowAssemblyDialog` is still true.
        if (assemblyDialog != null && assemblyDialog.isShowing()) {
            assemblyDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (eventSubscriber != null) {
            HomeBus.getInstance().register(eventSubscriber);
        }

        // show assembly message
        if (filePath != null) {
            // `Math.max` keeps the last slash: "/sdcard/a/Part.IAM" gives "/Part.IAM", and a path
            // with no slash gives the whole path.
            String tempFileName = filePath.substring(Math.max(0, filePath.lastIndexOf('/')));

            if (shouldShowAssemblyDialog && (tempFileName != null)) {
                boolean isAssemblyFile = false;
                String lowerName = tempFileName.toLowerCase();
                // Only ".iam" is checked with its dot. Any lower-cased name ending in "asm"
                // matches, which also covers "sldasm", as does "catproduct".
                if (lowerName.endsWith(".iam") || lowerName.endsWith("sldasm") || lowerName.endsWith("asm") || lowerName.endsWith("catproduct")) {
                    isAssemblyFile = true;
                }

                if (isAssemblyFile) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

                    // The text after the last dot in its original case, so "/Part.IAM" gives
                    // "IAM". This is the value sent to analytics.
                    final String assemblyName = tempFileName.substring(tempFileName.lastIndexOf(".")+1);

                    assemblyDialog = dialogBuilder.setMessage(StringResources.formatString(getResources(), R.string.uploading_assembly_file,
                            R.string.app_name_param, R.string.app_website_param)).setPositiveButton(
                            R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AnalyticsHelper.trackAssemblyMessage(NewContentUploadFileActivity.this, assemblyName, true);
                                    // Answering Yes keeps the activity open and stops the prompt
                                    // on later resumes and after recreation.
                                    shouldShowAssemblyDialog = false;
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsHelper.trackAssemblyMessage(NewContentUploadFileActivity.this, assemblyName, false);
                            // Answering No cancels the whole upload flow with an empty result
                            // intent.
                            setResult(RESULT_CANCELED, new Intent());
                            finish();
                        }
                    }).create();
                    assemblyDialog.show();
                }
            }
        }
    }

    static final String SAVED_INSTANCE_STATE_HUB_ENTITY = "SAVED_INSTANCE_STATE_HUB_ENTITY";

    static final String SAVED_INSTANCE_STATE_FOLDER_ENTITY = "SAVED_INSTANCE_STATE_FOLDER_ENTITY";

    static final String SAVED_INSTANCE_SHOULD_SHOW_ASSEMBLY_DIALOG = "SAVED_INSTANCE_SHOULD_SHOW_ASSEMBLY_DIALOG";

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These three values are read back in `onCreate`; the file path is not saved here but is
        // read again from the launch intent.
        savedInstanceState.putSerializable(SAVED_INSTANCE_STATE_HUB_ENTITY, hubEntity);
        savedInstanceState.putSerializable(SAVED_INSTANCE_STATE_FOLDER_ENTITY, selectedFolder);
        savedInstanceState.putBoolean(SAVED_INSTANCE_SHOULD_SHOW_ASSEMBLY_DIALOG, shouldShowAssemblyDialog);
    }

    @Override
    public void setTitle(CharSequence title) {
        // intercept and set custom title view
        TextView tempTitleTV = (TextView) findViewById(R.id.activity_upload_file_title);
        // Once the layout holds the custom title view, the text goes there and the framework title
        // is cleared so it doesn't also appear. Before the view exists, the title goes to the
        // framework as usual.
        if (tempTitleTV != null) {
            tempTitleTV.setText(title);

            // default to no title
            super.setTitle(null);
        } else {
            super.setTitle(title);
        }
    }

}
