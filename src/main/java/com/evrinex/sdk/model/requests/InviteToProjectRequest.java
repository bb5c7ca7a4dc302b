package com.evrinex.sdk.model.requests;

import java.util.ArrayList;

public class InviteToProjectRequest
{
    //region members
    public ArrayList<Invite> invites;
    //endregion

    //region ctor
    public InviteToProjectRequest(ArrayList<Invite> invites)
    {
        // Keeps the caller's list itself rather than a copy, so later changes to it show here.
        this.invites = invites;
    }
    //endregion

    //region Sub-classes
    public static class Invite
    {
        //region members
        public String id;
        public int invite_type;
        //endregion

        //region ctor
        public Invite(String id, int inviteType)
        {
            this.id = id;
            // invite_type is passed through as a raw int with no range check.
            this.invite_type = inviteType;
        }

        //endregion
    }
    //endregion
}
