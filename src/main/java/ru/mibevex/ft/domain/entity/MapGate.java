/*
 * Immutable scene actor for a gate or road sign. It keeps the anchor line and a drawing depth 50
 * pixels in front of or behind it. approachY() chooses the anchor for signs and GateRules for
 * gates. The remaining SceneActor getters return neutral values: no avatar, no name and no
 * movement.
 */
package ru.mibevex.ft.domain.entity;

/** Переход между локациями. */
public final class MapGate implements SceneActor {
    private final int index;
    private final int x;
    private final int anchorY;
    private final int sortY;
    private final boolean front;
    private final boolean sign;

    public MapGate(int index, int x, int centerY, boolean front) {
        // Four-argument form builds a gate, not a sign.
        this(index, x, centerY, front, false);
    }

    public MapGate(int index, int x, int centerY, boolean front, boolean sign) {
        this.index = index;
        this.x = x;
        this.anchorY = centerY;
        // Front gates sort 50 below the anchor and back gates 50 above: with centerY 300, front
        // gives 350 and back gives 250.
        this.sortY = front ? centerY + 50 : centerY - 50;
        this.front = front;
        this.sign = sign;
    }

    /** Для знака — сама линия якоря, иначе точка подхода по правилам перехода. */
    public int approachY() {
        return sign ? anchorY : GateRules.approachY(sortY);
    }

    public int index() { return index; }
    public int x() { return x; }
    /**
     * y() returns the depth, not the anchor, so depth sorting by y places front gates after actors
     * standing at the anchor line.
     */
    public int y() { return sortY; }
    /** Линия якоря; глубина рисовки смещена от неё на 50. */
    public int anchorY() { return anchorY; }
    public boolean front() { return front; }
    public int avatarId() { return 0; }
    public boolean facingLeft() { return false; }
    public boolean running() { return false; }
    public String name() { return ""; }
    public String guildName() { return ""; }
}
