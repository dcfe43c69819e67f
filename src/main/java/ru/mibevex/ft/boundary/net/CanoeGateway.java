package ru.mibevex.ft.boundary.net;

/** Исходящие действия лодок. */
public interface CanoeGateway {
    void sendCanoe(
            int canoeStage,
            String journey,
            boolean autoBuyDiamonds,
            int mode,
            int sub,
            int dice,
            long cargoId);
}
