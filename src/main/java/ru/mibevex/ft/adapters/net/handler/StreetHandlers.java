/*
 * Converts street messages from the network codec into domain entities and passes them to the
 * street use case. Both methods read the current time from the use case itself, so each shop and
 * the mine snapshot are stamped with the moment the message was handled rather than with a time
 * sent by the server.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.StreetFightBean;
import ru.mibevex.ft.adapters.net.codec.StreetInfoMessage;
import ru.mibevex.ft.adapters.net.codec.StreetMyInfoMessage;
import ru.mibevex.ft.adapters.net.codec.StreetShopBean;
import ru.mibevex.ft.boundary.domain.usecase.StreetUseCase;
import ru.mibevex.ft.domain.entity.StreetFight;
import ru.mibevex.ft.domain.entity.StreetInfo;
import ru.mibevex.ft.domain.entity.StreetMine;
import ru.mibevex.ft.domain.entity.StreetShop;

/**
 * Обработчики улицы: список улицы и «моя» раскопка. Входящий «сейчас» берётся из часов
 * {@link StreetUseCase#now()}.
 */
public final class StreetHandlers {

    /**
     * The use case is both the destination of the converted data and the clock the timestamps come
     * from.
     */
    private final StreetUseCase street;

    public StreetHandlers(StreetUseCase street) {
        this.street = street;
    }

    /** Список улицы → {@link StreetUseCase#onStreetInfo}. */
    public void onInfo(StreetInfoMessage message) {
        // Read once before the loop so every shop in one street list carries the same timestamp.
        long now = street.now();
        List<StreetShop> shops = new ArrayList<>(message.shops.size());
        for (int i = 0; i < message.shops.size(); i++) {
            StreetShopBean s = message.shops.get(i);
            shops.add(new StreetShop(s.shopId, s.ownerId, s.ownerName, s.guildName,
                s.mageId, s.capTime, s.safeTime, now));
        }
        street.onStreetInfo(new StreetInfo(message.streetId, shops));
    }

    /** «Моя» раскопка → {@link StreetUseCase#onMine}. */
    public void onMyInfo(StreetMyInfoMessage message) {
        List<StreetFight> fights = new ArrayList<>(message.fights.size());
        for (int i = 0; i < message.fights.size(); i++) {
            StreetFightBean f = message.fights.get(i);
            fights.add(new StreetFight(f.mode, f.name, f.money, f.time, f.streetId, f.shopId));
        }
        // now() is read here, after the fights are built; an empty fights list still yields a mine
        // with an empty list.
        street.onMine(new StreetMine(message.streetId, message.shopId, message.capTime, message.safeTime,
            fights, street.now()));
    }
}
