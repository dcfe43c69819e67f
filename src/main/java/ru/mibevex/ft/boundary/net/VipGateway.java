package ru.mibevex.ft.boundary.net;

/**
 * Claims a VIP award by level; no other data is sent.
 */
public interface VipGateway {

    void claimVipAward(int level);
}
