/*
 * Builds a read-only preview of a mage card. `of` checks the card item and parses its effect
 * string into a role id and a level. It then hands them to `ofRole`, which looks up the role, its
 * profile, job rates, passive specials and born skill in the repository. The results are packed
 * into an immutable holder. A failed check, parse or required lookup returns null rather than
 * throwing, so callers must handle a missing preview.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.BornSkillConfig;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.RoleProfile;
import ru.mibevex.ft.domain.entity.SkillConfig;

public final class MageCardPreview {
    private final RoleConfig role;
    private final PartnerPreview stats;
    private final SkillConfig born;
    private final String jobName;
    private final List<BornSkillConfig> passives;

    private MageCardPreview(RoleConfig role, PartnerPreview stats, SkillConfig born, String jobName, List<BornSkillConfig> passives) {
        this.role = role;
        this.stats = stats;
        this.born = born;
        this.jobName = jobName;
        // ofRole always passes a freshly built list that it keeps no other reference to, so this
        // read-only view cannot change afterwards.
        this.passives = Collections.unmodifiableList(passives);
    }

    public static MageCardPreview of(ItemConfig item, GameDataRepository data) {
        // Only items of type 7 and subtype 0 are accepted, with id 7000 excluded; any other item,
        // or a null argument, yields no preview.
        if (item == null || data == null || item.type() != 7 || item.subType() != 0 || item.id() == 7000) return null;
        // Only the first '#'-separated field is read, and it must be "role:level". For example
        // "12:30#..." gives role 12 at level 30. A first field without exactly one colon returns
        // null.
        String[] effects = item.mageCardProp().split("#", -1);
        String[] target = effects[0].split(":", -1);
        if (target.length != 2) return null;
        int roleId;
        int level;
        try {
            roleId = Integer.parseInt(target[0].trim());
            level = Integer.parseInt(target[1].trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
        return ofRole(roleId, level, data);
    }

    public static MageCardPreview ofRole(int roleId, int level, GameDataRepository data) {
        // Non-positive ids or levels are rejected before any repository lookup.
        if (data == null || roleId <= 0 || level <= 0) return null;
        RoleConfig role = data.role(roleId);
        RoleProfile profile = data.roleProfile(roleId);
        if (role == null || profile == null) return null;
        PartnerPreview stats = PartnerPreview.at(level, profile);
        JobRates job = data.jobRates(role.job());
        List<BornSkillConfig> passives = new ArrayList<BornSkillConfig>();
        // Specials are collected only for role ids above 7. Ids that have no born-skill config are
        // skipped silently.
        if (role.id() > 7) {
            for (int id : role.specials()) {
                BornSkillConfig passive = data.bornSkill(id);
                if (passive != null) passives.add(passive);
            }
        }
        // The born skill is looked up only when the stats report a positive id. Missing job rates
        // give an empty job name rather than null.
        return new MageCardPreview(role, stats,
                stats.bornSkill() > 0 ? data.skill(stats.bornSkill()) : null,
                job == null ? "" : job.name(), passives);
    }

    public RoleConfig role() { return role; }
    public PartnerPreview stats() { return stats; }
    public SkillConfig born() { return born; }
    public String jobName() { return jobName; }
    public List<BornSkillConfig> passives() { return passives; }
}
