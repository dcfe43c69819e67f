/*
 * Builds the multi-line preview text for a talent: name and level, quality with its percentage,
 * required class, one line per property bonus, then a description section. The shorter overloads
 * default level and quality to 1. Each bonus value comes from TalentProgression.bonus using the
 * stored base, level and quality. Property ids 20 and 19 swap in fixed description texts in place
 * of the skill's own explanation.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import ru.mibevex.ft.adapters.ui.module.forge.ItemProperties;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.PropertyEffect;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.TalentProgression;

/**
 * Formats the talent preview text.
 */
public final class TalentText {

    private TalentText() {}

    public static String text(SkillConfig skill, GameDataRepository data) {
        return text(skill, data, 1, 1);
    }

    public static String text(SkillConfig skill, GameDataRepository data, int level) {
        return text(skill, data, level, 1);
    }

    public static String text(SkillConfig skill, GameDataRepository data, int level, int quality) {
        if (skill == null) return "";
        StringBuilder b = new StringBuilder(skill.name()).append("  Lv").append(level);
        // Each quality step adds 5%, so quality 10 prints "10 / 10 (+50%)".
        b.append("\nКачество: ").append(quality).append(" / 10 (+").append(quality * 5).append("%)");
        JobRates cls = data.jobRates(skill.canJob());
        // Shows "Нет" when canJob is negative, the repository has no rates for it, or the class
        // name is empty; jobRates is still queried for a negative id.
        String requiredClass = skill.canJob() < 0 || cls == null || cls.name().isEmpty() ? "Нет" : cls.name();
        b.append("\n\nТребуемый класс: ").append(requiredClass);
        b.append("\nУровень навыка растёт вместе с бойцом");
        int[] talent = skill.talent();
        boolean mightyMage = false, dualStrike = false;
        if (talent.length >= 2) {
            b.append('\n');
            // Pairs of (property id, bonus), listed from last to first.
            for (int i = talent.length / 2 - 1; i >= 0; i--) {
                mightyMage |= talent[i * 2] == 20;
                dualStrike |= talent[i * 2] == 19;
                PropertyEffect property = data.property(talent[i * 2]);
                // Falls back to the forge property name when the repository has no entry or its
                // name is empty.
                String name = property == null || property.name().isEmpty()
                        ? ItemProperties.name(talent[i * 2]) : property.name();
                b.append('\n').append(name).append(": ")
                        .append(TalentProgression.bonus(talent[i * 2 + 1], level, quality));
            }
        }
        // Property 20 replaces skill.explain() entirely. Property 19 then appends the joint-strike
        // text after it, or with 19 alone replaces explain() with that text, so the skill's own
        // description shows only when neither id is present.
        String explanation = mightyMage
                ? "Повышает шанс помощи звёздного духа после хода бойца.\n"
                + "1 единица даёт +0,01 процентного пункта к шансу (100 единиц = +1%).\n"
                + "Дух должен быть выбран в бой. Урон отдельного удара не увеличивается."
                : skill.explain();
        if (dualStrike) {
            explanation = mightyMage
                    ? explanation + "\n\nПовышает шанс совместного удара активного питомца.\n"
                    + "Базовый шанс — 5%. Каждая единица рейтинга даёт +0,01 процентного пункта.\n"
                    + "Учитываются живые бойцы в строю; рейтинг питомца и крыльев добавляется один раз.\n"
                    + "Общий шанс не превышает 100%. Без активного питомца совместного удара нет."
                    : "Повышает шанс совместного удара активного питомца.\n"
                    + "Базовый шанс — 5%. Каждая единица рейтинга даёт +0,01 процентного пункта.\n"
                    + "Учитываются живые бойцы в строю; рейтинг питомца и крыльев добавляется один раз.\n"
                    + "Общий шанс не превышает 100%. Без активного питомца совместного удара нет.";
        }
        // A null or empty explanation omits the whole description heading.
        if (explanation != null && !explanation.isEmpty())
            b.append("\n\nОписание таланта:\n").append(explanation);
        return b.toString();
    }
}
