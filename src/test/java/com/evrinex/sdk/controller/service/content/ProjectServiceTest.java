/*
 * Drives the invite-to-project flow against the test server. The project's inviteToProject action
 * is read from the stored ProjectEntity, each invite is sent as an intent, and its result object
 * is taken from the success bundle. One sequence covers a first invite and a repeated one. It then
 * covers an invite into a project switched to communityType 1, with the owner's member value set
 * to 1, which is expected to wait for moderator approval.
 */
package com.evrinex.sdk.controller.service.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.responses.InviteToProjectResponse.InviteFailureType;
import com.evrinex.sdk.model.responses.InviteToProjectResponse.InviteToProjectObject;
import com.evrinex.sdk.model.responses.InviteToProjectResponse.InviteToProjectResult;

import org.junit.Test;

public class ProjectServiceTest extends ProjectStandInTest {

    private InviteToProjectObject invite(NovaActions.NovaSingleAction action, String email) {
        // The result travels as a Serializable under ARGS_INVITE_TO_PROJECT_RESULT; an answer
        // without a success bundle throws here instead of returning null.
        return (InviteToProjectObject) send(ProjectService.createInviteIntent(app, action, email))
                .success.getSerializable("ARGS_INVITE_TO_PROJECT_RESULT");
    }

    @Test
    public void anInvitedAddressBecomesAMemberOnceOrWaitsForAModeratorOfAClosedProject() {
        openProject();
        // The action comes from the row that openProject stored, so the invite uses whatever
        // action the listing returned.
        NovaActions.NovaSingleAction action = BaseEntity.queryEntityById(ProjectEntity.class, ProjectEntity.CONTENT_URI,
                app.getContentResolver(), project.id).getAction(NovaActions.NovaActionsEnum.inviteToProject);

        assertEquals(InviteToProjectResult.SUCCESS, invite(action, "bo@example.com").getInviteToProjectResult());
        // Membership is checked in the server model, by the id of the user created for the invited
        // address.
        assertTrue(project.members.containsKey(store.userByEmail("bo@example.com").id));

        InviteToProjectObject again = invite(action, "bo@example.com");
        assertEquals(InviteToProjectResult.FAILURE, again.getInviteToProjectResult());
        assertEquals(InviteFailureType.UserAlreadyExist, again.getInviteFailureType());

        // These changes are made to the server-side project after the first two invites, so only
        // the third invite sees them.
        project.communityType = 1;
        project.members.put(project.ownerId, 1);
        assertEquals(InviteToProjectResult.WAITING_MODERATOR_APPROVAL, invite(action, "cy@example.com").getInviteToProjectResult());
    }
}
