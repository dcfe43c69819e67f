/*
 * Maps three boss messages to domain states for the boss use case. Map info becomes a
 * BossMapState, info becomes BossVitals with a damage ranking, and my-info becomes a
 * BossSelfState. Fields are copied across without checks or arithmetic.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.BossInfoMessage;
import ru.mibevex.ft.adapters.net.codec.BossMapInfoMessage;
import ru.mibevex.ft.adapters.net.codec.BossMyInfoMessage;
import ru.mibevex.ft.adapters.net.codec.BossRankBean;
import ru.mibevex.ft.boundary.domain.usecase.BossUseCase;
import ru.mibevex.ft.domain.entity.BossDamageRow;
import ru.mibevex.ft.domain.entity.BossMapState;
import ru.mibevex.ft.domain.entity.BossSelfState;
import ru.mibevex.ft.domain.entity.BossVitals;

public final class BossHandlers {
    private final BossUseCase boss;

    public BossHandlers(BossUseCase boss) {
        this.boss = boss;
    }

    public void onMapInfo(BossMapInfoMessage message) {
        boss.onMapState(new BossMapState(message.bossId, message.bossLevel, message.remain,
                message.pass, message.actorNum));
    }

    public void onInfo(BossInfoMessage message) {
        // Each rank bean becomes a BossDamageRow of id, name and damage, in message order, so the
        // ranking keeps whatever order the message used.
        List<BossDamageRow> rows = new ArrayList<>(message.list.size());
        for (int i = 0; i < message.list.size(); i++) {
            BossRankBean row = message.list.get(i);
            rows.add(new BossDamageRow(row.id, row.name, row.damageHp));
        }
        // maxDamage and maxName are copied from separate message fields and are not derived from
        // the row list here.
        boss.onVitals(new BossVitals(message.maxHp, message.nowHp, rows, message.maxDamage,
                message.maxName, message.hpStep, message.giftCd, message.giftId));
    }

    public void onMyInfo(BossMyInfoMessage message) {
        boss.onSelfState(new BossSelfState(message.state, message.bornTime, message.upRatio,
                message.damageHp, message.maxDamage));
    }
}
