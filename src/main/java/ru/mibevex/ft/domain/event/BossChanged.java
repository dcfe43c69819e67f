/*
 * Event bundling three boss snapshots, a BossMapState, a BossVitals and a BossSelfState, with two
 * flags, onBossMap and auto. Every field is final and set only in the constructor, which stores
 * the objects by reference without null checks. A subscriber therefore reads one fixed set of map,
 * vitals, self and flag values from a single event.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.BossMapState;
import ru.mibevex.ft.domain.entity.BossSelfState;
import ru.mibevex.ft.domain.entity.BossVitals;

public final class BossChanged implements DomainEvent {
    private final BossMapState map;
    private final BossVitals vitals;
    private final BossSelfState self;
    private final boolean onBossMap;
    private final boolean auto;

    public BossChanged(BossMapState map, BossVitals vitals, BossSelfState self, boolean onBossMap, boolean auto){
        this.map = map;
        this.vitals = vitals;
        this.self = self;
        this.onBossMap = onBossMap;
        this.auto = auto;
    }

    public BossMapState map(){return map;}
    public BossVitals vitals(){return vitals;}
    public BossSelfState self(){return self;}
    public boolean onBossMap(){return onBossMap;}
    public boolean auto(){return auto;}
}
