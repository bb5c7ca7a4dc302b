/*
 * Holds pagination fields that Jackson reads from the JSON keys next_page, page_items, page_size
 * and updates_page; it has no logic of its own.
 */
package com.evrinex.helpers.model.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Pagination implements Serializable {

	private static final long serialVersionUID = 5386857860661575514L;

	@JsonProperty("next_page")
	public String nextPage;

	@JsonProperty("page_items")
	public int pageItems;

	@JsonProperty("page_size")
	public int pageSize;

	@JsonProperty("updates_page")
	public String updatesPage;
}
