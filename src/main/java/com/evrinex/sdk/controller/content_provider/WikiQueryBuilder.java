/*
 * Turns match code 500 into a select over WikiEntity, left-joined to its owner in UserInfoEntity
 * through wiki__owner_id; any other code returns null.
 */
package com.evrinex.sdk.controller.content_provider;

public final class WikiQueryBuilder extends SqlQueryBuilder {


    public static String buildQuery(int matchedCase, String[] projection, String selection,String sortOrder) {
        String sql = null;
        switch(matchedCase){

            case 500:
            {


                String joinUserInfo = leftJoinOn("UserInfoEntity", "UserInfoEntity__id", "WikiEntity", "wiki__owner_id");
                sql = buildSelect(projection, selection, sortOrder, "WikiEntity", joinUserInfo);

                break;
            }
        }

        return sql;

    }
}
