package ru.mibevex.ft.boundary.platform;

/** Вкл/выкл фоновой музыки. */
public interface MusicSetting {

    boolean on();

    void on(boolean v);

    /** Громкость по шкале 0..100. */
    default int volume() {
        // The default reports full volume, and the default setter discards the value.
        return 100;
    }

    default void volume(int value) {
    }
}
