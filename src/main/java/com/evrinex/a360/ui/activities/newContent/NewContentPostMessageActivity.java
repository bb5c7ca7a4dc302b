/*
 * Lets the user write a text message and post it to one project. The project comes from one of
 * three places: saved state, a content-resolver query by the id in EXTRA_PROJECT_ID, or the picker
 * started by openProjectPicker. The query and picker paths end in refreshProjectViews, and
 * onCreate calls it once after binding the views. Each keystroke re-runs updatePostState through a
 * TextWatcher, and refreshProjectViews calls it too, so the post button follows both the message
 * and the project. The id getters and postMessage override NewContentFormActivity hooks.
 * postMessage sends a post request built by ActivitiesService through ServiceHelper and logs
 * analytics on success.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.postpage.PostPageActivity;
import com.evrinex.a360.ui.fragments.projects.list.ProjectColorHelper;
import com.evrinex.a360.utils.StringUtils;
import com.evrinex.helpers.core.analytics.Analytics;
import com.evrinex.helpers.core.analytics.EventCategory;
import com.evrinex.helpers.core.service.ServiceHelper;
import com.evrinex.helpers.core.service.ServiceResultListener;
import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;
import com.evrinex.sdk.controller.service.content.activity.ObjectType;
import com.evrinex.sdk.controller.service.content.activity.SharedType;
import com.evrinex.sdk.model.entities.BaseCommonEntity;
import com.evrinex.sdk.model.entities.NewPostObject;
import com.evrinex.sdk.model.entities.PostTo;
import com.evrinex.sdk.model.entities.ProjectInfoEntity;
import com.evrinex.sdk.model.entities.SharedWith;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class NewContentPostMessageActivity extends NewContentFormActivity {

    /**
     * NewContentUploadFileActivity is in this package, so the key becomes
     * "com.evrinex.a360.ui.activities.newContent.INTENT_EXTRA_PROJECT_ID".
     */
    private static final String packageName = NewContentUploadFileActivity.class.getPackage().getName();
    public static final String EXTRA_PROJECT_ID = NewContentPostMessageActivity.packageName + ".INTENT_EXTRA_PROJECT_ID";
    /**
     * Target of the post. While it is null, updatePostState reports invalid and
     * refreshProjectViews shows the posting-to label instead of the thumbnail.
     */
    protected ProjectInfoEntity project;
    private EditText messageEditText;
    private TextView projectNameView;
    private ImageView projectThumbnail;
    private View postingToLabel;

    /**
     * Created only on a fresh start whose intent carries EXTRA_PROJECT_ID; its listener fills
     * project when the lookup completes.
     */
    private ProjectInfoEntity.QueryProjectById projectQuery;

    /**
     * Syncs the header with project. With a project it shows the name and thumbnail and hides the
     * posting-to label. Without one it hides the thumbnail and shows the label. It reads the views
     * bound in onCreate.
     */
    final void refreshProjectViews() {
        if (project != null) {
            // An empty name leaves whatever text the view already had.
            if (!TextUtils.isEmpty(project.name)) {
                projectNameView.setText(project.name);
            }
            if (!TextUtils.isEmpty(project.thumbnail)) {
                // A remote thumbnail is cached in memory and on disk, and the placeholder is shown
                // while loading and on failure.
                final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                optionsBuilder.cacheInMemory(true);
                optionsBuilder.cacheOnDisk(true);
                optionsBuilder.showImageOnLoading(R.drawable.projects_placeholder);
                optionsBuilder.showImageOnFail(R.drawable.projects_placeholder);
                final DisplayImageOptions options = optionsBuilder.build();
                ImageLoader.getInstance()
                        .displayImage(project.thumbnail, projectThumbnail, options);
            } else {
                projectThumbnail.setImageResource(R.drawable.projects_placeholder);
            }
            projectThumbnail.setBackgroundColor(ProjectColorHelper.getColor(project.name, projectThumbnail));
            projectThumbnail.setVisibility(View.VISIBLE);
            postingToLabel.setVisibility(View.GONE);
        } else {
            projectThumbnail.setVisibility(View.GONE);
            postingToLabel.setVisibility(View.VISIBLE);
        }
        // A project change affects whether posting is allowed, so the button state is recomputed
        // here as well as on each keystroke.
        updatePostState();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_new_content_post_message;
    }

    @Override
    protected final int getProjectSelectViewId() {
        return R.id.new_content_select_project;
    }

    @Override
    protected final int getPostButtonId() {
        return R.id.new_content_message_post_button;
    }

    @Override
    protected final int getCancelButtonId() {
        return R.id.new_content_message_cancel_button;
    }

    @Override
    protected final int getTitleResId() {
        return R.string.new_message_title;
    }

    /**
     * Valid only when the sanitized message has non-whitespace content and a project is set. For
     * example, a message of only spaces fails the trim check even if sanitize keeps the spaces.
     * Before messageEditText is bound the result is false. The return value is whatever
     * updatePostButton returns for that flag.
     */
    @Override
    protected final boolean updatePostState() {
        boolean isAllValid = false;
        if (messageEditText != null) {
            final String sanitizeMessage = StringUtils.sanitize(messageEditText.getText().toString());
            isAllValid = !sanitizeMessage.isEmpty() &&
                    !sanitizeMessage.trim().isEmpty() && project != null;
        }

        return updatePostButton(isAllValid);
    }

    @Override
    protected final void openProjectPicker() {
        final Intent intent = new Intent(this, NewContentProjectsActivity.class);
        // Request code 21 must match the check in onActivityResult.
        startActivityForResult(intent, 21);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            // -1 is Activity.RESULT_OK; a cancelled picker leaves the current project unchanged.
            if (resultCode == -1) {
                // This key matches the one NewContentProjectsActivity puts in its result intent.
                if (data.getExtras() != null && data.hasExtra("INTENT_EXTRA_PROJECT_ENTITY")) {
                    this.project = (ProjectInfoEntity) data.getSerializableExtra("INTENT_EXTRA_PROJECT_ENTITY");
                    refreshProjectViews();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity restores only the saved project and does not run the id query
        // again.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SAVED_INSTANCE_PROJECT_ENTITY")) {
                project = (ProjectInfoEntity) savedInstanceState.getSerializable("SAVED_INSTANCE_PROJECT_ENTITY");
            }
        } else if (getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().hasExtra(EXTRA_PROJECT_ID)) {
            final String projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
            projectQuery = new ProjectInfoEntity.QueryProjectById(getContentResolver(),
                    new BaseCommonEntity.QueryEntityById.QueryEntityByIdListener() {
                        @Override
                        public void onQueryComplete(BaseCommonEntity entity) {
                            project = (ProjectInfoEntity) entity;
                            refreshProjectViews();
                        }

                        // A failed lookup leaves project null, so the post button stays off until
                        // the user picks a project.
                        @Override
                        public void onQueryFailed() {
                        }
                    });
            projectQuery.startQuery(projectId);
        }

        messageEditText = (EditText) findViewById(R.id.new_content_message_edit_text);
        // Only onTextChanged does work; each edit re-evaluates the post button.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePostState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        projectNameView = (TextView) findViewById(R.id.new_content_project_name);
        projectThumbnail = (ImageView) findViewById(R.id.new_content_project_thumbnail);
        postingToLabel = findViewById(R.id.fragment_new_content_posting_to_lable);

        // Renders the restored project, or the no-project state. A queried project arrives later
        // through onQueryComplete.
        refreshProjectViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // project may be null. A null value is still stored under the key, so onCreate's
        // containsKey check restores null.
        outState.putSerializable("SAVED_INSTANCE_PROJECT_ENTITY", project);
    }

    @Override
    protected final void postMessage() {
        final String message = StringUtils.sanitize(messageEditText.getText().toString());
        final SharedWith sharedFolder = new SharedWith(project.id, SharedType.project.toString(), ObjectType.FOLDER);
        final ArrayList<SharedWith> sharedWiths = new ArrayList<SharedWith>();
        sharedWiths.add(sharedFolder);
        NewPostObject additionalBridge = new NewPostObject(PostPageActivity.class.getName(), "INTENT_EXTRA_ACTIVITY", "INTENT_EXTRA_FROM_PROJECT_ID");
        ServiceHelper.start(this, ActivitiesService.buildPostRequest(this, message, null, false, new PostTo(project.id, SharedType.project.toString()), sharedWiths, additionalBridge), new ServiceResultListener() {
                    @Override
                    public void onServiceSuccess(Bundle data) {
                        // On success two events are logged: a message-created event, and a
                        // content-created event tagged with type message and source app.
                        Analytics.logEvent(NewContentPostMessageActivity.this,
                                EventCategory.MESSAGE,
                                getString(R.string.analytics_event_name_create_message)
                        );

                        final Map<String, String> analyticsAttributes = new android.support.v4.util.ArrayMap<String, String>();
                        analyticsAttributes.put(getString(R.string.analytics_key_type), getString(R.string.analytics_value_type_message));
                        analyticsAttributes.put(getString(R.string.analytics_key_source), getString(R.string.analytics_value_source_app));

                        Analytics.logEventWithAttributes(NewContentPostMessageActivity.this,
                                EventCategory.CONTENT,
                                getString(R.string.analytics_event_name_create_content),
                                analyticsAttributes
                        );
                    }

                    @Override
                    public void onServiceFailure(int statusCode, String message) {

                    }
                }
        );
    }

}
