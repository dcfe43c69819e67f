package ru.mibevex.ft.boundary.platform;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.function.Consumer;

/**
 * Выбор и загрузка TTF-файла для чата через платформенный источник.
 */
public interface ChatFontSource {

    /**
     * NONE for platforms without font files: choose always reports failure and load throws, so
     * check supported first.
     */
    ChatFontSource NONE = new ChatFontSource() {
        @Override
        public boolean supported() {
            return false;
        }

        @Override
        public void choose(Consumer<String> selected, Consumer<String> failed) {
            failed.accept("Выбор файла шрифта доступен в клиенте для ПК.");
        }

        @Override
        public BitmapFont load(String path, int size) {
            throw new UnsupportedOperationException("Desktop chat fonts are unavailable");
        }
    };

    boolean supported();

    /** Передаёт выбранный путь в {@code selected} или текст ошибки в {@code failed}. */
    void choose(Consumer<String> selected, Consumer<String> failed);

    /**
     * Загружает шрифт из файла с заданным размером.
     */
    BitmapFont load(String path, int size);

    /**
     * Загружает шрифт по растровому размеру: размер шрифта — половина растрового с округлением вверх.
     */
    default BitmapFont loadRaster(String path, int rasterSize) {
        // Adding one before halving rounds up: raster 15 gives size 8, raster 16 also gives 8.
        return load(path, (rasterSize + 1) / 2);
    }
}
