/*
 * Converts hoard-related network messages into calls on the hoard use case: the spending-reward
 * state, the daily cash-gift state and the screen value. Before each list is forwarded, its beans
 * are copied into domain entities. The spending-state handler also tells the function use case
 * whether that event is open. No state is kept between calls.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.CashGiftDayBean;
import ru.mibevex.ft.adapters.net.codec.CashGiftStateMessage;
import ru.mibevex.ft.adapters.net.codec.LongOpenListMessage;
import ru.mibevex.ft.adapters.net.codec.XiaoFeiStateMessage;
import ru.mibevex.ft.adapters.net.codec.XiaoFeiTierBean;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.HoardUseCase;
import ru.mibevex.ft.domain.entity.CashGiftDay;
import ru.mibevex.ft.domain.entity.HoardTierState;

public final class HoardHandlers {

    private final HoardUseCase hoard;
    private final FunctionUseCase functions;

    public HoardHandlers(HoardUseCase hoard,
                         FunctionUseCase functions) {
        this.hoard = hoard;
        this.functions = functions;
    }

    public void onHoardState(XiaoFeiStateMessage message) {
        // An activeDate of 1 or more reports the event as open to the function use case, and 0 or
        // below reports it as closed. This call happens before the tier list is built.
        functions.onHoardEvent(message.activeDate >= 1);
        // Copies each tier bean into a HoardTierState in message order. An empty bean list yields
        // an empty tier list.
        List<HoardTierState> tiers = new java.util.ArrayList<>(message.list.size());
        for (int i = 0; i < message.list.size(); i++) {
            XiaoFeiTierBean tier = message.list.get(i);
            tiers.add(new HoardTierState(tier.id, tier.status));
        }
        hoard.onHoardState(message.startDate, message.endDate, message.activeDate, message.totalExpense, tiers);
    }

    public void onCashGiftState(CashGiftStateMessage message) {
        // Each day bean becomes a CashGiftDay holding its day and value, in the same order as the
        // message.
        List<CashGiftDay> days = new java.util.ArrayList<>(message.list.size());
        for (int i = 0; i < message.list.size(); i++) {
            CashGiftDayBean day = message.list.get(i);
            days.add(new CashGiftDay(day.day, day.value));
        }
        hoard.onCashGiftState(message.start, message.end, message.time, message.day, days);
    }

    public void onScreen(LongOpenListMessage message) {
        hoard.onScreen(message.screen);
    }
}
