/*
 * Hosts ProjectsFragment as a project picker. When a project is selected, it returns the project
 * as a RESULT_OK extra under the key NewContentPostMessageActivity reads, then finishes.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrinex.a360.ui.fragments.projects.ProjectsFragment;
import com.evrinex.a360.ui.fragments.projects.list.ProjectSelectionListener;
import com.evrinex.sdk.model.entities.ProjectInfoEntity;

public class NewContentProjectsActivity extends NewContentBaseActivity implements ProjectSelectionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainFragment(new ProjectsFragment());
    }

    @Override
    public final void onProjectSelected(ProjectInfoEntity project) {
        final Intent result = new Intent();
        result.putExtra("INTENT_EXTRA_PROJECT_ENTITY", project);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
