package ru.mibevex.ft.adapters.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Disposable;

/**
 * Собственный курсор в виде удочки, нарисованный в коде без файла.
 * Курсор создаётся один раз и освобождается в {@link #dispose()}.
 */
public final class FishingCursor implements Disposable {

    /** Сторона картинки курсора. */
    private static final int SIZE = 32;
    /** X кончика (горячей точки) в картинке. */
    private static final int TIP_X = 5;
    /** Y кончика (горячей точки) в картинке. */
    private static final int TIP_Y = 2;

    private Cursor rod;
    private boolean active;

    /**
     * Ставит курсор-удочку либо возвращает системную стрелку. Ничего не делает,
     * если состояние не меняется.
     *
     * @param value true — удочка, false — обычный
     */
    public void show(boolean value) {
        // Setting the same state again would repeat the platform cursor call, so it is skipped.
        if (active == value) return;
        if (value) {
            if (rod == null) {
                final Pixmap pixmap = image();
                // The cursor is built on the first show and reused afterwards. image() leaves the
                // pixmap to its caller, so it is released here.
                rod = Gdx.graphics.newCursor(pixmap, TIP_X, TIP_Y);
                pixmap.dispose();
            }
            Gdx.graphics.setCursor(rod);
        } else {
            Gdx.graphics.setSystemCursor(Cursor.SystemCursor.Arrow);
        }
        active = value;
    }

    /**
     * @return true, когда стоит курсор-удочка
     */
    public boolean active() {
        return active;
    }

    /** Рисует картинку курсора; освобождать её должен вызывающий. */
    public static Pixmap image() {
        final Pixmap pixmap = new Pixmap(SIZE, SIZE, Pixmap.Format.RGBA8888);
        // Filling with zero alpha makes everything outside the drawing see-through.
        pixmap.setColor(0f, 0f, 0f, 0f);
        pixmap.fill();

        // Тёмная обводка удилища и лески
        pixmap.setColor(0x17363fff);
        // Nine copies shifted by up to one pixel give a band about three pixels wide. It is drawn
        // first so the rod lines land on top of it.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                pixmap.drawLine(TIP_X + dx, TIP_Y + dy, TIP_X + 21 + dx, TIP_Y + 26 + dy);
            }
        }
        // This outline follows the path of the white line drawn over it below, shifted by about a
        // pixel.
        pixmap.drawLine(TIP_X, TIP_Y + 1, TIP_X - 2, TIP_Y + 15);
        pixmap.drawLine(TIP_X - 2, TIP_Y + 15, TIP_X + 2, TIP_Y + 20);
        pixmap.drawLine(TIP_X + 2, TIP_Y + 20, TIP_X + 7, TIP_Y + 20);
        pixmap.drawLine(TIP_X + 7, TIP_Y + 20, TIP_X + 8, TIP_Y + 16);
        // Само удилище
        pixmap.setColor(0xffe4a0ff);
        // The rod starts at the hot spot, so the click point is its tip.
        pixmap.drawLine(TIP_X, TIP_Y, TIP_X + 20, TIP_Y + 25);
        pixmap.setColor(0xc94242ff);
        pixmap.drawLine(TIP_X + 1, TIP_Y + 1, TIP_X + 21, TIP_Y + 26);
        // Леска
        pixmap.setColor(0xf3ffffff);
        pixmap.drawLine(TIP_X, TIP_Y + 1, TIP_X - 1, TIP_Y + 15);
        pixmap.drawLine(TIP_X - 1, TIP_Y + 15, TIP_X + 3, TIP_Y + 19);
        pixmap.drawLine(TIP_X + 3, TIP_Y + 19, TIP_X + 6, TIP_Y + 19);
        pixmap.drawLine(TIP_X + 6, TIP_Y + 19, TIP_X + 7, TIP_Y + 16);

        // Рукоять
        pixmap.setColor(0x704425ff);
        // This covers columns 22..26 and rows 23..29, which stays inside the 32-pixel image.
        pixmap.fillRectangle(TIP_X + 17, TIP_Y + 21, 5, 7);
        pixmap.setColor(0xe6b75cff);
        pixmap.drawLine(TIP_X + 18, TIP_Y + 22, TIP_X + 21, TIP_Y + 26);
        // Катушка
        pixmap.setColor(0x17363fff);
        pixmap.fillCircle(TIP_X + 15, TIP_Y + 22, 3);
        pixmap.setColor(0x8eeceaff);
        pixmap.fillCircle(TIP_X + 15, TIP_Y + 22, 1);
        return pixmap;
    }

    @Override
    public void dispose() {
        // The arrow is set back first, so the rod cursor is no longer in use when it is released.
        show(false);
        if (rod != null) {
            rod.dispose();
            rod = null;
        }
    }
}
