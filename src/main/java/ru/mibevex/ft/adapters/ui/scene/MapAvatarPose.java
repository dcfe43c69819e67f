/*
 * Picks a pose kind for a scene actor by fixed priority and maps it to an action of the actor's
 * AvatarConfig, without drawing anything. Kinds are tried in order: AFK, car, flight (only when
 * local flight is allowed and the pet flies), repeating attack, standing combat, then run or idle;
 * the first match wins. action returns the configured action for a kind, and fallback gives a
 * substitute: war idle for the combat kinds, run for running flight, idle otherwise.
 */
package ru.mibevex.ft.adapters.ui.scene;

import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.SceneActor;
import ru.mibevex.ft.domain.service.PetAppearance;

/** Связывает логическое состояние существа с сохранённым набором движения без рисования. */
public final class MapAvatarPose {

    private MapAvatarPose() {
    }

    public enum Kind {
        AFK,
        CAR,
        FLIGHT,
        REPEAT,
        COMBAT,
        RUN,
        IDLE
    }

    public static Kind kind(SceneActor actor, boolean localFlightAllowed) {
        if (actor.afk()) return Kind.AFK;
        // Any non-negative car id counts as riding.
        if (actor.carId() >= 0) return Kind.CAR;
        if (localFlightAllowed && PetAppearance.actorFlying(actor.petShowId())) return Kind.FLIGHT;
        if (actor.attackRepeating()) return Kind.REPEAT;
        // A running combatant falls through to RUN.
        if (actor.combat() && !actor.running()) return Kind.COMBAT;
        return actor.running() ? Kind.RUN : Kind.IDLE;
    }

    public static AvatarAction action(SceneActor actor, AvatarConfig config, Kind kind) {
        switch (kind) {
            case AFK:
                return config.afk();
            case CAR:
                return actor.running() ? config.run() : config.idle();
            case FLIGHT:
                return config.flight(PetAppearance.petOfActor(actor.petShowId()), actor.running());
            case REPEAT:
                // If the repeat action is missing or not built, the plain attack is used.
                return usable(config.attackRepeat()) ? config.attackRepeat() : config.attack();
            case COMBAT:
                return config.attack();
            case RUN:
                return config.run();
            case IDLE:
            default:
                return config.idle();
        }
    }

    public static boolean usable(AvatarAction action) {
        // Both present and built are required.
        return action.present() && action.built();
    }

    public static AvatarAction fallback(SceneActor actor, AvatarConfig config, Kind kind) {
        if (kind == Kind.REPEAT || kind == Kind.COMBAT) return config.warIdle();
        if (kind == Kind.FLIGHT && actor.running()) return config.run();
        return config.idle();
    }
}
