package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.MagicShopOffer;

/**
 * buy takes an int shop item id, and shelf() returns the offers as a List.
 */
public interface MagicShopUseCase {
    void open();

    List<MagicShopOffer> shelf();

    void buy(int shopItemId);
}
