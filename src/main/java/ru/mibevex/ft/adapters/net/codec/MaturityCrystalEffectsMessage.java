/*
 * Wraps a validated MaturityCrystalEffects state for delivery as an incoming message.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.MaturityCrystalEffects;

public final class MaturityCrystalEffectsMessage implements IncomingMessage {
    public final MaturityCrystalEffects state;

    public MaturityCrystalEffectsMessage(MaturityCrystalEffects state) { this.state = state; }
}
