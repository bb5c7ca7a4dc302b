/*
 * Checks that fetching a project's wiki stores one WikiEntity per server page, tagged with the
 * project id in in_project.
 */
package com.evrinex.sdk.controller.service.content;

import static org.junit.Assert.assertEquals;

import com.evrinex.sdk.model.entities.activity.WikiEntity;

import org.junit.Test;

public class WikiServiceTest extends ProjectStandInTest {

    @Test
    public void aProjectsWikiPagesAreStoredForThatProject() {
        openProject();
        store.addWiki(project.id, project.ownerId, "Welcome", "<p>Hello</p>");
        store.addWiki(project.id, project.ownerId, "Rules", "<p>Be kind</p>");

        send(WikiService.newWikiIntent(app, project.id, false));

        // Both pages added after openProject are stored, giving two rows for the project.
        assertEquals(2, rows(WikiEntity.CONTENT_URI, "in_project = ?", project.id));
    }
}
