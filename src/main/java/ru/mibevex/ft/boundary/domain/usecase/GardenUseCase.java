package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.GardenShopItem;
import ru.mibevex.ft.domain.entity.GardenShopState;
import ru.mibevex.ft.domain.entity.GardenState;
import ru.mibevex.ft.domain.entity.GardenThreshold;

/** The garden panel and its shop: open them, claim a reached treasure, buy. */
public interface GardenUseCase {

    GardenState state();

    GardenShopState shopState();

    void open();

    void openShop();

    void closeShop();

    void claim(int index);

    void buy(int id);

    void close();

    /**
     * The dates are long, so values beyond int range fit.
     */
    void onGardenState(long startDate, long endDate, long activeDate, int rechargeTotal, int pointTotal, int creditPoints, List<GardenThreshold> thresholds);

    void onShopState(long activeDate, int creditPoints, List<GardenShopItem> items);
}
