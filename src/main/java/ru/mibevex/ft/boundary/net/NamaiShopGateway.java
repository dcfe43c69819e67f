/*
 * Requests a map's shop catalogue and trades offers on that map.
 */
package ru.mibevex.ft.boundary.net;

public interface NamaiShopGateway {

    void sendNamaiCatalog(int mapId);

    void sendNamaiTrade(int mapId, int offerId, int batches, String requestId);

    /**
     * Drops expectedBenefit and forwards the rest to the four-argument trade unless overridden.
     */
    default void sendNamaiTrade(int mapId, int offerId, int batches,
                                String requestId, int expectedBenefit) {
        sendNamaiTrade(mapId, offerId, batches, requestId);
    }
}
