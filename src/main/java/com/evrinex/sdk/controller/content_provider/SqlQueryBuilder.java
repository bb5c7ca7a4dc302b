/*
 * Shared string builders that every query builder extends: joinOn writes one join clause, and
 * buildSelect assembles SELECT, FROM, joins, WHERE and ORDER BY.
 */
package com.evrinex.sdk.controller.content_provider;

/**
 * Helpers for building the SQL queries run by content provider classes.
 */
public abstract class SqlQueryBuilder {
	

	protected static String leftJoinOn(String destName, String destColumn, String sourceName, String sourceColumn) {
		return joinOn(destName, destColumn, sourceName, sourceColumn, JoinType.LEFT_OUTER);
	}



	protected static String joinOn(String destName, String destColumn, String sourceName, String sourceColumn, JoinType type) {
		// Example: leftJoinOn("UserInfoEntity","UserInfoEntity__id","FileEntity","owner_id") gives
		// " LEFT OUTER JOIN UserInfoEntity ON FileEntity.owner_id =
		// UserInfoEntity.UserInfoEntity__id ".
		return type.keyword + destName + " ON " + sourceName + "." + sourceColumn + " = " + destName + "." + destColumn + " ";
	}

	protected static String buildSelect(String[] projection, String selection, String sortOrder, String mainTable, String... joinQueries) {
		StringBuilder stringBuilder = new StringBuilder("SELECT ");
		stringBuilder.append(ColumnList.joinColumns(projection)).append(" FROM ");
		stringBuilder.append(mainTable);
		
		for(String query : joinQueries)
			stringBuilder.append(query);
				
		// Selection and sort text are inserted verbatim, so their "?" placeholders are bound later
		// by the caller's rawQuery arguments; a null value omits its clause.
		if(selection != null)
			stringBuilder.append(String.format(" WHERE %1$s ", selection));

		if(sortOrder != null)
			stringBuilder.append(String.format(" ORDER BY %1$s ", sortOrder));

		return stringBuilder.toString();
	}
}
