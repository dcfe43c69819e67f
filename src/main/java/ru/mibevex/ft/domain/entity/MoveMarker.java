package ru.mibevex.ft.domain.entity;

/**
 * Метка цели своего хода на карте: точка, куда идёт игрок, пока ход не закончен.
 */
public final class MoveMarker {

    private boolean visible;
    private int x;
    private int y;

    /** Ставит метку в точку карты и показывает её. */
    public void show(int x, int y) {
        this.x = x;
        this.y = y;
        visible = true;
    }

    /** Прячет метку; точка остаётся прежней. */
    public void hide() {
        visible = false;
    }

    public boolean visible() {
        return visible;
    }

    /** X цели в пикселях карты. */
    public int x() {
        return x;
    }

    /** Y цели в пикселях карты, растёт вниз. */
    public int y() {
        return y;
    }
}
