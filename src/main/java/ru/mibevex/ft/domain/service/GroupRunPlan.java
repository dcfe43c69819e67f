/*
 * Replays a precomputed group run as a series of battle screens. The constructor indexes each
 * distinct attacker and defender id found in the run's cells. nextScreen draws consecutive cells
 * whose two fighters are both waiting, marks them fighting and builds a BattleLog with one
 * scripted round per pair. finishScreen must follow each screen: it marks each pair's loser dead
 * and its winner waiting again. hasNextScreen predicts that outcome for the next cell before
 * finishScreen runs, and all calls share the cell cursor and the playing list.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.domain.entity.BattleAction;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.BattleReward;
import ru.mibevex.ft.domain.entity.BattleRound;
import ru.mibevex.ft.domain.entity.BattleStrike;
import ru.mibevex.ft.domain.entity.BattleTarget;
import ru.mibevex.ft.domain.entity.GroupRun;
import ru.mibevex.ft.domain.entity.GroupRunCell;

/**
 * Splits a group run into screens of up to three pairs and keeps dead
 * fighters out of later screens.
 */
public final class GroupRunPlan {

    public static final String ATTACK_NAME = "Злоумышленники";
    public static final String DEFEND_NAME = "Защитники";
    public static final int SCREEN_PAIRS = 3;
    /**
     * A fighter waits until it is drawn into a screen and fights while that screen lasts. It then
     * waits again if it won its pair or becomes dead if it lost, and a dead fighter is never reset
     * because only waiting fighters can be drawn.
     */
    public static final int STATE_WAIT = 0;
    public static final int STATE_FIGHT = 1;
    public static final int STATE_DEAD = 2;

    /**
     * Slots assigned to attackers by their row on the first screen, with rows past the last entry
     * reusing that entry.
     */
    private static final int[] POSITIONS = {1, 3, 5, 6, 8};

    public interface Skills {
        boolean singleTarget(int id);
    }

    public static final class Fighter {
        private final int id;
        private final BattleFighter face;
        /**
         * Attackers always get true; a defender gets true unless the fightFlag of the first cell
         * it appears in is 1.
         */
        private final boolean role;
        private int state = STATE_WAIT;
        /**
         * Taken from the face, or 0 without one; the first screen overwrites it for attackers.
         */
        private int position;

        Fighter(int id, BattleFighter face, boolean role) {
            this.id = id;
            this.face = face;
            this.role = role;
            this.position = face != null ? face.position() : 0;
        }

        public int id() { return id; }
        public BattleFighter face() { return face; }
        public boolean role() { return role; }
        public int state() { return state; }
    }

    private final GroupRun run;
    private final int instanceExp;
    private final Skills skills;
    /**
     * Keyed by fighter id in order of first appearance; a fighter listed in many cells is built
     * once, from its first cell.
     */
    private final Map<Integer, Fighter> ours = new LinkedHashMap<>();
    private final Map<Integer, Fighter> theirs = new LinkedHashMap<>();
    /**
     * Cells of the current screen, cleared by finishScreen and at the start of nextScreen.
     */
    private final List<GroupRunCell> playing = new ArrayList<>();
    /**
     * Index of the first cell not yet drawn; it only moves forward.
     */
    private int index;

    public GroupRunPlan(GroupRun run, int instanceExp, Skills skills) {
        this.run = run;
        this.instanceExp = instanceExp;
        this.skills = skills;
        for (int i = 0; i < run.cells().size(); i++) {
            GroupRunCell cell = run.cells().get(i);
            if (!ours.containsKey(cell.atkId()))
                ours.put(cell.atkId(), new Fighter(cell.atkId(),
                        cell.attackRole(), true));
            if (!theirs.containsKey(cell.defId()))
                theirs.put(cell.defId(), new Fighter(cell.defId(),
                        cell.defendRole(), cell.fightFlag() != 1));
        }
    }

    public List<Fighter> ourFighters() {
        return Collections.unmodifiableList(new ArrayList<Fighter>(ours.values()));
    }

    public List<Fighter> theirFighters() {
        return Collections.unmodifiableList(new ArrayList<Fighter>(theirs.values()));
    }

    public GroupRun run() {
        return run;
    }

    /** Build one screen from up to three following pairs whose fighters both wait. */
    public BattleLog nextScreen() {
        // Squad slots are placed only on the run's first screen.
        boolean first = index == 0;
        playing.clear();
        int end = Math.min(index + SCREEN_PAIRS, run.cells().size());
        int at = index;
        while (at < end) {
            GroupRunCell cell = run.cells().get(at);
            Fighter mine = ours.get(cell.atkId());
            Fighter other = theirs.get(cell.defId());
            // Drawing stops at the first pair with a busy, dead or unknown fighter, so no fighter
            // appears twice on one screen. Example: with cells A1-D1 then A1-D2, the second cell
            // breaks because A1 is already fighting, so the screen holds one pair and index stays
            // at 1.
            if (mine == null || other == null || mine.state != STATE_WAIT
                    || other.state != STATE_WAIT)
                break;
            mine.state = STATE_FIGHT;
            other.state = STATE_FIGHT;
            playing.add(cell);
            at++;
        }
        index = at;
        // Null when no pair could be drawn, either because the cells are used up or because the
        // next pair's fighters are not both waiting.
        return playing.isEmpty() ? null : screen(first);
    }

    /** Apply the pairwise death/advance rule once the current screen is over. */
    public void finishScreen() {
        for (int i = 0; i < playing.size(); i++) {
            GroupRunCell cell = playing.get(i);
            Fighter mine = ours.get(cell.atkId());
            Fighter other = theirs.get(cell.defId());
            if (mine == null || other == null) continue;
            // A won cell means the attacker survives and the defender is never drawn again; a lost
            // cell is the reverse.
            if (cell.win()) {
                mine.state = STATE_WAIT;
                other.state = STATE_DEAD;
            } else {
                mine.state = STATE_DEAD;
                other.state = STATE_WAIT;
            }
        }
        playing.clear();
    }

    /** Whether both fighters of the next pair will be waiting after the current screen. */
    public boolean hasNextScreen() {
        if (index >= run.cells().size()) return false;
        GroupRunCell next = run.cells().get(index);
        return waitsAfterScreen(ours.get(next.atkId()), true)
                && waitsAfterScreen(theirs.get(next.defId()), false);
    }

    private boolean waitsAfterScreen(Fighter fighter, boolean attack) {
        // Dead fighters and ids missing from the maps end the run.
        if (fighter == null || fighter.state == STATE_DEAD) return false;
        for (GroupRunCell cell : playing) {
            // A fighter on the current screen waits afterwards only if it wins its pair: an
            // attacker when the cell is won, a defender when it is lost.
            if (fighter.id == (attack ? cell.atkId() : cell.defId()))
                return attack == cell.win();
        }
        // Fighters not on the current screen keep their present state.
        return fighter.state == STATE_WAIT;
    }

    /** Pairs drawn in the current screen. */
    public List<GroupRunCell> playing() {
        return Collections.unmodifiableList(new ArrayList<GroupRunCell>(playing));
    }

    /**
     * Each drawn pair becomes one attacker, one defender and one round at the same list index.
     * Both fighters get that index as their role id, which blow uses to aim strikes.
     */
    private BattleLog screen(boolean placeSquads) {
        List<BattleFighter> attackers = new ArrayList<BattleFighter>(playing.size());
        List<BattleFighter> defenders = new ArrayList<BattleFighter>(playing.size());
        List<BattleRound> rounds = new ArrayList<BattleRound>(playing.size());
        for (int i = 0; i < playing.size(); i++) {
            GroupRunCell cell = playing.get(i);
            Fighter mine = ours.get(cell.atkId());
            Fighter other = theirs.get(cell.defId());
            if (placeSquads)
                mine.position = POSITIONS[Math.min(i, POSITIONS.length - 1)];
            BattleFighter attacker = shown(mine.face, i, mine.position,
                    cell.attackStartHp(), cell.attackMaxHp(), true, true);
            // Both fighters of a pair are shown at the attacker's position.
            BattleFighter defender = shown(other.face, i, mine.position,
                    cell.defendStartHp(), cell.defendMaxHp(), other.role, false);
            attackers.add(attacker);
            defenders.add(defender);
            rounds.add(round(cell, attacker, defender));
        }
        List<BattleReward> rewards = new ArrayList<BattleReward>(1);
        // A single reward carries the instance experience, while gold, silver, energy and fame
        // come from the run.
        rewards.add(new BattleReward(0, instanceExp, false));
        return new BattleLog(run.win(), run.instanceId(), 0, run.gold(),
                run.silver(), run.energy(), run.fame(), ATTACK_NAME,
                DEFEND_NAME, rewards, Collections.emptyList(),
                attackers, defenders, rounds);
    }

    private static BattleFighter shown(BattleFighter face, int roleId,
            int position, long hp, long maxHp, boolean role, boolean attackTeam) {
        // Without a face, the fighter is shown with an empty name and zero mage id, rank and sing.
        if (face == null) {
            return new BattleFighter(roleId, "", position, 0, 0, -1, hp,
                    maxHp, 0, role, attackTeam);
        }
        return new BattleFighter(roleId, face.name(), position, face.mageId(),
                face.fameRank(), -1, hp, maxHp, face.sing(), role, attackTeam,
                face.skills(), face.bornSkills());
    }

    private BattleRound round(GroupRunCell cell, BattleFighter attacker,
            BattleFighter defender) {
        List<BattleAction> actions = new ArrayList<BattleAction>(2);
        // Each pair gets two scripted actions. The loser strikes first and leaves the winner at
        // its end HP, then the winner strikes the loser down to 0. Team 0 is the attack side and
        // team 1 the defend side.
        if (cell.win()) {
            actions.add(blow(defender, attacker, defender.hp(), cell.attackEndHp(), 1, 0));
            actions.add(blow(attacker, defender, cell.attackEndHp(), 0L, 0, 1));
        } else {
            actions.add(blow(attacker, defender, attacker.hp(), cell.defendEndHp(), 0, 1));
            actions.add(blow(defender, attacker, cell.defendEndHp(), 0L, 1, 0));
        }
        return new BattleRound(Collections.emptyList(), actions);
    }

    private BattleAction blow(BattleFighter actor, BattleFighter target,
            long ownHp, long targetHp, int actorTeam, int targetTeam) {
        List<BattleTarget> targets = new ArrayList<BattleTarget>(1);
        // The actor's own HP rides in the target record next to the target's resulting HP.
        targets.add(new BattleTarget(targetTeam, target.roleId(), targetHp, 0,
                false, false, false, false, ownHp));
        List<BattleStrike> strikes = new ArrayList<BattleStrike>(1);
        strikes.add(new BattleStrike(0, 0, skillOf(actor), 0, 0, targets, 0));
        return new BattleAction(actorTeam, 0, actor.roleId(), 0, 0,
                Collections.emptyList(), strikes,
                Collections.emptyList());
    }

    private int skillOf(BattleFighter actor) {
        if (actor.skills().isEmpty()) return 0;
        int skillId = actor.skills().get(0);
        // Only a real single-target first skill is shown; -1 means no skill.
        return skillId != -1 && skills != null && skills.singleTarget(skillId) ? skillId : 0;
    }
}
