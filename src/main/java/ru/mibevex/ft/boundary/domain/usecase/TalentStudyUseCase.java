package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.boundary.platform.TalentStudyPendingStore;
import ru.mibevex.ft.domain.entity.TalentStudyResult;
import ru.mibevex.ft.domain.entity.TalentStudySnapshot;

public interface TalentStudyUseCase {
    void open();

    void close();

    void onSnapshot(TalentStudySnapshot snapshot);

    void onResult(TalentStudyResult result);

    void select(int roleId);

    TalentStudySnapshot snapshot();

    TalentStudySnapshot snapshot(int roleId);

    boolean loading();

    String status();

    /**
     * learn and learnRefusal share mode and targetIndex, and equip and equipRefusal share index and
     * slot, so a refusal can be checked first.
     */
    boolean learn(int mode, int targetIndex);

    /** Клиентская проверка изучения до отправки запроса. */
    String learnRefusal(int mode, int targetIndex);

    boolean equip(int index, int slot);

    String equipRefusal(int index, int slot);

    /**
     * The store comes with a player key, which scopes pending data to one player.
     */
    void configureStore(TalentStudyPendingStore store, String scope);

    void connected();

    void disconnected();

    boolean unresolved();

    boolean pending();

    boolean retry();

    void tick(float deltaSeconds);

    boolean fresh(int roleId);
}
