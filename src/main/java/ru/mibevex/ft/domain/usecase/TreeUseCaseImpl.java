/*
 * Tracks the player's own tree and the selected tree, which is either the own tree or a friend's,
 * and routes server updates to them. Until the own actor id is known, updates are buffered per
 * owner in unidentifiedTrees, and setOwnActor adopts the matching one as the own tree.
 * selectionReady turns true only when an update for the selected tree arrives, and the
 * selection-gated water, shake and cooldown actions do nothing until then. TreeUpdated and
 * TreeVisitLoaded are published only while the window is shown, so pushes after close change the
 * model silently.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.HashMap;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.TreeUseCase;
import ru.mibevex.ft.boundary.net.TreeGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.TreeState;
import ru.mibevex.ft.domain.entity.TreeVisitPage;
import ru.mibevex.ft.domain.event.TreeOpened;
import ru.mibevex.ft.domain.event.TreeUpdated;
import ru.mibevex.ft.domain.event.TreeVisitLoaded;
import ru.mibevex.ft.domain.event.TreeWaterAvailabilityChanged;

/**
 * Keeps the player's own tree separate from the selected tree.
 */
public final class TreeUseCaseImpl implements TreeUseCase {
    private final TreeGateway gateway;
    private final EventBus bus;
    /**
     * True only after the server has answered for the currently selected tree; every selection
     * change resets it to false.
     */
    private boolean selectionReady;
    private boolean shown;
    private String ownActorId = "";
    /**
     * Latest update per owner received while the own id was empty; cleared whenever the own id
     * changes.
     */
    private final Map<String, TreeState> unidentifiedTrees = new HashMap<>();
    private TreeState ownTree = new TreeState();
    private TreeState tree = new TreeState();
    private TreeVisitPage visitLog = new TreeVisitPage();
    private String selectedOwnerId = "";
    /**
     * Together with selectedOwnerId, decides which incoming update counts as the selected tree.
     */
    private boolean viewingOwn = true;

    public TreeUseCaseImpl(TreeGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void setOwnActor(String actorId) {
        // Null is treated as empty, and repeating the current id changes nothing, including the
        // current selection.
        var normalized = actorId == null ? "" : actorId;
        if (normalized.equals(ownActorId)) {
            return;
        }
        // A tree seen while the own id was still unknown becomes the own tree once
        // the id arrives.
        var adopted = ownActorId.isEmpty() ? unidentifiedTrees.get(normalized) : null;
        // Adoption happens only when the previous id was empty; switching between two known ids
        // starts from a blank own tree.
        unidentifiedTrees.clear();
        ownActorId = normalized;
        ownTree = adopted == null ? new TreeState() : adopted.withOwn(true);
        viewingOwn = true;
        selectedOwnerId = ownActorId;
        tree = ownTree;
        // Ready at once only when the own tree carries an owner id, as an adopted tree does.
        selectionReady = !tree.ownerId().isEmpty();
        if (shown) {
            showOwnTree();
        }
    }

    @Override
    public TreeState tree() {
        return tree;
    }

    @Override
    public boolean selectionReady() {
        return selectionReady;
    }

    @Override
    public TreeState ownTree() {
        return ownTree;
    }

    @Override
    public TreeVisitPage visitLog() {
        return visitLog;
    }

    @Override
    public void open() {
        shown = true;
        viewingOwn = true;
        selectedOwnerId = ownActorId;
        // Publishes the cached own tree so the window can draw at once, but keeps actions blocked
        // until the requested info arrives.
        selectionReady = false;
        tree = ownTree;
        bus.publish(new TreeOpened());
        bus.publish(new TreeUpdated(tree));
        requestOwnTree();
    }

    @Override
    public void close() {
        shown = false;
        viewingOwn = true;
        selectedOwnerId = ownActorId;
        selectionReady = false;
        tree = ownTree;
    }

    @Override
    public void showFriendTree(String ownerId) {
        // Null, empty and own ids are rejected here; the own tree is reached through showOwnTree.
        if (ownerId == null || ownerId.isEmpty() || ownerId.equals(ownActorId)) {
            return;
        }
        // Enter the foreign view before the network answers: an own-tree update
        // arriving meanwhile must not replace the selected tree with our own.
        viewingOwn = false;
        selectedOwnerId = ownerId;
        selectionReady = false;
        // Placeholder with the owner id and an empty name, shown until the server's reply replaces
        // it.
        tree = new TreeState(false, ownerId, "", 1, 0, 0, 0, 0);
        publishSelectedTree();
        gateway.sendTreeInfo(ownerId);
    }

    @Override
    public void showOwnTree() {
        viewingOwn = true;
        selectedOwnerId = ownActorId;
        selectionReady = false;
        tree = ownTree;
        publishSelectedTree();
        requestOwnTree();
    }

    private void requestOwnTree() {
        // With no own id yet there is nobody to ask, and the view keeps the cached own tree.
        if (!ownActorId.isEmpty()) {
            gateway.sendTreeInfo(ownActorId);
        }
    }

    private void publishSelectedTree() {
        if (shown) {
            bus.publish(new TreeUpdated(tree));
        }
    }

    @Override
    public void water() {
        if (!selectionReady) {
            return;
        }
        if (tree.own()) {
            gateway.sendTreeOperate(0);
        } else if (!tree.ownerId().isEmpty() && tree.friendWaterAllowed()) {
            // A friend's tree is watered only when its state allows friend watering.
            gateway.sendTreeFriendWater(tree.ownerId());
        }
    }

    @Override
    public void shake() {
        if (selectionReady && tree.own()) {
            gateway.sendTreeOperate(1);
        }
    }

    @Override
    public void shakeTen() {
        if (selectionReady && tree.own()) {
            gateway.sendTreeOperate(2);
        }
    }

    @Override
    public void waterAll() {
        // Sent without any selection or readiness check, unlike the other operations.
        gateway.sendTreeOperate(3);
    }

    @Override
    public void clearCooldown() {
        if (selectionReady && tree.own()) {
            gateway.sendTreeOperate(4);
        }
    }

    @Override
    public void requestVisitLog() {
        gateway.sendTreeVisitInfo(1);
    }

    @Override
    public void onTreeUpdate(String ownerId, String ownerName, int fruitLevel, int exp, int waterNum, int getNum, int coldTime) {
        var owner = ownerId == null ? "" : ownerId;
        // An update counts as own only once the own id is known and matches.
        var own = !ownActorId.isEmpty() && ownActorId.equals(owner);
        var update = new TreeState(own, owner, ownerName, fruitLevel, exp, waterNum, getNum, coldTime);
        // Updates without an owner are ignored, so the state built above is discarded.
        if (owner.isEmpty()) {
            return;
        }
        // Buffered until setOwnActor; a later update for the same owner replaces the earlier one.
        if (ownActorId.isEmpty()) {
            unidentifiedTrees.put(owner, update);
            return;
        }
        if (own) {
            ownTree = update;
        }
        // Server pushes can arrive after tab/window close. They must update the
        // local model only; only the currently displayed tree may repaint the UI.
        var selected = own ? viewingOwn : !viewingOwn && selectedOwnerId.equals(owner);
        // Example: viewing friend B, an own update refreshes ownTree only, a B update becomes the
        // selected tree, and a C update only publishes water availability.
        if (selected) {
            tree = update;
            selectionReady = true;
        }
        if (!own) {
            // Published for every foreign update, selected or not and even while the window is
            // hidden.
            bus.publish(new TreeWaterAvailabilityChanged(owner, update.friendWaterAllowed()));
        }
        if (selected) {
            publishSelectedTree();
        }
    }

    @Override
    public void onVisitLog(TreeVisitPage page) {
        // A null page is replaced with an empty one, so visitLog never returns null.
        visitLog = page == null ? new TreeVisitPage() : page;
        // Data arriving after close is stored but not shown.
        if (!shown) {
            return;
        }
        bus.publish(new TreeVisitLoaded(visitLog));
    }
}
