package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.NamaiShopOffer;

/** Контракт лавки Намаи. */
public interface NamaiShopUseCase {
    void open(int mapId);

    void close();

    /**
     * refusal takes the same itemId and count as trade, so a caller can get a refusal reason
     * before sending.
     */
    boolean trade(int itemId, int count);

    void onCatalog(int mapId, int page, List<NamaiShopOffer> offers);

    void onResult(int itemId,
                  String status,
                  int count,
                  int itemCount,
                  int exchangeLeft);

    int mapId();

    List<NamaiShopOffer> offers();

    long coins();

    void tick(float deltaSeconds);

    boolean loading();

    boolean pending();

    boolean retryable();

    void retry();

    String refusal(int itemId, int count);
}
