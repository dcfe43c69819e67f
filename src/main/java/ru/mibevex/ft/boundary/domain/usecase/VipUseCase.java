package ru.mibevex.ft.boundary.domain.usecase;

/** Клиентская часть VIP-уровней. */
public interface VipUseCase {
    void open();

    void close();

    boolean shown();

    int[] awards();

    void onAwardList(int[] available);

    /** Заявка на получение награды уровня level. */
    void claim(int level);
}
