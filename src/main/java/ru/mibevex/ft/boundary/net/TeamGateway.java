package ru.mibevex.ft.boundary.net;

/**
 * Team requests use int codes for mode rather than enums.
 */
public interface TeamGateway {

    void sendTeamAction(int mode);

    void sendMemberAction(int mode, int position);

    void sendChoiceInstance(int insId);
}
