/*
 * Handles two garden messages. The event state first sets the garden-event flag on the function
 * use case, then passes dates, totals and threshold rows to the garden use case. The shop state
 * passes its rows the same way. Both methods map bean lists into presized domain lists in wire
 * order.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.GardenShopItemBean;
import ru.mibevex.ft.adapters.net.codec.GardenShopMessage;
import ru.mibevex.ft.adapters.net.codec.GardenStateMessage;
import ru.mibevex.ft.adapters.net.codec.GardenThresholdBean;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GardenUseCase;
import ru.mibevex.ft.domain.entity.GardenShopItem;
import ru.mibevex.ft.domain.entity.GardenThreshold;

/** Bridges the garden/shop wire state into the domain {@link GardenUseCase}. */
public final class GardenHandlers {
    private final GardenUseCase garden;
    private final FunctionUseCase functions;

    public GardenHandlers(GardenUseCase garden, FunctionUseCase functions) {
        this.garden = garden;
        this.functions = functions;
    }

    /**
     * The event flag is reported before the garden state, so the function use case already knows
     * whether the event is on when garden.onGardenState runs; an activeDate of 0 gives false, 1 or
     * more gives true.
     */
    public void onGardenState(GardenStateMessage message) {
        // An activeDate of 1 or more marks the garden event as active.
        functions.onGardenEvent(message.activeDate >= 1L);
        List<GardenThreshold> rows = new ArrayList<>(message.list.size());
        for (int i = 0; i < message.list.size(); i++) {
            GardenThresholdBean b = message.list.get(i);
            rows.add(new GardenThreshold(b.no, b.kind, b.page, b.value, b.status, b.reward));
        }
        garden.onGardenState(message.startDate, message.endDate, message.activeDate,
                message.rechargeTotal, message.pointTotal, message.creditPoints, rows);
    }

    public void onShopState(GardenShopMessage message) {
        List<GardenShopItem> rows = new ArrayList<>(message.list.size());
        for (int i = 0; i < message.list.size(); i++) {
            GardenShopItemBean b = message.list.get(i);
            // canBuy is a numeric flag; any non-zero value becomes true.
            rows.add(new GardenShopItem(b.id, b.itemId, b.num, b.price, b.canBuy != 0));
        }
        // The shop update carries activeDate and creditPoints as well, but unlike onGardenState it
        // never updates the function use case's event flag.
        garden.onShopState(message.activeDate, message.creditPoints, rows);
    }
}
