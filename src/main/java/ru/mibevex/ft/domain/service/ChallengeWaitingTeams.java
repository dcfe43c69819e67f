/*
 * Works out which player and enemy teams are still waiting on the field while a given duel of a
 * challenge result is shown. before collects every team from the logs of all duels and marks the
 * teams knocked out in duels before the active one. It returns the remaining teams minus the two
 * fighting now, together with a boss mage id derived from enemy teams 1 and 3.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;

import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.ChallengeResult;

/** Составы участников, которые стоят на поле в момент просмотра схватки. */
public final class ChallengeWaitingTeams {
    public static final class Team {
        public final int id;
        public final List<BattleFighter> fighters;
        Team(int id, List<BattleFighter> fighters) {
            this.id = id;
            this.fighters = Collections.unmodifiableList(new ArrayList<>(fighters));
        }
        /**
         * For a player team, picks the first fighter with role id 0; for an enemy team, the first
         * whose mage id the predicate accepts. It falls back to the first fighter, or null for an
         * empty team.
         */
        public BattleFighter representative(boolean player, IntPredicate boss) {
            for (BattleFighter fighter : fighters) {
                if (player ? fighter.roleId() == 0 : boss.test(fighter.mageId())) return fighter;
            }
            return fighters.isEmpty() ? null : fighters.get(0);
        }
    }

    public static final class Snapshot {
        public static final Snapshot EMPTY = new Snapshot(Collections.emptyList(), Collections.emptyList(), 0);
        public final List<Team> players;
        public final List<Team> enemies;
        public final int bossEnemyId;
        private Snapshot(List<Team> players, List<Team> enemies, int bossEnemyId) {
            this.players = Collections.unmodifiableList(players);
            this.enemies = Collections.unmodifiableList(enemies);
            this.bossEnemyId = bossEnemyId;
        }
    }

    private ChallengeWaitingTeams() {}

    public static Snapshot before(ChallengeResult result, int activeDuelIndex) {
        // A null result or an index outside the duel list yields the shared empty snapshot.
        if (result == null || activeDuelIndex < 0 || activeDuelIndex >= result.duels.size()) return Snapshot.EMPTY;
        Map<Integer, Team> players = new LinkedHashMap<>();
        Map<Integer, Team> enemies = new LinkedHashMap<>();
        for (ChallengeResult.Duel duel : result.duels) {
            // putIfAbsent keeps each team's roster from the first duel it appears in, so it is
            // shown with its starting line-up.
            players.putIfAbsent(duel.attackId, new Team(duel.attackId, duel.log.attackers()));
            enemies.putIfAbsent(duel.defendId, new Team(duel.defendId, duel.log.defenders()));
        }
        Set<Integer> deadPlayers = new HashSet<>(), deadEnemies = new HashSet<>();
        for (int index = 0; index < activeDuelIndex; index++) {
            ChallengeResult.Duel duel = result.duels.get(index);
            // A player team is out after any earlier duel it lost or ended at zero HP; an enemy
            // team is out only when its HP reached zero.
            if (!duel.log.win() || duel.attackEndHp <= 0) deadPlayers.add(duel.attackId);
            if (duel.defendEndHp <= 0) deadEnemies.add(duel.defendId);
        }
        ChallengeResult.Duel active = result.duels.get(activeDuelIndex);
        return new Snapshot(waiting(players, deadPlayers, active.attackId), waiting(enemies, deadEnemies, active.defendId),
                bossEnemy(enemies.get(1), enemies.get(3)));
    }

    private static int bossEnemy(Team normal, Team boss) {
        // The boss id is the one mage in enemy team 3 that team 1 lacks; no such mage, or more
        // than one, gives 0. For example, team 1 with mages {5,6} and team 3 with {5,6,9} give 9.
        if (normal == null || normal.fighters.isEmpty() || boss == null) return 0;
        Set<Integer> base = new HashSet<>();
        Set<Integer> extra = new HashSet<>();
        for (BattleFighter fighter : normal.fighters) base.add(fighter.mageId());
        for (BattleFighter fighter : boss.fighters) {
            if (!base.contains(fighter.mageId())) extra.add(fighter.mageId());
        }
        return extra.size() == 1 ? extra.iterator().next() : 0;
    }

    private static List<Team> waiting(Map<Integer, Team> all, Set<Integer> dead, int active) {
        List<Team> result = new ArrayList<>();
        for (Team team : all.values()) {
            // Teams keep the map's first-seen order, which is duel order.
            if (team.id != active && !dead.contains(team.id)) result.add(team);
        }
        return result;
    }
}
