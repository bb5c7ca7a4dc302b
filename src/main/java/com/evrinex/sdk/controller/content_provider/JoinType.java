/*
 * SQL join keywords, padded with spaces so they concatenate straight into query text.
 */
package com.evrinex.sdk.controller.content_provider;

public enum JoinType {
	INNER(" INNER JOIN "),
	LEFT_OUTER(" LEFT OUTER JOIN "),
	FULL_OUTER(" FULL OUTER JOIN ");

	String keyword;
	
	JoinType(String keyword) {
		this.keyword = keyword;
	}
}
