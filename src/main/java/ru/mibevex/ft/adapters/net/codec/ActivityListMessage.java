/*
 * Carries the decoded activities in wire order, in a final list that ActivityListDecoder appends
 * to.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Activity list with states (protocol 3600). */
public final class ActivityListMessage implements IncomingMessage {

    public final List<ActivityStateBean> list = new ArrayList<>();
}
