package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.NamaiShopOffer;

/** Контракт лавки Намаи. */
public interface NamaiShopUseCase {
    void open(int mapId);

    void close();

    /**
     * refusal takes the same offerId and batches as trade, so a caller can get a refusal reason
     * before sending.
     */
    boolean trade(int offerId, int batches);

    void onCatalog(int status, int mapId, List<NamaiShopOffer> catalog);

    void onResult(int status,
                  String requestId,
                  int mapId,
                  int offerId,
                  int batches);

    int mapId();

    List<NamaiShopOffer> offers();

    long coins();

    void tick(float deltaSeconds);

    boolean loading();

    boolean pending();

    boolean retryable();

    void retry();

    String refusal(int offerId, int batches);
}
