/*
 * Ties each guide signal to the GuideStep end-type code it completes. finishes compares a step's
 * endType with that stored code.
 */
package ru.mibevex.ft.domain.entity;

public enum GuideSignal {
    FINISH_STEP(GuideStep.END_FINISH_STEP),
    POSITION(GuideStep.END_DROG_POSITION),
    POSITION_2(GuideStep.END_DROG_POSITION_2),
    EQUIP(GuideStep.END_DROG_EQUIP),
    EQUIP_BOLA(GuideStep.END_BOLA_DROG_EQUIP),
    BOLA_SKILL(GuideStep.END_BOLA_SKILL),
    EQUIP_AOYI(GuideStep.END_EQUIP_AOYI),
    EQUIP_TWO_MAGIC(GuideStep.END_EQUIP_TWO_MAGIC),
    JOIN_INSTANCE;

    private final int endType;

    GuideSignal(int endType) {
        this.endType = endType;
    }

    GuideSignal() {
        this(-1);
    }

    public boolean finishes(GuideStep step) {
        // JOIN_INSTANCE holds -1 and matches on start type instead. It finishes any step whose
        // startType is START_CLICK_ENEMY_NAME, whatever its end type.
        if (this == JOIN_INSTANCE) {
            return step.startType() == GuideStep.START_CLICK_ENEMY_NAME;
        }
        return step.endType() == endType;
    }
}
