/*
 * Maps decoded Grinder battle messages into domain records and forwards each to the use case held
 * in the one field. The list-bearing messages (fighters, tops and score) get new lists presized to
 * the wire count and filled in wire order. The two top lists share the rows() helper. The other
 * messages pass raw fields straight through. onScore reads the clock to turn a remaining duration
 * into an absolute end time.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.GrinderAttackMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderAttackResultMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderBoostMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderComboBean;
import ru.mibevex.ft.adapters.net.codec.GrinderCrownsMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderFightBean;
import ru.mibevex.ft.adapters.net.codec.GrinderFighterBean;
import ru.mibevex.ft.adapters.net.codec.GrinderPlayersMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderRankMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderResultMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderScoreMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderTopBean;
import ru.mibevex.ft.adapters.net.codec.GrinderTopMessage;
import ru.mibevex.ft.adapters.net.codec.GrinderWaitMessage;
import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.domain.entity.GrinderBoard;
import ru.mibevex.ft.domain.entity.GrinderComboRow;
import ru.mibevex.ft.domain.entity.GrinderFight;
import ru.mibevex.ft.domain.entity.GrinderFighter;
import ru.mibevex.ft.domain.entity.GrinderOutcome;
import ru.mibevex.ft.domain.entity.GrinderTeam;
import ru.mibevex.ft.domain.entity.GrinderTopRow;
import ru.mibevex.ft.domain.entity.GrinderTops;

/**
 * Диспетчер Grinder: бины кодека распаковываются здесь в доменные записи и передаются
 * в {@link GrinderUseCase}.
 */
public final class GrinderHandler {

    /**
     * The only state; each handler method makes one call on it.
     */
    private final GrinderUseCase grinder;

    public GrinderHandler(GrinderUseCase grinder) {
        this.grinder = grinder;
    }

    public void onFighters(GrinderPlayersMessage m) {
        List<GrinderFighter> out = new ArrayList<GrinderFighter>(m.fighters.size());
        for (GrinderFighterBean g : m.fighters) {
            // The team id goes through GrinderTeam.of, and all other fighter fields are copied
            // unchanged.
            out.add(new GrinderFighter(g.actorId, g.name, GrinderTeam.of(g.teamId), g.score,
                    g.killing, g.kills, g.dead, g.protime, g.maxHp, g.hp, g.honour, g.maxKilling));
        }
        grinder.onFighters(out);
    }

    public void onAttack(GrinderAttackMessage m) {
        // Damage values go through unchanged, in attacker-then-defender order.
        grinder.onAttack(m.attackerId, m.defenderId, m.attackerDamage, m.defenderDamage);
    }

    public void onAttackResult(GrinderAttackResultMessage m) {
        // A result of 0 becomes true, and any other value becomes false, for each side separately.
        grinder.onAttackResult(m.attackerId, m.defenderId,
                m.attackerResult == 0, m.defenderResult == 0);
    }

    public void onBoost(GrinderBoostMessage m) {
        grinder.onBoost(m.inspireTimes, m.recoverTimes);
    }

    /**
     * The blue and red lists use the same row mapping, and the combo list is built separately from
     * its own bean type.
     */
    public void onTops(GrinderTopMessage m) {
        List<GrinderTopRow> blue = rows(m.blue);
        List<GrinderTopRow> red = rows(m.red);
        List<GrinderComboRow> combo = new ArrayList<GrinderComboRow>(m.combo.size());
        for (GrinderComboBean c : m.combo) {
            combo.add(new GrinderComboRow(c.actorId, c.name, c.killing));
        }
        grinder.onTops(new GrinderTops(blue, red, combo));
    }

    public void onScore(GrinderScoreMessage m) {
        List<GrinderFight> fights = new ArrayList<GrinderFight>(m.fights.size());
        for (GrinderFightBean f : m.fights) {
            // winner == 0 maps to true; every non-zero winner code gives false.
            fights.add(new GrinderFight(f.id, f.attackerName, f.defenderName, f.winner == 0));
        }
        // {@code endTime} приходит как длительность (мс до конца); переводим в абсолютный дедлайн.
        long endTimeMs = System.currentTimeMillis() + m.endTime;
        // With endTime = 90000 and now = 1000, the board gets 91000. There is no guard here,
        // unlike GmgHandlers.deadline, so 0 gives the current time. GrinderBoard takes red before
        // blue.
        grinder.onScore(new GrinderBoard(m.redScore, m.blueScore, m.totalScore, endTimeMs, fights));
    }

    public void onOutcome(GrinderResultMessage m) {
        // GrinderOutcome takes blue before red, the reverse of GrinderBoard, so keep these
        // argument orders as they are.
        grinder.onOutcome(new GrinderOutcome(m.blueScore, m.redScore, m.maxScore));
    }

    public void onWaiting(GrinderWaitMessage m) {
        // This and the next two handlers pass one field each, without mapping.
        grinder.onWaiting(m.person);
    }

    public void onRank(GrinderRankMessage m) {
        grinder.onRank(m.rank);
    }

    public void onCrowns(GrinderCrownsMessage m) {
        grinder.onCrowns(m.snapshot);
    }

    /**
     * Shared by both team top lists; the list is presized and keeps wire order.
     */
    private static List<GrinderTopRow> rows(List<GrinderTopBean> in) {
        List<GrinderTopRow> out = new ArrayList<GrinderTopRow>(in.size());
        for (GrinderTopBean t : in) {
            out.add(new GrinderTopRow(t.actorId, t.name, t.score, t.kills, t.dead,
                    t.killing, t.shiqi, t.level));
        }
        return out;
    }
}
