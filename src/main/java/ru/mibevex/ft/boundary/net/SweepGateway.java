package ru.mibevex.ft.boundary.net;

public interface SweepGateway {

    /**
     * autoBuy travels with the battle stage in the same call.
     */
    void sendSweepBattle(int battleStage, boolean autoBuy);
}
