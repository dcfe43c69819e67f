/*
 * Builds the plain-text skill description for the Hall of Fame and the level it is shown at.
 * level() takes the level of the partner that HallOfFamePlan reports as the mage's owner, and
 * text() turns a skill config plus that level into a multi-line block.
 */
package ru.mibevex.ft.adapters.ui.module.halloffame;

import java.util.List;

import ru.mibevex.ft.domain.entity.FamousMage;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.service.HallOfFamePlan;

public final class HallOfFameSkillText {
    private HallOfFameSkillText() {
    }

    public static int level(FamousMage mage, List<Partner> partners) {
        Partner owner = HallOfFamePlan.owner(mage, partners);
        // Falls back to level 1 without an owner and never goes below 1.
        return owner == null ? 1 : Math.max(1, owner.level());
    }

    public static String text(SkillConfig skill, int level, String requiredJob) {
        if (skill == null) {
            return "";
        }
        int resolved = Math.max(1, level);
        StringBuilder result = new StringBuilder();
        result.append(skill.name()).append("  Lv").append(resolved);
        result.append("\n\nТребуемый класс: ").append(
                skill.canJob() < 0 || requiredJob == null || requiredJob.isEmpty() ? "Нет" : requiredJob);
        result.append("\nТребуемый уровень: ").append(skill.canGrade());
        // Damage grows 5% per level above 1 and is truncated. For example, atk 200 at level 5
        // gives 200 * 1.2 = 240.
        int damage = (int) (skill.atk() * (1.0 + Math.max(0, resolved - 1) * 0.05));
        result.append("\n\nТекущий урон: ").append(damage);
        String description = oneLine(skill.explain());
        if (!description.isEmpty()) {
            result.append("\n\nОписание навыка:\n").append(description);
        }
        return result.toString();
    }

    /**
     * Collapses every run of whitespace into one space and drops leading and trailing whitespace,
     * so "  a\n b  " becomes "a b".
     */
    private static String oneLine(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char value = text.charAt(i);
            if (Character.isWhitespace(value)) {
                // The flag stays false while nothing has been written, which drops leading
                // whitespace. Trailing whitespace sets it, but no character follows to emit the
                // space.
                space = result.length() > 0;
                continue;
            }
            if (space) {
                result.append(' ');
                space = false;
            }
            result.append(value);
        }
        return result.toString();
    }
}
