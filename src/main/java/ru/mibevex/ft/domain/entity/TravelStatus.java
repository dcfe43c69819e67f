/*
 * Integer status codes for travel requests, held as constants 0 to 13. Nothing here maps them to
 * text or checks them.
 */
package ru.mibevex.ft.domain.entity;

/** Travel status codes. */
public final class TravelStatus {
    public static final int OK = 0;
    public static final int CLOSED = 1;
    public static final int NOT_ON_LOCATION = 2;
    public static final int NO_ROUTE = 3;
    public static final int UNAVAILABLE = 4;
    public static final int TOO_FAR = 5;
    public static final int BUSY = 6;
    public static final int WYVERN_ALIVE = 7;
    public static final int NEXT_UPDATE = 8;
    public static final int IN_COMBAT = 9;
    public static final int DEAD = 10;
    public static final int PENDING = 11;
    public static final int SERVICE_DOWN = 12;
    public static final int MODE_BLOCKED = 13;

    /**
     * The private constructor stops instantiation; the class only groups constants.
     */
    private TravelStatus() {
    }
}
