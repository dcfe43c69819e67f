package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GuildBuffs;

/**
 * Carries the guild buffs after the change; the reference is stored as given.
 */
public final class GuildBuffsChanged implements DomainEvent {
    private final GuildBuffs buffs;
    public GuildBuffsChanged(GuildBuffs buffs){this.buffs = buffs;}
    public GuildBuffs buffs(){return buffs;}
}
