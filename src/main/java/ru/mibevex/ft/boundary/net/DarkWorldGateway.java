/*
 * Dark world requests: a mode, a round multiplier by index, a cross-realm toggle, and four
 * attack-style sends that each take a string target id.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия тёмного мира. */
public interface DarkWorldGateway {
    void sendDarkMode(int mode);

    void sendRoundMult(int multIndex);

    void sendCrossRealm(boolean enabled);

    void sendGrinderAttack(String targetId);

    void sendSiegeAttack(String targetId);

    void sendMonsterAttack(String targetId);

    void sendDarkWorldChallenge(String targetId);
}
