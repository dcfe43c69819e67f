/*
 * Tracks guild buffs and checks buying and renewing against a silver amount, giving a
 * GuildBuffPlan.Refusal. The two shorter onBuffs overloads both end in the int rulesVersion
 * overload, so an implementation writes only that one.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.GuildBuffs;
import ru.mibevex.ft.domain.service.GuildBuffPlan;

public interface GuildBuffUseCase {
    GuildBuffs buffs();

    GuildBuffPlan.Refusal buy(int buffId, long silver);

    GuildBuffPlan.Refusal renew(int buffId, long silver, long confirmedPrice);

    GuildBuffPlan.Refusal refusal(int buffId, long silver);

    int remainingMs(int buffId);

    /**
     * Passes false, which the next overload turns into rulesVersion 0.
     */
    default void onBuffs(List<GuildBuffs.Record> records) {
        onBuffs(records, false);
    }

    /**
     * A true progressivePrice becomes rulesVersion 1, and false becomes 0.
     */
    default void onBuffs(List<GuildBuffs.Record> records, boolean progressivePrice) {
        onBuffs(records, progressivePrice ? 1 : 0);
    }

    void onBuffs(List<GuildBuffs.Record> records, int rulesVersion);
}
