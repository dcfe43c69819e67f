/*
 * Converts a decoded continent-enemy-info message into a ContinentEnemyInfo and passes it to the
 * location-combat use case. Scalar fields are copied as they stand, and the passive and active
 * skill lists each go through the private skills helper first.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ContinentEnemyInfoMessage;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.domain.entity.ContinentEnemyInfo;

/** Translates the continent-enemy-info wire message into the domain {@link ContinentEnemyInfo}. */
public final class ContinentEnemyInfoHandler {
    private final LocationCombatUseCase combat;

    public ContinentEnemyInfoHandler(LocationCombatUseCase combat) {
        this.combat = combat;
    }

    public void handle(ContinentEnemyInfoMessage m) {
        combat.onInformation(new ContinentEnemyInfo(
                m.mapId, m.target, m.avatarId,
                m.name, m.count, m.hp, m.hpMax, m.attack, m.defense,
                m.maturityPermille, skills(m.passiveSkills), skills(m.activeSkills),
                m.silver, m.exp, m.potentialLootIds));
    }

    /**
     * Builds an array the same length as the list and fills it index by index, so skill order is
     * kept; an empty list gives an empty array.
     */
    private static ContinentEnemyInfo.Skill[] skills(List<ContinentEnemyInfoMessage.Skill> raw) {
        ContinentEnemyInfo.Skill[] out = new ContinentEnemyInfo.Skill[raw.size()];
        for (int i = 0; i < out.length; i++) {
            ContinentEnemyInfoMessage.Skill s = raw.get(i);
            out[i] = new ContinentEnemyInfo.Skill(s.id, s.name, s.description);
        }
        return out;
    }
}
