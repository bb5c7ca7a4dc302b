/*
 * Adds the subject and content text views and the view whose click opens the wiki page, all bound
 * by WikiActivityRenderer.
 */
package com.evrinex.a360.ui.fragments.activity.holders;

import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewId;

public class WikiActivityHolder extends ActivityHolder {

    @ViewId(R.id.item_list_activities_wiki_subject)
    public TextView subjectText;

    @ViewId(R.id.item_list_activities_wiki_content)
    public TextView contentText;

    @ViewId(R.id.item_list_activities_wiki_go_to_page)
    public View goToPageView;
}
