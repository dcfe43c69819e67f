/*
 * Four argument-free boss requests: attack, exit, boost and cooldown clearing.
 */
package ru.mibevex.ft.boundary.net;

/** Исходящие действия системы боссов. */
public interface BossGateway {
    void sendBossAttack();

    void sendBossExit();

    void sendBossBoost();

    void sendBossClearCooldown();
}
