/*
 * Sends a ReportErrorService intent with a JSON report and a title and expects a success answer.
 * It then checks that the server stored both values unchanged as its first error report.
 */
package com.evrinex.sdk.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evrinex.sdk.StandInTest;

import org.junit.Test;

import java.util.Map;

public class ReportErrorServiceTest extends StandInTest {

    @Test
    public void errorReportReachesTheServer() {
        assertNotNull(send(ReportErrorService.createIntent(app, "{\"sheet\":\"3D\"}", "Model failed")).success);

        Map<String, Object> report = server.store().errorReports.get(0);
        assertEquals("Model failed", report.get("title"));
        assertEquals("{\"sheet\":\"3D\"}", report.get("report"));
    }
}
