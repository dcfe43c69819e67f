package ru.mibevex.ft.boundary.net;

/**
 * Team requests use int codes for apply and operation rather than enums.
 */
public interface TeamGateway {

    void sendTeamAction(int apply);

    void sendMemberAction(int teamMemberId, int operation);

    void sendChoiceInstance(int instanceTemplateId);
}
