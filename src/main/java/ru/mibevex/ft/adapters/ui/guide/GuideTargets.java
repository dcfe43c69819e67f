/*
 * Maps guide steps to the actors they highlight. Targets are registered per start type and can be
 * overridden per step id; rect steps and views serve start types 999 and 998. Steps or types can
 * be marked absent with a reason. Each duplicate or contradictory registration appends a
 * description to repeats, and the later call still replaces the earlier entry. Lookups run at
 * query time, and an actor is returned only if shown() accepts it, otherwise null.
 */
package ru.mibevex.ft.adapters.ui.guide;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.domain.entity.GuideStep;

public final class GuideTargets {

    public enum Layer {BOTTOM, TOP}

    public interface Lookup {
        Actor find();
    }

    /**
     * byType is keyed by start type and byStep by step id. A step entry takes precedence over the
     * type entry.
     */
    private final IntMap<Target> byType = new IntMap<>();
    private final IntMap<Target> byStep = new IntMap<>();
    private final IntMap<RectStep> rectSteps = new IntMap<>();
    /**
     * Arrow-only overrides per step id, consulted by arrow() after the step's own target.
     */
    private final IntIntMap stepArrows = new IntIntMap();
    private final IntMap<String> absentSteps = new IntMap<>();
    private final IntMap<String> absentTypes = new IntMap<>();
    private final Map<String, Lookup> views = new HashMap<>();
    /**
     * Text descriptions of duplicate or conflicting registrations, collected so they can be
     * reported together.
     */
    private final List<String> repeats = new ArrayList<>();

    public void register(int startType, Lookup target) {
        // Defaults to the TOP layer and arrow 0, which arrow() treats as no arrow override.
        register(startType, Layer.TOP, 0, target);
    }

    public void register(int startType, Layer layer, Lookup target) {
        register(startType, layer, 0, target);
    }

    public void register(int startType, Layer layer, int arrow, Lookup target) {
        if (byType.containsKey(startType)) {
            repeats.add("\u0446\u0435\u043b\u044c " + startType);
        }
        // A type that is both registered and marked absent is reported whichever call comes
        // second.
        if (absentTypes.containsKey(startType)) {
            repeats.add("\u0446\u0435\u043b\u044c " + startType
                    + " \u0438 \u043f\u043e\u043c\u0435\u0447\u0435\u043d\u0430 \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u044e\u0449\u0435\u0439");
        }
        // Replaces any earlier target for this type.
        byType.put(startType, new Target(layer, arrow, target));
    }

    public void overrideStep(int stepId, Layer layer, int arrow, Lookup target) {
        if (byStep.containsKey(stepId)) {
            repeats.add("\u0446\u0435\u043b\u044c \u0448\u0430\u0433\u0430 " + stepId);
        }
        byStep.put(stepId, new Target(layer, arrow, target));
    }

    public void overrideArrow(int stepId, int arrow) {
        if (stepArrows.containsKey(stepId)) {
            repeats.add("\u0441\u0442\u0440\u0435\u043b\u043a\u0430 \u0448\u0430\u0433\u0430 " + stepId);
        }
        stepArrows.put(stepId, arrow);
    }

    public static final class RectStep {
        private final Lookup from;
        private final Lookup to;
        private boolean txtOffsetSet;
        private float txtOffsetX;
        private float txtOffsetY;

        RectStep(Lookup from, Lookup to) {
            this.from = from;
            this.to = to;
        }

        /**
         * Returns this so the offset can be chained onto registerRectStep.
         */
        public RectStep txtOffset(float dx, float dy) {
            txtOffsetSet = true;
            txtOffsetX = dx;
            txtOffsetY = dy;
            return this;
        }

        Actor from() {
            // The from lookup must be non-null; it is resolved on every call.
            return shownOrNull(from.find());
        }

        Actor to() {
            return to == null ? null : shownOrNull(to.find());
        }

        /**
         * A rect step with a second target is shown as a drag between the two.
         */
        boolean dragging() {
            return to != null;
        }

        boolean txtOffsetSet() {
            return txtOffsetSet;
        }

        float txtOffsetX() {
            return txtOffsetX;
        }

        float txtOffsetY() {
            return txtOffsetY;
        }
    }

    public RectStep registerRectStep(int stepId, Lookup from, Lookup to) {
        return putRectStep(stepId, new RectStep(from, to));
    }

    public RectStep registerRectStep(int stepId, Lookup target) {
        return putRectStep(stepId, new RectStep(target, null));
    }

    private RectStep putRectStep(int stepId, RectStep step) {
        if (rectSteps.containsKey(stepId)) {
            repeats.add("\u0440\u0430\u043c\u043a\u0438 \u0448\u0430\u0433\u0430 " + stepId);
        }
        rectSteps.put(stepId, step);
        return step;
    }

    public void registerView(String viewId, Lookup window) {
        if (views.containsKey(viewId)) {
            repeats.add("\u043e\u043a\u043d\u043e " + viewId);
        }
        views.put(viewId, window);
    }

    public void markStepAbsent(int stepId, String problem) {
        if (absentSteps.containsKey(stepId)) {
            repeats.add("\u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0438\u0435 \u0448\u0430\u0433\u0430 "
                    + stepId);
        }
        absentSteps.put(stepId, problem);
    }

    public void markTargetAbsent(int startType, String problem) {
        if (absentTypes.containsKey(startType)) {
            repeats.add("\u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0438\u0435 \u0446\u0435\u043b\u0438 "
                    + startType);
        }
        if (byType.containsKey(startType)) {
            repeats.add("\u0446\u0435\u043b\u044c " + startType
                    + " \u0438 \u043f\u043e\u043c\u0435\u0447\u0435\u043d\u0430 \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u044e\u0449\u0435\u0439");
        }
        absentTypes.put(startType, problem);
    }

    /** Duplicate registrations found so far. */
    public List<String> repeats() {
        return Collections.unmodifiableList(repeats);
    }

    /** Reason the step's target is known to be missing, or null. */
    public String absent(GuideStep step) {
        // A step-level absence reason wins. A step with its own target or rect step is never
        // treated as absent because of its type; otherwise the type's reason, or null, is
        // returned.
        int id = step.id();
        String problem = absentSteps.get(id);
        if (problem != null) {
            return problem;
        }
        if (byStep.containsKey(id) || rectSteps.containsKey(id)) {
            return null;
        }
        return absentTypes.get(step.startType());
    }

    public boolean registered(GuideStep step) {
        int id = step.id();
        // Start types 999 and 998 are resolved through rect steps or views
        return step.startType() == 999
                || step.startType() == 998
                ? rectSteps.containsKey(id) || views.containsKey(step.viewId())
                : byStep.containsKey(id) || byType.containsKey(step.startType());
    }

    public Actor target(GuideStep step) {
        Target target = targetOf(step);
        // Null when no target is registered or when the found actor is not shown.
        return target == null ? null : shownOrNull(target.lookup.find());
    }

    public Layer layer(GuideStep step) {
        Target target = targetOf(step);
        // Steps with no target default to BOTTOM.
        return target == null ? Layer.BOTTOM : target.layer;
    }

    /** Arrow of the step: own override, then step arrow, then type target, then the step's default. */
    public int arrow(GuideStep step) {
        int id = step.id();
        Target own = byStep.get(id);
        if (own != null && own.arrow != 0) {
            return own.arrow;
        }
        if (stepArrows.containsKey(id)) {
            // The stored value is returned even when it is 0, so an explicit 0 here suppresses the
            // type and step arrows.
            return stepArrows.get(id, 0);
        }
        Target type = byType.get(step.startType());
        // If the step has its own target with arrow 0, the type arrow is skipped and the step's
        // default is used.
        if (own == null && type != null && type.arrow != 0) {
            return type.arrow;
        }
        return step.arrow();
    }

    RectStep rectStep(GuideStep step) {
        return rectSteps.get(step.id());
    }

    Actor view(String viewId) {
        Lookup lookup = views.get(viewId);
        return lookup == null ? null : shownOrNull(lookup.find());
    }

    /**
     * A step override replaces the type target completely, including its layer.
     */
    private Target targetOf(GuideStep step) {
        Target own = byStep.get(step.id());
        return own != null ? own : byType.get(step.startType());
    }

    private static Actor shownOrNull(Actor actor) {
        return shown(actor) ? actor : null;
    }

    /** True if the actor is on stage, has a size and it and all its parents are visible. */
    static boolean shown(Actor actor) {
        // Rejects actors that are off stage or have zero or negative width or height before
        // checking visibility.
        if (actor == null || actor.getStage() == null
                || actor.getWidth() <= 0f || actor.getHeight() <= 0f) {
            return false;
        }
        // Walks up to the root, because a hidden ancestor hides the actor even when its own flag
        // is visible.
        for (Actor node = actor; node != null; node = node.getParent()) {
            if (!node.isVisible()) {
                return false;
            }
        }
        return true;
    }

    private static final class Target {
        final Layer layer;
        final int arrow;
        final Lookup lookup;

        Target(Layer layer, int arrow, Lookup lookup) {
            this.layer = layer;
            this.arrow = arrow;
            this.lookup = lookup;
        }
    }
}
