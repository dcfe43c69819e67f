/*
 * Routes a player from a missing forge material to the dungeon that drops it, by opening an elite
 * stage, entering a chapter stage, or reporting through the info callback why travel is refused.
 * Pet forge ingredients take their own branch with a challenge-stage hook. Other materials resolve
 * their declared source instance, falling back to the lowest-id matching instance in the same
 * chapter. The result is true only when an elite or chapter stage was opened or entered.
 */
package ru.mibevex.ft.domain.service;

import java.util.function.Consumer;
import java.util.function.IntConsumer;

import ru.mibevex.ft.boundary.domain.usecase.ChapterUseCase;
import ru.mibevex.ft.boundary.domain.usecase.EliteUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Teleport from a missing product material to the owning dungeon. All world side effects are injected. */
public final class ForgeMaterialTravel {

    private ForgeMaterialTravel() {}

    public static boolean go(
            ItemConfig material,
            GameDataRepository tables,
            ChapterUseCase chapters,
            EliteUseCase elite,
            boolean inAlakitasia,
            boolean inBoss,
            Consumer<String> info) {
        // Without the hook, a pet ingredient that has a challenge stage falls back to its source
        // hint.
        return go(material, tables, chapters, elite, inAlakitasia, inBoss, info, null);
    }

    /** Same route, plus a hook that opens the pet challenge stage for pet forge ingredients. */
    public static boolean go(
            ItemConfig material,
            GameDataRepository tables,
            ChapterUseCase chapters,
            EliteUseCase elite,
            boolean inAlakitasia,
            boolean inBoss,
            Consumer<String> info,
            IntConsumer openPetChallenge) {
        if (material == null) return false;
        // Pet ingredients always return false, even when the hook opens a stage; the Alakitasia
        // and boss checks still come first.
        if (PetForgeDrops.ingredient(material.id())) {
            int challenge = PetForgeDrops.challengeStage(material.id());
            if (inAlakitasia) info.accept(ALAKITASIA);
            else if (inBoss) info.accept(BOSS);
            else if (openPetChallenge != null && challenge != 0) openPetChallenge.accept(challenge);
            else info.accept(PetForgeDrops.sourceHint(material.id()));
            return false;
        }
        if (inAlakitasia) {
            info.accept(ALAKITASIA);
            return false;
        }
        if (inBoss) {
            info.accept(BOSS);
            return false;
        }
        // A material with no declared source gives false without any message.
        if (material.sourceInstanceId() <= 0) return false;
        InstanceInfo src = source(material, tables);
        if (src == null || tables.chapter(src.chapter()) == null) {
            info.accept(CLOSED);
            return false;
        }
        // Elite stages open only up to the highest elite instance reached; chapter stages need the
        // chapter's unlock check.
        if (src.clazz() == 1 && src.id() <= elite.maxEliteInstanceId()) {
            elite.openAt(src.id());
            return true;
        }
        if (src.clazz() == 0 && chapters.unlocked(src.id())) {
            chapters.enterAt(src.id());
            return true;
        }
        info.accept(CLOSED);
        return false;
    }

    private static InstanceInfo source(ItemConfig material, GameDataRepository tables) {
        InstanceInfo declared = tables.instance(material.sourceInstanceId());
        if (declared == null) return null;
        // Item type 6 must come from an elite instance (class 1), any other type from a normal one
        // (class 0).
        int clazz = material.type() == 6 ? 1 : 0;
        if (declared.clazz() == clazz && drops(declared, material.id())) return declared;
        InstanceInfo found = null;
        // When the declared instance has the wrong class or lacks the drop, the lowest id in the
        // same chapter with the right class and drop wins; null if none matches.
        for (InstanceInfo candidate : clazz == 1 ? tables.eliteInstances() : tables.instancesOfChapter(declared.chapter())) {
            if (candidate.chapter() != declared.chapter() || candidate.clazz() != clazz || !drops(candidate, material.id())) continue;
            if (found == null || candidate.id() < found.id()) found = candidate;
        }
        return found;
    }

    private static boolean drops(InstanceInfo instance, int itemId) {
        for (int drop : instance.drop()) if (drop == itemId) return true;
        return false;
    }

    public static final String BOSS = "Сначала выйдите из битвы с боссом";
    public static final String ALAKITASIA = "На Алакитасии переход к месту добычи ресурсов из кузни недоступен.";
    public static final String CLOSED = "Экземпляр не открыт";
}
