/*
 * Holds the awards of one spin as a single flat list that TurntableResultDecoder fills, each
 * nested award placed after its parent.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.TurntableAward;

/** S2C 1902: выпавшие за одно вращение лоты. */
public final class TurntableResultMessage implements IncomingMessage {

    public final List<TurntableAward> awards = new ArrayList<>();
}
