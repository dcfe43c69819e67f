package ru.mibevex.ft.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.util.function.Consumer;

import ru.mibevex.ft.boundary.platform.ChatFontSource;

/**
 * Chat fonts from TTF files on the PC: the file is picked in an AWT dialog on the AWT thread, and
 * the answer comes back on the GL thread, where FreeType draws the font at the asked size.
 */
final class DesktopChatFontSource implements ChatFontSource {
    /** The generated glyphs: libGDX's Latin set plus Russian and the brackets of the chat lines' channel prefix. */
    private static final String CHARACTERS = FreeTypeFontGenerator.DEFAULT_CHARS
            + "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя№«»—…【】";

    @Override
    public boolean supported() {
        return true;
    }

    @Override
    public void choose(Consumer<String> selected, Consumer<String> failed) {
        EventQueue.invokeLater(() -> {
            try {
                FileDialog dialog = new FileDialog((Frame) null, "Шрифт чата (TTF)", FileDialog.LOAD);
                dialog.setFilenameFilter((dir, name) -> name.toLowerCase().endsWith(".ttf"));
                dialog.setVisible(true);
                // A cancelled dialog gives no file; the blank path tells the caller so.
                String path = dialog.getFile() == null ? "" : dialog.getDirectory() + dialog.getFile();
                dialog.dispose();
                Gdx.app.postRunnable(() -> selected.accept(path));
            } catch (RuntimeException error) {
                Gdx.app.postRunnable(() -> failed.accept("Не удалось открыть выбор файла: " + error.getMessage()));
            }
        });
    }

    @Override
    public BitmapFont load(String path, int size) {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.absolute(path));
        try {
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // A size is half the raster of the font it replaces (loadRaster), whose scale the
            // caller copies; drawn at twice the size, the glyphs take that font's raster.
            parameter.size = size * 2;
            // Drawn at half scale, the nearest filter drops thin strokes: the texels are blended.
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;
            parameter.characters = CHARACTERS;
            return generator.generateFont(parameter);
        } finally {
            generator.dispose();
        }
    }
}
