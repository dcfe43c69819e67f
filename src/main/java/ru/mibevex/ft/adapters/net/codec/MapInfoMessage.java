package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Map id and the actors on it. */
public final class MapInfoMessage implements IncomingMessage {
    public int mapId;
    /**
     * Actors keep wire order; the list is final and never null.
     */
    public final List<ActorInfoBean> actors = new ArrayList<>();
}
