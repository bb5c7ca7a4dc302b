/*
 * Holds the actions parsed from one or two JSON arrays and answers lookups by NovaActionsEnum
 * name. Entities store the raw JSON text and build a NovaActions for each lookup.
 * NovaSingleAction.validateAndInit turns a relative rel into a full url. Parse failures are
 * printed and leave the list with whatever had already been added.
 */
package com.evrinex.sdk.model.entities;

import android.text.TextUtils;

import com.evrinex.helpers.network.BaseNetworkClient;
import com.evrinex.helpers.util.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The links (actions) the server sends with each object: a JSON array of
 * {"name", "rel", "method", "enabled"} objects, looked up by name.
 */
public class NovaActions implements Serializable {

    private static final long serialVersionUID = 5130870423962744091L;

    /**
     * Kept in insertion order, which decides which of two same-named actions a lookup finds.
     */
    private final ArrayList<NovaSingleAction> actions = new ArrayList<NovaSingleAction>();

    public NovaActions(String actionsJson) {
        addActions(actionsJson);
    }

    /**
     * Lookups try the first list before the second.
     */
    public NovaActions(String firstActionsJson, String secondActionsJson) {
        addActions(firstActionsJson);
        addActions(secondActionsJson);
    }

    public NovaActions(ArrayList<NovaSingleAction> actions) {
        if (actions != null) {
            this.actions.addAll(actions);
        }
    }

    private void addActions(String actionsJson) {
        // Null or empty JSON adds nothing, so an entity with no stored actions yields an empty
        // list, and every lookup on it returns null.
        if (TextUtils.isEmpty(actionsJson)) {
            return;
        }
        try {
            // A malformed array throws an IOException, which is caught below, so the constructors
            // never fail on bad input; the list simply stays as it was.
            ArrayList<NovaSingleAction> parsed = AppUtils.fromJsonList(actionsJson, NovaSingleAction.class);
            if (parsed != null) {
                actions.addAll(parsed);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public NovaSingleAction getActionByActionName(NovaActionsEnum actionName) {
        return getActionByActionName(actionName, true);
    }

    /**
     * With isEnabled, an action the server marked as disabled is not returned.
     */
    public NovaSingleAction getActionByActionName(NovaActionsEnum actionName, boolean isEnabled) {
        // The enum constant's name must equal the server's "name" exactly, case included, so
        // renaming a constant stops it matching. Only the first entry with that name is
        // considered: if that entry is disabled, the result is null even when a later same-named
        // entry is enabled.
        for (NovaSingleAction action : actions) {
            if (action != null && actionName.name().equals(action.name)) {
                // A missing enabled flag counts as enabled; only an explicit false hides the
                // action.
                if (isEnabled && action.enabled != null && !action.enabled) {
                    return null;
                }
                return action;
            }
        }
        return null;
    }

    public boolean isActionAvailable(NovaActionsEnum actionName) {
        return getActionByActionName(actionName) != null;
    }

    public enum NovaActionsEnum {
        activities,
        addViewFileActivity,
        buzzsawLogin,
        createFolder,
        createHub,
        createProject,
        createPublicLink,
        deleteCommentViewer,
        deleteFile,
        deleteFolder,
        deletePublicLink,
        filesystemSearch,
        folderList,
        getAnalyticsId,
        getCommentsViewer,
        getDrivePreference,
        getHubs,
        getHubsExtended,
        getProjects,
        getPublicLink,
        hubActivities,
        inviteToProject,
        login,
        logout,
        manifest,
        nextPage,
        postComment,
        postCommentViewer,
        postReplyViewer,
        refresh,
        self,
        selfFile,
        setDrivePreference,
        triggerTranslation,
        updatePublicLink,
        uploadFile,
        uploadedFileInfo,
        wikiContent,
        wikis
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class NovaSingleAction implements Serializable {

        private static final long serialVersionUID = -2296408770800963172L;

        public String name;
        /** the url; a relative one is resolved against the api base url */
        public String rel;
        public String method;
        public Boolean enabled;

        /**
         * Copies the four fields into a new instance, so changing the copy's rel, as
         * validateAndInit does, leaves the original intact; a null argument throws a
         * NullPointerException.
         */
        public static NovaSingleAction clone(NovaSingleAction action) {
            NovaSingleAction copy = new NovaSingleAction();
            copy.name = action.name;
            copy.rel = action.rel;
            copy.method = action.method;
            copy.enabled = action.enabled;
            return copy;
        }

        /**
         * Makes rel absolute and tells whether the action can be requested.
         */
        public boolean validateAndInit() {
            if (TextUtils.isEmpty(rel) || TextUtils.isEmpty(method)) {
                return false;
            }
            // The prefix check is case-sensitive and the join is plain concatenation, so the slash
            // between base and path must come from baseUrl or rel. A second call is harmless
            // because it sees an absolute url. With no base url set, a relative rel stays relative
            // but is still reported valid.
            if (!rel.startsWith("http://") && !rel.startsWith("https://") && BaseNetworkClient.baseUrl != null) {
                rel = BaseNetworkClient.baseUrl + rel;
            }
            return true;
        }

        /**
         * True when this action points at the given url.
         */
        public boolean equals(String url) {
            // This is an overload taking a String, not an override of Object.equals, so
            // collections and calls to equals(Object) never use it.
            return rel != null && rel.equals(url);
        }

        public String toRawJson() {
            return AppUtils.toJson(this);
        }
    }
}
