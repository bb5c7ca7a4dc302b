/*
 * Interprets the result of inviting users to a project. getResult checks three cases in order:
 * pending moderator approval, a clean success, then reported failed users. It wraps the response
 * and the matching outcome in an InviteToProjectObject. When failed users are listed, the first
 * one's numeric code is mapped to an InviteFailureType.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class InviteToProjectResponse extends BaseResponse {

    @JsonProperty("invite_info")
    public InviteInfo inviteInfo;

    /**
     * Needs zero failures and at least one success. For example, 3 successes and 0 failures
     * passes, while 3 successes and 1 failure does not.
     */
    private boolean isInviteSuccessful() {
        return inviteInfo != null && inviteInfo.numOfFailures == 0 && inviteInfo.numOfSuccesses > 0;
    }

    /**
     * Any user awaiting approval counts, regardless of the other users' outcomes.
     */
    private boolean isRequiredModeratorApproval() {
        return inviteInfo != null && inviteInfo.pendingModeratorApprovalUsers != null && inviteInfo.pendingModeratorApprovalUsers.size() > 0;
    }

    public InviteToProjectObject getResult() {

        // Approval is checked first, so a response with both successes and pending users yields
        // WAITING_MODERATOR_APPROVAL.
        if (isRequiredModeratorApproval()) {
            return new InviteToProjectObject(this, InviteToProjectResult.WAITING_MODERATOR_APPROVAL);
        } else if (isInviteSuccessful())
            return new InviteToProjectObject(this, InviteToProjectResult.SUCCESS);
        else if (inviteInfo != null && inviteInfo.failedUsers != null && inviteInfo.failedUsers.size() > 0) {
        	// Only the first failed user's type is kept. A code with no matching enum value gives
        	// a null failure type.
        	return new InviteToProjectObject(this, InviteToProjectResult.FAILURE,
        		InviteFailureType.getInviteFailureType(inviteInfo.failedUsers.get(0).failureType));
        }

        // Reached when inviteInfo is missing, or when it is not a success yet lists no failed
        // users (for example 0 successes and 0 failures).
        return new InviteToProjectObject(this, InviteToProjectResult.FAILURE);
    }
    
    public enum InviteToProjectResult {
        SUCCESS, FAILURE, WAITING_MODERATOR_APPROVAL
    }
    
    /**
     * Pairs the response with its outcome. The failure type stays null unless the three-argument
     * constructor was used.
     */
    public static class InviteToProjectObject implements Serializable {
        
        final InviteToProjectResponse response;
        InviteToProjectResult mInviteToProjectResult;
        InviteFailureType mInviteFailureType;

        public InviteToProjectObject (InviteToProjectResponse response, InviteToProjectResult inviteToProjectResult) {
            this.response = response;
            this.mInviteToProjectResult = inviteToProjectResult;
        }

        public InviteToProjectObject (InviteToProjectResponse response, InviteToProjectResult inviteToProjectResult, InviteFailureType inviteFailureType) {
            this.response = response;
            this.mInviteToProjectResult = inviteToProjectResult;
            this.mInviteFailureType = inviteFailureType;
        }

        public InviteFailureType getInviteFailureType() {
            return mInviteFailureType;
        }

        public InviteToProjectResult getInviteToProjectResult() {
            return mInviteToProjectResult;
        }
    }

	public enum InviteFailureType {

		UserAlreadyExist(0),
		InvalidEmail(1),
		UserInvalidAsGuest(2),
		UserInvalidAsUser(3),
		InvalidUserType(4),
		InvalidProject(5);

        private final int code;

		InviteFailureType(final int code) {
            this.code = code;
        }

        /**
         * Linear search of the values by code. Any code outside 0 to 5 returns null.
         */
        static InviteFailureType getInviteFailureType(final int code) {
            for (final InviteFailureType v : values()) {
                if (v.getCode() == code) {
                    return v;
                }
            }
            return null;
        }

        public final int getCode() {
			return this.code;
		}

	}
}
