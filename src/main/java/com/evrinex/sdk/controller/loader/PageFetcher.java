/*
 * Fetches one page of results, given the action that points to that page.
 */
package com.evrinex.sdk.controller.loader;

import com.evrinex.helpers.intentaccessor.internal.PaginatedResponse;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;

public interface PageFetcher {
        public PaginatedResponse fetch(NovaSingleAction nextPage);
}
