/*
 * Actions an activity card can request: open a file, open a post, or open its comments.
 * ActivityNavigator implements them.
 */
package com.evrinex.a360.ui.fragments.activities2;

import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public interface ActivityActionListener {
    public void openFile(FileEntity file);
    public void openPost(ActivityEntity activity);
    public void openComments(ActivityEntity activity);
}
