/*
 * Serializable invite outcome: counts of successes and failures, strings for users awaiting
 * moderator approval, and a FailedUser entry per failure holding an id and an int failureType
 * code.
 */
package com.evrinex.sdk.model.responses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The outcome of inviting users to a project.
 */
public class InviteInfo implements Serializable {

	public int numOfSuccesses;
	public int numOfFailures;
	public ArrayList<String> pendingModeratorApprovalUsers;
	public ArrayList<FailedUser> failedUsers;

	public static class FailedUser implements Serializable {
		public String id;
		public int failureType;
	}
}
