package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.boundary.platform.TalentStudyPendingStore;
import ru.mibevex.ft.domain.entity.TalentStudyResult;
import ru.mibevex.ft.domain.entity.TalentStudySnapshot;

public interface TalentStudyUseCase {
    void open();

    void close();

    void onSnapshot(TalentStudySnapshot snapshot);

    void onResult(TalentStudyResult result);

    void select(int talentId);

    TalentStudySnapshot snapshot();

    TalentStudySnapshot snapshot(int talentId);

    boolean loading();

    String status();

    /**
     * learn and learnRefusal share talentId and level, and equip and equipRefusal share series, so
     * a refusal can be checked first.
     */
    boolean learn(int talentId, int level);

    /** Клиентская проверка изучения до отправки запроса. */
    String learnRefusal(int talentId, int level);

    boolean equip(int talentId, int series);

    String equipRefusal(int talentId, int series);

    /**
     * The store comes with a player key, which scopes pending data to one player.
     */
    void configureStore(TalentStudyPendingStore store, String playerKey);

    void connected();

    void disconnected();

    boolean unresolved();

    boolean pending();

    boolean retry();

    void tick(float deltaSeconds);

    boolean fresh(int talentId);
}
