/*
 * Turns match code 400 into a select over HubEntity, left-joined to its owner in UserInfoEntity
 * through USER_INFO_ID; any other code yields an empty string.
 */
package com.evrinex.sdk.controller.content_provider;

public final class HubQueryBuilder extends SqlQueryBuilder {

    public static String buildQuery(int matchedCase, String[] projection, String selection,String sortOrder) {

        StringBuilder stringBuilder = new StringBuilder();
        switch(matchedCase)
        {
            case 400: // hubs
            {
                stringBuilder.append(buildSelect(projection, selection, sortOrder, "HubEntity",
                        leftJoinOn("UserInfoEntity", "UserInfoEntity__id", "HubEntity", "USER_INFO_ID")));
                break;
            }
        }

        return stringBuilder.toString();
    }
}
