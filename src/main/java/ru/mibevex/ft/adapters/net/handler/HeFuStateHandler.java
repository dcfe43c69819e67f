/*
 * Converts the HeFu state message into domain tier states in wire order and passes them with the
 * remaining and total counts in one call. The counts are not checked against each other or against
 * the tier list.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.HeFuStateMessage;
import ru.mibevex.ft.adapters.net.codec.HeFuTierBean;
import ru.mibevex.ft.boundary.domain.usecase.HeFuUseCase;
import ru.mibevex.ft.domain.entity.HeFuTierState;

/**
 * Диспетчер состояния HeFu: сводит {@link HeFuStateMessage#remaining},
 * {@link HeFuStateMessage#total} и список тиров в {@link HeFuUseCase}.
 * Адаптерная граница wire→domain — здесь.
 */
public final class HeFuStateHandler {

    private final HeFuUseCase hefu;

    public HeFuStateHandler(HeFuUseCase hefu) {
        this.hefu = hefu;
    }

    /**
     * Each tier bean gives an id-and-state pair, and an empty list still produces an onState call.
     */
    public void handle(HeFuStateMessage m) {
        List<HeFuTierState> tiers = new ArrayList<HeFuTierState>(m.list.size());
        for (int i = 0; i < m.list.size(); i++) {
            HeFuTierBean t = m.list.get(i);
            tiers.add(new HeFuTierState(t.id, t.state));
        }
        hefu.onState(m.remaining, m.total, tiers);
    }
}
