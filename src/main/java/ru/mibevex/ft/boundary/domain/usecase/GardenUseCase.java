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

    void claim(int step);

    void buy(int itemType);

    void close();

    /**
     * Experience and refresh time are long, so values beyond int range fit. The treasures list
     * carries the thresholds.
     */
    void onGardenState(long currentExp, long expToNextLevel, long refreshTime, int refreshHours, int heroLevel, int buttonState, List<GardenThreshold> treasures);

    void onShopState(long credits, int refreshPrice, List<GardenShopItem> items);
}
