/*
 * Immutable value describing a location on a map: a map id, a name, x and y coordinates, and port
 * and sea flags, each read back through an accessor of the same name. A null name is stored as an
 * empty string, so name() never returns null.
 */
package ru.mibevex.ft.domain.entity;

public final class ZoneLocation {
    private final int mapId;
    private final String name;
    private final int x;
    private final int y;
    private final boolean port;
    private final boolean sea;

    public ZoneLocation(int mapId, String name, int x, int y, boolean port, boolean sea){
        this.mapId = mapId;
        this.name = name == null ? "" : name;
        this.x = x;
        this.y = y;
        this.port = port;
        this.sea = sea;
    }

    public int mapId(){return mapId;}
    public String name(){return name;}
    public int x(){return x;}
    public int y(){return y;}
    public boolean port(){return port;}
    public boolean sea(){return sea;}
}
