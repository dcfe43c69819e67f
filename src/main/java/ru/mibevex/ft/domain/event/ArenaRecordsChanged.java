/*
 * Event keeping the list of ArenaFightRecord it is given, neither copied nor wrapped, so edits to
 * that list stay visible and null passes through.
 */
package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.ArenaFightRecord;

public final class ArenaRecordsChanged implements DomainEvent {
    private final List<ArenaFightRecord> records;
    public ArenaRecordsChanged(List<ArenaFightRecord> records){this.records = records;}
    public List<ArenaFightRecord> records(){return records;}
}
