package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.LocationKey;

/**
 * Открытие сундука Sanctuary.
 */
public interface SanctuaryChestGateway {

    /**
     * Открывает сундук в ожидаемом месте.
     *
     * @param chestId проводной идентификатор сундука;
     * @param expected место объекта.
     */
    void claimSanctuaryChest(String chestId, LocationKey expected);
}
