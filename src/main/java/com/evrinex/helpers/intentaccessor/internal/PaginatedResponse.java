/*
 * Gives access to a response's pagination data as an AbstractPaginatedResponse.
 */
package com.evrinex.helpers.intentaccessor.internal;

public interface PaginatedResponse 
{
	AbstractPaginatedResponse getPaginationResponse();
}
