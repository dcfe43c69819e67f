/*
 * Event carrying a dark flag and two ints, mode and roundMult; because the two ints share a type,
 * constructor argument order must be kept.
 */
package ru.mibevex.ft.domain.event;

public final class DarkWorldChanged implements DomainEvent {
    private final boolean dark;
    private final int mode;
    private final int roundMult;

    public DarkWorldChanged(boolean dark, int mode, int roundMult){
        this.dark = dark;
        this.mode = mode;
        this.roundMult = roundMult;
    }

    public boolean dark(){return dark;}
    public int mode(){return mode;}
    public int roundMult(){return roundMult;}
}
