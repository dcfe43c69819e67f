package ru.mibevex.ft.adapters.ui.avatar;

import java.util.ArrayList;
import java.util.List;

/**
 * Имена файлов атласа аватара и проверка, все ли они загружены
 * <p>
 * атлас состоит из нумерованных листов ({@code sheet.png}, {@code sheet1.png}, …) и
 * разметки {@code frames.json}
 */
public final class AtlasFiles {

    /** Файл разметки; лежит рядом с листами */
    public static final String LAYOUT = "frames.json";

    private AtlasFiles() { }

    /**
     * Имя листа под данным индексом
     * <p>
     * лист 0 — {@code sheet.png} без номера, остальные {@code sheetN.png}
     *
     * @param page номер листа с нуля
     * @return имя файла
     */
    public static String pageFile(int page) {
        // Only page 0 has no number: page 0 is sheet.png, page 2 is sheet2.png
        return page == 0 ? "sheet.png" : "sheet" + page + ".png";
    }

    /**
     * Какие файлы атласа ещё не загружены
     * <p>
     * разметка и лист 0 проверяются всегда; остальные листы — только когда разметка
     * загружена и по ней известно число листов
     *
     * @param dir    каталог атласа
     * @param source источник сведений о файлах
     * @return пути к незагруженным файлам; пусто, когда атлас готов
     */
    public static List<String> missing(final String dir, final Source source) {
        final List<String> missing = new ArrayList<String>();
        final String layout = dir + "/" + LAYOUT;
        // Pages past sheet 0 are listed only once the layout is loaded, since their count comes
        // from it; an earlier call can return a shorter list than a later one
        final boolean layoutLoaded = source.loaded(layout);
        if (!layoutLoaded) {
            missing.add(layout);
        }
        final String first = dir + "/" + pageFile(0);
        if (!source.loaded(first)) {
            missing.add(first);
        }
        if (layoutLoaded) {
            // With pages 3 this checks sheet1.png and sheet2.png; a count of 1 or less adds
            // nothing, as sheet 0 is already checked above
            final int pages = source.pages(layout);
            for (int page = 1; page < pages; page++) {
                final String file = dir + "/" + pageFile(page);
                if (!source.loaded(file)) {
                    missing.add(file);
                }
            }
        }
        return missing;
    }

    /** Источник сведений о файлах атласа */
    public interface Source {
        /**
         * Загружен ли файл
         *
         * @param path путь к файлу
         */
        boolean loaded(String path);

        /**
         * Сколько листов указано в разметке
         *
         * @param layout путь к {@code frames.json}
         */
        int pages(String layout);
    }
}
