package ru.mibevex.ft.adapters.ui.scene;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.PetConfig;
import ru.mibevex.ft.domain.entity.PetWingStep;
import ru.mibevex.ft.domain.entity.SceneActor;

/**
 * Map pet that follows its owner, keeping a fixed horizontal distance behind it.
 */
final class MapPet implements SceneActor {

    /**
     * The pet stays this many map units behind the owner, on the side opposite to where the owner
     * faces.
     */
    private static final int DISTANCE = 50;
    /**
     * Works out to about 227.3 map units per unit of delta.
     */
    private static final float SPEED = 250F * 20F / 22F;

    private final MapActor owner;
    private final int avatarId;
    private float x;
    private float y;
    private boolean facingLeft;
    private boolean running;
    private boolean ownerFacingLeft;
    private float turnDelay;

    MapPet(MapActor owner, int avatarId) {
        this.owner = owner;
        this.avatarId = avatarId;
        this.x = targetX();
        // This is the same Y offset that advance targets, so a new pet starts at rest in its
        // place.
        this.y = owner.y() - 1;
        this.facingLeft = owner.facingLeft();
        this.ownerFacingLeft = facingLeft;
    }

    /** Returns the avatar of the pet shown for the owner, or -1 when none is shown. */
    static int appearance(MapActor owner, GameDataRepository data) {
        if (owner.petShowId() < 0 || owner.kind().monster()) return -1;
        PetConfig pet = data.pet(owner.petShowId());
        if (pet == null) return -1;
        PetWingStep wing = data.petWingStep(pet.id(), owner.petWingLevel());
        return wing != null ? wing.avatarId() : pet.avatarId();
    }

    MapActor owner() {
        return owner;
    }

    /** Moves the pet toward its place behind the owner, pausing briefly after the owner turns. */
    void advance(float delta) {
        if (owner.running() && ownerFacingLeft != owner.facingLeft()) {
            // When the running owner turns and the pet ends up in front of it, the pet waits first.
            turnDelay = (owner.facingLeft() ? x < owner.x() : x > owner.x()) ? 0.8F : 0F;
        }
        ownerFacingLeft = owner.facingLeft();
        if (turnDelay > 0F) {
            // Negative delta counts as zero. Waiting uses up part of delta and the rest moves the
            // pet in the same frame: with a wait of 0.1 left and a delta of 0.25, the pet waits
            // 0.1 and moves for 0.15.
            float waiting = Math.min(turnDelay, Math.max(0F, delta));
            turnDelay -= waiting;
            delta -= waiting;
        }
        if (turnDelay > 0F || delta <= 0F) {
            running = false;
            return;
        }
        float targetX = targetX();
        float targetY = owner.y() - 1;
        float dx = targetX - x;
        float dy = targetY - y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Within half a unit the pet counts as arrived. This also keeps the division below away
        // from a zero distance.
        if (distance < 0.5F) {
            running = false;
            return;
        }
        // Facing changes only on noticeable horizontal movement, so a mostly vertical move keeps
        // the current facing.
        if (Math.abs(dx) > 0.5F) facingLeft = dx < 0F;
        float step = Math.min(distance, SPEED * delta);
        x += dx * step / distance;
        y += dy * step / distance;
        // Stays true only while the speed limit kept the pet short of the target this frame.
        running = step < distance;
    }

    private int targetX() {
        // Facing left puts the pet 50 units to the owner's right.
        return owner.x() + (owner.facingLeft() ? DISTANCE : -DISTANCE);
    }

    @Override public int x() {return Math.round(x);}

    @Override public int y() {return Math.round(y);}

    @Override public int avatarId() {return avatarId;}

    @Override public boolean facingLeft() {return facingLeft;}

    @Override public boolean running() {return running;}

    @Override public String name() {return "";}

    @Override public String guildName() {return "";}
}
