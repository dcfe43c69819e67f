/*
 * Declares tower state. onState sets the record and the player's own progress, and state and
 * currentRoom read them back. open, enterFloor, leaveFloor and close move through floors, and
 * onFloorEntered signals arrival.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.TowerRoom;
import ru.mibevex.ft.domain.entity.TowerState;

public interface TowerUseCase {
    /**
     * Takes seven positional values: four for the record holder, then three for the player's own
     * maximum floor, fight count and current floor.
     */
    void onState(int recordFloor,
                 int recordFightCount,
                 long recordFightTime,
                 String recordName,
                 int myMaxFloor,
                 int myFightCount,
                 int myFloor);

    TowerState state();

    TowerRoom currentRoom();

    void onFloorEntered();

    void open();

    void enterFloor(int floor);

    void leaveFloor();

    void close();
}
