/*
 * Wraps the snapshot built by SolarTrialDecoder so the 5644 state can travel as an
 * IncomingMessage. The field is final and set once.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.SolarTrialSnapshot;

/** Ответ 5644 — состояние испытания пирамиды. */
public final class SolarTrialMessage implements IncomingMessage {
    public final SolarTrialSnapshot snapshot;

    public SolarTrialMessage(SolarTrialSnapshot snapshot) {
        this.snapshot = snapshot;
    }
}
