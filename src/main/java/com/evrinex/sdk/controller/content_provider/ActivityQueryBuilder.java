/*
 * Turns provider match codes 200 (activities) and 201 (activity comments) into SQL that left-joins
 * each row's owner from UserInfoEntity; any other code returns null.
 */
package com.evrinex.sdk.controller.content_provider;

public final class ActivityQueryBuilder extends SqlQueryBuilder{

	 public static String buildQuery(int matchedCase, String[] projection, String selection,String sortOrder) {

		String sql = null;
		switch(matchedCase)
		{
			case 200: // activities
			{
				sql = buildSelect(projection, selection, sortOrder, "Activities",
						leftJoinOn("UserInfoEntity", "UserInfoEntity__id", "Activities", "activity__owner_id"));
				break;
			}
			
			case 201: // activity comments
			{
				String joinUserInfo = leftJoinOn("UserInfoEntity", "UserInfoEntity__id", "ActivityComments", "comments__OWNER_ID");
				// Comments always end up sorted by comments__DATA_MS: a caller order of "x DESC"
				// becomes "x DESC, comments__DATA_MS".
				if(sortOrder == null)
				{
					sortOrder = "comments__DATA_MS";
				}
				else
				{
					sortOrder += ", "+"comments__DATA_MS";
				}
				sql = buildSelect(projection, selection, sortOrder, "ActivityComments", joinUserInfo);
				break;
			}
		}
		return sql;
	}
}
