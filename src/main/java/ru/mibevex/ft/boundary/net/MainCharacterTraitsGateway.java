package ru.mibevex.ft.boundary.net;

/** Исходящие действия черт главного героя. */
public interface MainCharacterTraitsGateway {
    /** Запрос состояния с сервера. */
    void requestMainCharacterTraits();

    /** Выбор черты. */
    void selectMainCharacterTrait(int traitId);
}
