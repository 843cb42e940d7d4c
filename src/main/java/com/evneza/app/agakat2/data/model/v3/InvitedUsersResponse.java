package com.evneza.app.agakat2.data.model.v3;

/**
 * One page of the users invited to a phototrek, each with whether the invitation was accepted.
 */
public class InvitedUsersResponse extends ResponseEntityList<InvitedUserWrap> {
}
