/*
 * Declares the dark-world contract: mode codes 0 to 3 pair local or cross with PvE or PvP, and
 * callbacks report actor presence, map joins, council state and a restored visit.
 */
package ru.mibevex.ft.boundary.domain.usecase;

public interface DarkWorldUseCase {

    int MODE_LOCAL_PVE = 0;
    int MODE_LOCAL_PVP = 1;
    int MODE_CROSS_PVE = 2;
    int MODE_CROSS_PVP = 3;

    /**
     * MIN 1 and MAX 5 bound the values that roundMult carries.
     */
    int ROUND_MULT_MIN = 1;
    int ROUND_MULT_MAX = 5;

    /** Joins the dark world with the chosen mode. */
    void enter();

    /** Leaves the dark world. */
    void leave();

    boolean dark();

    boolean council();

    void setOwnActor(String actorId);

    int mode();

    void mode(int mode);

    int roundMult();

    void roundMult(int mult);

    void onActorUpdate(String actorId, boolean atDarkWorld);

    void onJoinMap(boolean cross);

    void onCouncilState(boolean open);

    void restoreVisit(int gmlMode, int gmlRoundMult);
}
