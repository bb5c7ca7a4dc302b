/*
 * Adds the page content. getContentAction reparses the stored actions JSON on each call and
 * returns null unless a wikiContent action that is not disabled is present.
 */
package com.evrinex.sdk.model.entities.activity;

import com.evrinex.sdk.model.entities.NovaActions;

/**
 * A wiki page written in a project.
 */
public class WikiAct extends ActivityEntity {

    public String content;

    /** the action that serves the page's content */
    public NovaActions.NovaSingleAction getContentAction() {
        return new NovaActions(actionsJson).getActionByActionName(NovaActions.NovaActionsEnum.wikiContent);
    }

    @Override
    public String getEntityType() {
        return "5";
    }
}
