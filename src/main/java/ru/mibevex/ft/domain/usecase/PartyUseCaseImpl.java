package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.net.PartyGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.StatGain;
import ru.mibevex.ft.domain.event.PartnerExpGained;
import ru.mibevex.ft.domain.event.PartnerLevelledUp;
import ru.mibevex.ft.domain.event.PartyChanged;
import ru.mibevex.ft.domain.event.StatGainsShown;
import ru.mibevex.ft.domain.event.TrainingRolled;

/** {@link PartyUseCase} — the party, the battle rating and the selected partner. Each new
 *  snapshot of the party is compared with the previous one: stat gains, partner level-ups and
 *  exp gains are published to the bus. All requests go through {@link PartyGateway}. */
public final class PartyUseCaseImpl implements PartyUseCase {

    /**
     * Only `sendEquipOn`, `sendEquipOff`, `sendDismissPartner`, `sendPartnerPosition`,
     * `sendTrainAttributes` and `sendConfirmTraining` are used; state arrives back through
     * `onPartners` and `onTrainingResult`.
     */
    private final PartyGateway gateway;
    private final EventBus bus;
    private List<Partner> partners = new ArrayList<>();
    private long battleRating;
    private long petFight;
    /** Role the player picked; if it left the party or nothing is picked we fall back to self, then to the first partner. */
    private int selectedRoleId = -1;
    /**
     * Until `configureMineGuards` is called, no role counts as a mining guard.
     */
    private IntPredicate miningGuards = roleId -> false;

    public PartyUseCaseImpl(PartyGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void onPetFight(long petFight) {
        this.petFight = petFight;
    }

    @Override
    public long petFight() {
        return petFight;
    }

    @Override
    public void onPartners(List<Partner> next, long battleRating) {
        // Gains and progress must be computed before `partners` is replaced, because both read the
        // old snapshot through `partner()`.
        List<StatGain> gains = gains(next, battleRating);
        reportProgress(next);
        this.partners = next;
        this.battleRating = battleRating;
        // A selected role that left the party is cleared, so `selected()` falls back to self or
        // the first partner.
        if (partner(selectedRoleId) == null) selectedRoleId = -1;
        bus.publish(new PartyChanged(next));
        // Published only when at least one stat or the rating rose.
        if (!gains.isEmpty()) bus.publish(new StatGainsShown(gains));
    }

    /** The base stat change between the old and the new snapshot of the party plus the
     *  battle rating change. Without a previous snapshot there is nothing to compare to,
     *  the gains are empty. */
    private List<StatGain> gains(List<Partner> next, long battleRating) {
        List<StatGain> out = new ArrayList<>();
        // An empty previous party counts as no snapshot, so the first load reports no gains.
        if (partners.isEmpty()) return out;
        long fang = 0, gong = 0, su = 0;
        for (Partner now : next) {
            Partner before = partner(now.roleId());
            // Partners that just joined have nothing to compare to. Partners that left are never
            // visited.
            if (before == null) continue;
            // Widened to long before subtracting so int stats cannot overflow. Deltas are summed
            // over the party, so +10 and -4 defence give fang 6.
            fang += (long) now.defence() - before.defence();
            gong += (long) now.attack() - before.attack();
            su += (long) now.speed() - before.speed();
        }
        add(out, "fang", fang);
        add(out, "gong", gong);
        add(out, "su", su);
        // A previous rating of 0 means no rating was loaded yet, so the first value is not a gain.
        if (this.battleRating > 0) add(out, "zhan", battleRating - this.battleRating);
        return out;
    }

    /** Compares the new snapshot with the previous one and publishes {@link PartnerLevelledUp}
     *  when a partner other than self rose in level, and {@link PartnerExpGained} when the level
     *  stayed the same but exp rose. Without a previous snapshot nothing is reported. */
    private void reportProgress(List<Partner> next) {
        if (partners.isEmpty()) return;
        // Walks the new list from the end, so events come out last partner first.
        for (int i = next.size() - 1; i >= 0; i--) {
            Partner now = next.get(i);
            Partner was = partner(now.roleId());
            if (was == null) continue;
            // Self never produces a level-up event. The name is taken from the old snapshot.
            if (!now.self() && now.level() > was.level()) {
                bus.publish(new PartnerLevelledUp(was.name()));
            }
            // On a level change no exp gain is reported, even if exp rose.
            if (now.level() == was.level() && now.exp() > was.exp()) {
                bus.publish(new PartnerExpGained(now.name(), now.exp() - was.exp()));
            }
        }
    }

    private static void add(List<StatGain> out, String stat, long delta) {
        // Zero and negative deltas are dropped, so only increases are shown.
        if (delta <= 0) return;
        out.add(new StatGain(stat, delta));
    }

    @Override
    public List<Partner> partners() {
        // Returns the stored list as is, not a copy.
        return partners;
    }

    @Override
    public Partner partner(int roleId) {
        // First partner with a matching role id, or null if none; -1 finds nothing unless a
        // partner has that id.
        for (int i = 0; i < partners.size(); i++) {
            Partner partner = partners.get(i);
            if (partner.roleId() == roleId) return partner;
        }
        return null;
    }

    @Override
    public Partner selected() {
        // Fallback order: explicit selection, then self, then the first partner; null only for an
        // empty party.
        Partner chosen = partner(selectedRoleId);
        if (chosen != null) return chosen;
        for (int i = 0; i < partners.size(); i++) {
            Partner partner = partners.get(i);
            if (partner.self()) return partner;
        }
        return partners.isEmpty() ? null : partners.get(0);
    }

    @Override
    public void select(int roleId) {
        // Unknown roles are ignored without an event.
        if (partner(roleId) == null) return;
        selectedRoleId = roleId;
        // Republishes the unchanged list so listeners re-read `selected()`.
        bus.publish(new PartyChanged(partners));
    }

    @Override
    public void equip(int position, int itemId, int roleId) {
        gateway.sendEquipOn(position, itemId, roleId);
    }

    @Override
    public void unequip(int slot, int roleId) {
        gateway.sendEquipOff(slot, roleId);
    }

    @Override
    public void configureMineGuards(IntPredicate guarded) {
        miningGuards = guarded;
    }

    @Override
    public boolean miningGuard(int roleId) {
        return miningGuards.test(roleId);
    }

    @Override
    public void dismiss(int roleId) {
        // A mining guard cannot be dismissed; nothing is sent.
        if (miningGuard(roleId)) return;
        gateway.sendDismissPartner(roleId);
    }

    @Override
    public void setPosition(int roleId, int position) {
        // Position -1 is sent even for a mining guard; any other position is blocked for one.
        if (position != -1 && miningGuard(roleId)) return;
        gateway.sendPartnerPosition(roleId, position);
    }

    @Override
    public void train(int roleId, int mode) {
        gateway.sendTrainAttributes(roleId, mode);
    }

    @Override
    public void confirmTraining(int roleId, boolean save) {
        gateway.sendConfirmTraining(roleId, save);
    }

    @Override
    public void onTrainingResult(int roleId, int addInt, int addDex, int addMnd) {
        // Only forwarded to the bus; nothing is stored here.
        bus.publish(new TrainingRolled(roleId, addInt, addDex, addMnd));
    }
}
