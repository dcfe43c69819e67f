package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.LocationKey;

/**
 * Открытие сундука Sanctuary.
 */
public interface SanctuaryChestGateway {

    /**
     * Открывает сундук в ожидаемом месте.
     *
     * @param requestId идентификатор запроса;
     * @param chest место объекта.
     */
    void claimSanctuaryChest(String requestId, LocationKey chest);
}
