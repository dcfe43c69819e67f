/*
 * Keeps per-fighter talent snapshots and runs one learn or equip operation at a time against the
 * gateway. Opening or selecting a fighter sends requestTalents, and onSnapshot stores the replies.
 * learn and equip first pass the refusal checks, then build a TalentStudyPending, save it to the
 * store and call mutateTalents. onResult matches the reply to that request, clears the store,
 * raises the fighter's minimum revision and queries again. Connection events come from the bus,
 * tick counts down reply timeouts, and every visible change is published as TalentStudyChanged.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TalentStudyUseCase;
import ru.mibevex.ft.boundary.net.TalentStudyGateway;
import ru.mibevex.ft.boundary.platform.TalentStudyPendingStore;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.TalentStudyPending;
import ru.mibevex.ft.domain.entity.TalentStudyResult;
import ru.mibevex.ft.domain.entity.TalentStudySnapshot;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.PartyChanged;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.event.TalentStudyChanged;

/**
 * Talent study state for the party's fighters. At most one learn or equip
 * operation is in flight at a time; it is persisted in the pending store so it
 * can be retried after a lost connection.
 */
public final class TalentStudyUseCaseImpl implements TalentStudyUseCase {

    private final TalentStudyGateway gateway;
    private final PartyUseCase party;
    private final EventBus bus;
    /**
     * Last accepted snapshot per role id; a newer one replaces it only when its revision is equal
     * or higher.
     */
    private final Map<Integer, TalentStudySnapshot> snapshots = new HashMap<>();
    /**
     * Revision reported by the last confirmed operation for the same fighter; snapshots below it
     * are stored but never fresh, and refusal blocks on them.
     */
    private final Map<Integer, Long> minimumRevision = new HashMap<>();
    /**
     * Level each fighter had when last selected; a change between selections invalidates its fresh
     * flag.
     */
    private final Map<Integer, Integer> observedLevels = new HashMap<>();
    /**
     * Outstanding requestTalents calls per role, each with a countdown that starts at 8 and is
     * reduced by tick.
     */
    private final Map<Integer, Float> queries = new HashMap<>();
    /**
     * Roles whose stored snapshot may be acted on; disconnect, results, level changes and refresh
     * queries remove entries.
     */
    private final Set<Integer> fresh = new HashSet<>();
    private final Map<Integer, FighterIdentity> fighters = new HashMap<>();
    /**
     * Pre-incremented when assigning, so after a reset the first fighter seen gets generation 1.
     */
    private long nextGeneration;
    /**
     * Generation of the fighter the request was built for; -1 when there is no request or its
     * fighter has not been seen.
     */
    private long requestGeneration = -1L;
    private TalentStudyPendingStore store;
    private String scope;
    /**
     * The single unconfirmed operation; non-null means unresolved even while pending is false,
     * which is the state retry acts on.
     */
    private TalentStudyPending request;
    /**
     * Latest player stats; null until PlayerStatsUpdated arrives and again after a disconnect,
     * which makes learnRefusal refuse.
     */
    private PlayerStats wallet;
    private boolean active;
    private boolean connected;
    /**
     * True only between send and a matching result, timeout, gateway failure or disconnect.
     */
    private boolean pending;
    private float wait;
    /**
     * A non-empty storageFailure overrides status in status() and blocks every operation.
     */
    private String status = "", storageFailure = "";

    /**
     * reconcileRoster runs before subscribing so fighters already have generations when the first
     * events arrive.
     */
    public TalentStudyUseCaseImpl(TalentStudyGateway gateway, PartyUseCase party, EventBus bus) {
        this.gateway = gateway; this.party = party; this.bus = bus;
        reconcileRoster();
        bus.subscribe(PlayerStatsUpdated.class, event -> { wallet = event.stats(); changed(); });
        bus.subscribe(PartyChanged.class, event -> {
            reconcileRoster();
            if (active) selectedChanged(); else changed();
        });
        bus.subscribe(GameServerConnecting.class, event -> disconnected());
        bus.subscribe(ConnectionFailed.class, event -> disconnected());
        bus.subscribe(MapEntered.class, event -> connected());
    }

    @Override
    public void configureStore(TalentStudyPendingStore value, String newScope) {
        // Reconfiguring with the same store and scope is a no-op, so an in-flight request and
        // cached snapshots survive repeated calls.
        if (store == value && Objects.equals(scope, newScope)) return;
        store = value;
        scope = newScope;
        // All cached state belongs to the previous scope; connected is also cleared, so a
        // MapEntered must arrive before anything is sent.
        request = null;
        pending = false;
        connected = false;
        wallet = null;
        storageFailure = "";
        status = "";
        snapshots.clear();
        fresh.clear();
        minimumRevision.clear();
        observedLevels.clear();
        queries.clear();
        fighters.clear();
        nextGeneration = 0L;
        requestGeneration = -1L;
        // fighters was just cleared, so every current partner gets a new generation here.
        reconcileRoster();
        if (store != null && scope != null && !scope.isEmpty()) {
            try {
                // load may return null, which leaves nothing to recover.
                request = store.load(scope);
            } catch (RuntimeException cause) {
                // Only configureStore clears storageFailure, so reads stay blocked until the store
                // is configured again.
                storageFailure = "Не удалось прочитать сохранённую операцию талантов. Дождитесь восстановления данных.";
            }
        }
        // If the request's fighter is not in the party, generation returns -1 and reconcileRoster
        // assigns it when the fighter appears.
        if (request != null) { status = recoveryText(); requestGeneration = generation(request.roleId); }
        changed();
    }

    /**
     * Drops cached state for fighters that left the party or whose slot now
     * holds a different mage, and gives each newly seen fighter its own
     * generation number.
     */
    private void reconcileRoster() {
        Map<Integer, Integer> present = new HashMap<>();
        for (Partner fighter : party.partners()) present.put(fighter.roleId(), fighter.mageId());
        for (Integer role : new ArrayList<>(fighters.keySet())) {
            Integer mage = present.get(role);
            // Unboxes the Integer for the comparison; a role kept with a different mage falls
            // through and is dropped like a departed one.
            if (mage != null && fighters.get(role).mageId == mage) continue;
            snapshots.remove(role);
            minimumRevision.remove(role);
            fresh.remove(role);
            observedLevels.remove(role);
            queries.remove(role);
            fighters.remove(role);
        }
        // Example: after a reset with partners in roles 3 and 7, they get generations 1 and 2 in
        // party order.
        for (Partner fighter : party.partners())
            if (!fighters.containsKey(fighter.roleId()))
                fighters.put(fighter.roleId(), new FighterIdentity(fighter.mageId(), ++nextGeneration));
        // A request reloaded before its fighter was seen takes the generation it first shows up with.
        if (request != null && requestGeneration < 0) requestGeneration = generation(request.roleId);
    }

    /**
     * Unknown roles yield -1, which never matches a stored request generation in onResult.
     */
    private long generation(int roleId) { FighterIdentity fighter = fighters.get(roleId); return fighter == null ? -1L : fighter.generation; }

    @Override
    public void open() {
        active = true;
        Partner selected = party.selected();
        if (selected != null) {
            observedLevels.put(selected.roleId(), selected.level());
            // refresh=true drops the fresh flag, so opening the window always waits for a new
            // snapshot.
            query(selected.roleId(), true);
        }
        changed();
    }

    @Override
    public void select(int roleId) {
        // Role ids not in the party are ignored without publishing.
        if (party.partner(roleId) == null) return;
        if (party.selected() == null || party.selected().roleId() != roleId) party.select(roleId);
        if (active) selectedChanged();
        changed();
    }

    private void selectedChanged() {
        Partner selected = party.selected();
        if (selected == null) { changed(); return; }
        // was is null on first sight; a change, for example 30 to 31, forces a new query because
        // snapshot entry levels no longer match.
        Integer was = observedLevels.put(selected.roleId(), selected.level());
        if (was != null && was != selected.level()) fresh.remove(selected.roleId());
        if (!fresh(selected.roleId())) query(selected.roleId(), false);
        changed();
    }

    /**
     * Only stops reacting to selection and party changes; outstanding queries still time out in
     * tick.
     */
    @Override public void close() { active = false; }

    @Override public TalentStudySnapshot snapshot() { Partner selected = party.selected(); return selected == null ? null : snapshot(selected.roleId()); }
    @Override public TalentStudySnapshot snapshot(int roleId) { return snapshots.get(roleId); }
    @Override public boolean pending() { return pending; }
    @Override public boolean unresolved() { return request != null; }
    @Override public boolean loading() { Partner selected = party.selected(); return selected != null && queries.containsKey(selected.roleId()); }
    /**
     * Fresh needs the flag, no outstanding query, a stored snapshot and every entry at the
     * fighter's current level; an entry at 39 for a level 40 fighter fails.
     */
    @Override public boolean fresh(int roleId) {
        TalentStudySnapshot snapshot = snapshots.get(roleId);
        Partner fighter = party.partner(roleId);
        if (!fresh.contains(roleId) || queries.containsKey(roleId) || snapshot == null || fighter == null) return false;
        for (TalentStudySnapshot.Entry entry : snapshot.entries) if (entry.level != fighter.level()) return false;
        return true;
    }

    @Override public String status() { return storageFailure.isEmpty() ? status : storageFailure; }

    /**
     * Shared checks in order; the first failing one wins, and an empty string means the operation
     * may proceed.
     */
    private String refusal() {
        if (!storageFailure.isEmpty()) return storageFailure;
        if (!connected) return "Дождитесь подключения к игре.";
        if (store == null || scope == null || scope.isEmpty()) return "Дождитесь загрузки персонажа.";
        if (request != null) return pending ? "Операция уже выполняется. Дождитесь ответа." : recoveryText();
        Partner selected = party.selected(); TalentStudySnapshot snapshot = snapshot();
        if (selected == null || snapshot == null || !fresh(selected.roleId()) || loading()) return "Дождитесь состояния талантов.";
        // Blocks acting on a snapshot older than what the last confirmed operation reported.
        if (snapshot.revision < minimumRevision.getOrDefault(snapshot.roleId, 0L)) return "Дождитесь обновления талантов.";
        if (selected.level() < snapshot.minCharacterLevel) return "Требуется " + snapshot.minCharacterLevel + " уровень бойца.";
        return "";
    }

    /**
     * When the shared checks pass, a selected fighter and snapshot exist, so snapshot() here is
     * non-null.
     */
    @Override public String learnRefusal(int mode, int targetIndex) {
        String refusal = refusal(); if (!refusal.isEmpty()) return refusal;
        TalentStudySnapshot snapshot = snapshot(); TalentStudySnapshot.Mode entry = snapshot.mode(mode);
        if (entry == null) return "Некорректный режим повышения.";
        TalentStudySnapshot.Entry target = snapshot.entry(targetIndex);
        if (targetIndex < 0 || target == null) return "Выберите талант для улучшения.";
        if (target.quality >= target.maxQuality) return "Выбранный талант уже имеет максимальное качество.";
        if (!entry.enabled) return "Этот режим изучения сейчас недоступен.";
        if (entry.remaining == 0) return "Дневной лимит изучения исчерпан.";
        int capacity = 0;
        // Mode 2 sums headroom over all entries and needs at least 10; other modes count only the
        // target and need 1. Qualities 7/10 and 9/10 give 4, so mode 2 is refused.
        for (TalentStudySnapshot.Entry talent : snapshot.entries) if (mode == 2 || targetIndex == talent.index) capacity += talent.maxQuality - talent.quality;
        if (capacity < (mode == 2 ? 10 : 1)) return "Достигнуто максимальное качество талантов.";
        // Wallet checks come last, so talent problems are reported before currency.
        if (wallet == null) return "Дождитесь состояния кошелька.";
        if (wallet.vip() < entry.vip) return "Требуется VIP " + entry.vip + ".";
        if (wallet.silver() < entry.costSilver) return "Недостаточно серебра.";
        if (wallet.gold() < entry.costGold) return "Недостаточно золота.";
        return "";
    }
    @Override public String equipRefusal(int index, int slot) {
        String refusal = refusal(); if (!refusal.isEmpty()) return refusal;
        TalentStudySnapshot snapshot = snapshot();
        // Valid slots are 0 to openSlots-1; index -1 skips the learned-talent check.
        if (slot < 0 || slot >= snapshot.openSlots) return "Это место таланта закрыто.";
        if (index != -1 && snapshot.entry(index) == null) return "Талант ещё не изучен.";
        return "";
    }

    @Override public boolean learn(int mode, int targetIndex) {
        // A refusal becomes the visible status and is published; no request is created.
        String refusal = learnRefusal(mode, targetIndex); if (!refusal.isEmpty()) { status = refusal; changed(); return false; }
        TalentStudySnapshot snapshot = snapshot();
        // A random request id and the snapshot revision go with the request; slot is -1 for
        // learning.
        request = new TalentStudyPending(5611, UUID.randomUUID().toString(), snapshot.roleId, mode, targetIndex, -1, snapshot.revision);
        requestGeneration = generation(snapshot.roleId); return send();
    }

    @Override public boolean equip(int index, int slot) {
        String refusal = equipRefusal(index, slot); if (!refusal.isEmpty()) { status = refusal; changed(); return false; }
        TalentStudySnapshot snapshot = snapshot();
        // Mode is -1 for equipping.
        request = new TalentStudyPending(5612, UUID.randomUUID().toString(), snapshot.roleId, -1, index, slot, snapshot.revision);
        requestGeneration = generation(snapshot.roleId); return send();
    }

    /**
     * Resends the same request object, so the request id is unchanged.
     */
    @Override public boolean retry() { if (request == null || pending || !connected || store == null || scope == null || !storageFailure.isEmpty()) return false; return send(); }

    private boolean send() {
        // The request is saved before the gateway call so it can be reloaded by configureStore; a
        // save failure returns false without contacting the gateway.
        try { store.save(scope, request); } catch (RuntimeException ex) { status = "Не удалось сохранить операцию талантов. Повторите прежний запрос."; changed(); return false; }
        pending = true; wait = 8f; status = "Дождитесь результата операции."; changed();
        // A gateway failure clears pending but keeps the request, and still returns true.
        try { gateway.mutateTalents(request); } catch (RuntimeException ex) { pending = false; status = recoveryText(); changed(); }
        return true;
    }

    /**
     * refresh drops freshness even when offline or when a query is already outstanding, so no
     * duplicate call is sent.
     */
    private void query(int roleId, boolean refresh) {
        if (refresh) fresh.remove(roleId);
        if (!connected || queries.containsKey(roleId)) return;
        queries.put(roleId, 8f);
        // The error status is set here without publishing; callers publish afterwards.
        try { gateway.requestTalents(roleId); } catch (RuntimeException ex) { queries.remove(roleId); status = "Не удалось получить состояние талантов."; }
    }

    @Override
    public void onSnapshot(TalentStudySnapshot snapshot) {
        // Replies for roles outside the party are discarded before the outstanding query is
        // cleared.
        if (snapshot == null || party.partner(snapshot.roleId) == null) return;
        queries.remove(snapshot.roleId);
        if (snapshot.status != 0) {
            // A failed snapshot is not stored; its message reaches the status only for the
            // selected fighter.
            if (selectedRole(snapshot.roleId)) status = snapshot.message.isEmpty() ? statusText(snapshot.status) : snapshot.message;
            changed(); return;
        }
        Partner fighter = party.partner(snapshot.roleId);
        for (TalentStudySnapshot.Entry entry : snapshot.entries)
            if (entry.level != fighter.level()) { fresh.remove(snapshot.roleId); if (active) query(snapshot.roleId, false); changed(); return; }
        TalentStudySnapshot previous = snapshots.get(snapshot.roleId);
        // An older revision is discarded; an equal one replaces the stored snapshot.
        if (previous == null || snapshot.revision >= previous.revision) {
            snapshots.put(snapshot.roleId, snapshot);
            // A revision older than the last confirmed operation is kept but not treated as fresh.
            if (snapshot.revision >= minimumRevision.getOrDefault(snapshot.roleId, 0L)) fresh.add(snapshot.roleId);
        }
        changed();
    }

    @Override
    public void onResult(TalentStudyResult result) {
        // Every identifying field must match, so late or foreign replies leave the request
        // untouched.
        if (result == null || request == null || result.version != request.version || result.command != request.command
                || result.roleId != request.roleId || !request.requestId.equals(result.requestId)) return;
        pending = false;
        // Status 14 and values outside 0 to 15 leave the request stored for retry.
        if (result.status == 14 || result.status < 0 || result.status > 15) { status = recoveryText(); changed(); return; }
        // Success, domain refusal and duplicate are all terminal. Persist that
        // outcome before discarding the single recovery reference.
        try { store.save(scope, null); } catch (RuntimeException ex) { status = recoveryText(); changed(); return; }
        // Computed before requestGeneration is reset below.
        boolean sameFighter = requestGeneration >= 0 && requestGeneration == generation(result.roleId);
        request = null;
        requestGeneration = -1L;
        // A departed original must not attach its post-operation revision to a
        // different mage which now occupies the same party slot.
        if (sameFighter) minimumRevision.put(result.roleId, Math.max(minimumRevision.getOrDefault(result.roleId, 0L), result.revision));
        // Learn results clear fresh for every fighter; equip results only for the target.
        if (result.command == 5611) fresh.clear();
        else fresh.remove(result.roleId);
        // On success the server message wins; otherwise an equip result, or a learn result with or
        // without changes, picks the text.
        if (result.status == 0) status = !result.message.isEmpty() ? result.message : result.command == 5612 ? "Талант установлен." : result.changes.isEmpty() ? "Качество таланта не повысилось." : "Качество таланта повышено.";
        else status = result.message.isEmpty() ? statusText(result.status) : result.message;
        if (party.partner(result.roleId) != null) query(result.roleId, false);
        // Also refresh the selected fighter when the operation targeted another one.
        if (active && party.selected() != null && party.selected().roleId() != result.roleId) query(party.selected().roleId(), false);
        changed();
    }

    private boolean selectedRole(int roleId) {
        return party.selected() != null && party.selected().roleId() == roleId;
    }

    /**
     * Retry happens only on a transition from disconnected to connected with an unsent request.
     */
    @Override public void connected() { boolean restored = !connected; connected = true; if (restored && request != null && !pending) retry(); if (active) selectedChanged(); changed(); }
    /**
     * The request is kept so the next connected can resend it; queries are dropped since their
     * replies can no longer be trusted.
     */
    @Override public void disconnected() { connected = false; pending = false; queries.clear(); fresh.clear(); wallet = null; if (request != null) status = recoveryText(); changed(); }

    @Override
    public void tick(float delta) {
        // Zero, negative and infinite deltas are ignored.
        if (delta <= 0f || Float.isInfinite(delta)) return;
        if (pending) {
            wait -= delta;
            // Timing out clears pending but keeps the request for retry.
            if (wait <= 0f) { pending = false; status = recoveryText(); changed(); }
        }
        // Keys are copied so entries can be removed while iterating.
        for (Integer role : new ArrayList<>(queries.keySet())) {
            float remaining = queries.get(role) - delta;
            if (remaining > 0f) queries.put(role, remaining);
            else { queries.remove(role); if (selectedRole(role)) { status = "Состояние талантов не получено. Откройте окно ещё раз."; changed(); } }
        }
    }
    /**
     * The busy flag combines an in-flight operation with a pending snapshot query for the selected
     * fighter.
     */
    private void changed() { bus.publish(new TalentStudyChanged(snapshot(), pending || loading(), unresolved(), status())); }

    private static String recoveryText() {
        return "Результат операции не подтверждён. Повторите прежний запрос: номер операции сохранён, повторной оплаты не будет.";
    }

    /**
     * 14 and any unlisted code fall back to the recovery text.
     */
    private static String statusText(int status) {
        switch (status) {
            case 1: return "Изучение талантов сейчас недоступно.";
            case 2: return "Некорректный запрос талантов.";
            case 3: return "Боец отсутствует в отряде.";
            case 4: return "Состояние талантов изменилось. Дождитесь обновления.";
            case 5: return "Недостаточный уровень бойца.";
            case 6: return "Это место таланта закрыто.";
            case 7: return "Недопустимый талант.";
            case 8: return "Достигнуто максимальное качество талантов.";
            case 9: return "Дневной лимит изучения исчерпан.";
            case 10: return "Недостаточно серебра.";
            case 11: return "Недостаточно золота.";
            case 12: return "Недостаточный уровень VIP.";
            case 13: return "Во время боя операция недоступна.";
            case 15: return "Номер операции уже использован с другими данными.";
            default: return recoveryText();
        }
    }

    /** The mage holding a party slot and the generation it was assigned. */
    private static final class FighterIdentity {
        /**
         * The generation is fixed at creation; a different mage in the same role gets a new
         * identity.
         */
        final int mageId; final long generation;
        FighterIdentity(int mageId, long generation) { this.mageId = mageId; this.generation = generation; }
    }
}
