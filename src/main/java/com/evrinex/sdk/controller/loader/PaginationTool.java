/*
 * Fetches one page through a PageFetcher and records where the following page is, so a later call
 * can continue from there. The next-page action is stored per request rel through PaginationEntity
 * and read back from it when the call is not a load-more.
 */
package com.evrinex.sdk.controller.loader;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.intentaccessor.internal.PaginatedResponse;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.evrinex.sdk.model.entities.PaginationEntity;

public final class PaginationTool {

    public static String tag = PaginationTool.class.getSimpleName();
    private static boolean debug = false;

    public static PaginatedResponse fetchPage(ContentResolver resolver, boolean isLoadMore, NovaSingleAction singleAction, PageFetcher fetcher) {

        NovaSingleAction nextPageAction;

        // A load-more call uses the given action as it is. Otherwise the stored next-page action
        // for singleAction.rel is used, and the method returns null without fetching when nothing
        // is stored or the stored JSON yields no action.
        if (isLoadMore) {
            nextPageAction = singleAction;
        } else {
            String nextPageJson = PaginationEntity.getNextPageActionUrl(resolver, singleAction.rel);
            nextPageAction = !TextUtils.isEmpty(nextPageJson) ? AppUtils.fromJsonSafe(nextPageJson, NovaSingleAction.class) : null;
            if (nextPageAction == null) {
                return null;
            }
        }

        PaginatedResponse response = fetcher.fetch(nextPageAction);

        if (response != null && response.getPaginationResponse() != null) {
            if (response.getPaginationResponse().isSuccess()) {
                NovaActions actions = new NovaActions(response.getPaginationResponse().actionsJson);
                NovaSingleAction nextAction = actions.getActionByActionName(NovaActions.NovaActionsEnum.nextPage, false);

                if (nextAction == null) {
                    if (debug) {
                        new StringBuilder("Set null for next page of the request ").append(singleAction.rel);
                    }
                } else {
                    if (debug) {
                        new StringBuilder("Set ").append(nextAction.rel).append(" for next page of the request ")
                                .append(singleAction.rel);
                    }
                }

                // Only a successful response updates the stored pagination, keyed by rel. A null
                // nextAction is saved as well, which marks that there is no further page.
                // Responses that failed are still returned to the caller.
                PaginationEntity savedPagination = new PaginationEntity(singleAction.rel, singleAction, nextAction);
                PaginationEntity.saveNextPageAction(resolver, savedPagination, isLoadMore);
            }
        }
        return response;
    }
}
