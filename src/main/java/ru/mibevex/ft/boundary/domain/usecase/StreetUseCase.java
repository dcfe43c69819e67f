/*
 * Declares a street view with open, close and the callbacks onStreetInfo and onMine. Paging uses
 * page, pages, goTo, next and prev, and info looks a street up by id. tick takes elapsed seconds,
 * and now returns a long.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.StreetInfo;
import ru.mibevex.ft.domain.entity.StreetMine;

public interface StreetUseCase {
    void open();

    void close();

    void onStreetInfo(StreetInfo info);

    void onMine(StreetMine mine);

    void refresh();

    void attack(int shopId, boolean force);

    /**
     * Identifies a fight by a long time value rather than by an id.
     */
    void viewFight(long time);

    StreetInfo info(int streetId);

    StreetMine mine();

    int page();

    List<Integer> pages();

    int streetId();

    boolean shown();

    long now();

    void goTo(int page);

    void next();

    void prev();

    void tick(float dt);
}
