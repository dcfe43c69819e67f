package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.RoleStarKeys;
import ru.mibevex.ft.domain.entity.StarKey;

/** Ответ 1900 — статус Рун Звёзд: сумка, чипы, пул рун, руны по ролям и turn-bag. */
public final class StarKeyInfoMessage implements IncomingMessage {
    public int bagNum;
    public int chips;
    /**
     * keyBag and turnBag use the same StarKey layout. The decoder fills keyBag first, then the
     * roles, then turnBag last.
     */
    public final List<StarKey> keyBag = new ArrayList<>();
    public final List<RoleStarKeys> roles = new ArrayList<>();
    public final List<StarKey> turnBag = new ArrayList<>();
}
