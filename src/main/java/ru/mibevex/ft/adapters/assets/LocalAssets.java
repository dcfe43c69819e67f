package ru.mibevex.ft.adapters.assets;

import ru.mibevex.ft.boundary.platform.AssetSource;

/**
 * Локальные активы: всё лежит в сборке, подгрузки не бывает, все проверки всегда true.
 */
public final class LocalAssets implements AssetSource {

    @Override
    public boolean ready(String path) {
        // Every path reports ready, even one absent from the build. Callers never wait or retry on
        // this source.
        return true;
    }

    @Override
    public boolean fileReady(String path) {
        return true;
    }

    @Override
    public boolean present(String path) {
        return true;
    }
}
