/*
 * Request body of two strings serialized under "report" and "title". The constructor takes report
 * first and then title, so the argument order matters.
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of an error report: the report JSON and its title.
 */
public class ReportErrorRequest {

    @JsonProperty("report")
    public String report;
    @JsonProperty("title")
    public String title;

    public ReportErrorRequest(String report, String title) {
        this.report = report;
        this.title = title;
    }
}
