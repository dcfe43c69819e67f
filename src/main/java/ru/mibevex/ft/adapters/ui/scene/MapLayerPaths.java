package ru.mibevex.ft.adapters.ui.scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves layer file references relative to a map directory.
 *
 * <p>Layer metadata points at images by a relative path stored in {@code layers.json}; that path is
 * lexically normalised before it reaches the asset loader.</p>
 */
public final class MapLayerPaths {
    private MapLayerPaths() {
    }

    /**
     * Joins {@code file} onto {@code dir} and cancels every {@code name/..} pair.
     *
     * @param dir  map directory in internal-asset space (no trailing slash), or empty
     * @param file path stored in {@code layers.json}, relative to {@code dir}
     * @return a normalised relative path with no leading slash and no {@code .} segments
     */
    public static String resolve(final String dir, final String file) {
        final List<String> parts = new ArrayList<>();
        // Matching "name/.." parts are removed after joining the paths.
        final String raw = dir.isEmpty() ? file : dir + "/" + file;
        // The <= bound also handles the last segment after the final slash. An empty input yields
        // "".
        for (int start = 0; start <= raw.length(); ) {
            int end = raw.indexOf('/', start);
            if (end < 0) {
                end = raw.length();
            }
            final String part = raw.substring(start, end);
            // A ".." that has nothing to cancel is kept, so resolve("maps", "../../x.png") gives
            // "../x.png".
            if ("..".equals(part) && !parts.isEmpty() && !"..".equals(parts.get(parts.size() - 1))) {
                parts.remove(parts.size() - 1);
            } else if (!part.isEmpty() && !".".equals(part)) {
                parts.add(part);
            }
            start = end + 1;
        }
        final var out = new StringBuilder();
        for (final var part : parts) {
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(part);
        }
        return out.toString();
    }
}
