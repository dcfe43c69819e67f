package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;

/** Маленькая пагинация списка ([<] 1/3 [>]). Страницы режут уже загруженный список;
 *  кнопка, которой некуда листать, отключается. */
public final class LootPager extends Group {

    private final TextButton previous;
    private final TextButton next;
    private final Label number;
    private final Runnable changed;
    private final int pageSize;

    private int context = -1;          // для какого списка выбрана page (сменился — страница 0)
    private int page;
    private int pages = 1;

    /**
     * pageSize must be above zero, because update() divides by it. changed runs only when the
     * player turns the page with a button, never from update().
     */
    public LootPager(UiSkin uiSkin, int pageSize, float width, String label, Runnable changed) {
        this.pageSize = pageSize;
        this.changed = changed;
        setSize(width, 22f);
        setName(label);
        previous = new TextButton("<", uiSkin.skin());
        previous.setName(label + "-previous");
        previous.setBounds(0, 0, 23, 22);
        addActor(previous);
        next = new TextButton(">", uiSkin.skin());
        next.setName(label + "-next");
        next.setBounds(width - 23, 0, 23, 22);
        addActor(next);
        number = new Label("", uiSkin.skin());
        number.setName(label + "-number");
        number.setAlignment(Align.center);
        number.setFontScale(0.85f);
        number.setBounds(25, 0, 36, 22);
        addActor(number);
        previous.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                turn(-1);
            }
        });
        next.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                turn(1);
            }
        });
    }

    /** Обновить под актуальный список: context — идентификатор списка,
     *  при смене перематывается на первую страницу; total — сколько записей в списке. */
    public void update(int context, int total) {
        // The first update() always resets to page 0, since context starts at -1. Passing the same
        // context again keeps the current page.
        if (this.context != context) {
            this.context = context;
            page = 0;
        }
        // This rounds up, and an empty list still gets one page. For example, total 25 with
        // pageSize 10 gives 3 pages, and total 0 gives 1.
        pages = Math.max(1, (total + pageSize - 1) / pageSize);
        page = Math.min(page, pages - 1); // страниц могло стать меньше
        refresh();
    }

    /** Индекс первой записи текущей страницы в загруженном списке. */
    public int offset() {
        return page * pageSize;
    }

    /** Цвет номера страницы ("1/12"). */
    public void numberColor(Color color) {
        number.setColor(color);
    }

    private void turn(int delta) {
        // The target page is clamped to 0..pages-1, so a button can never move past the first or
        // last page.
        int target = Math.max(0, Math.min(pages - 1, page + delta));
        if (target == page) {
            return; // упёрлись в край — перерисовка не нужна
        }
        page = target;
        refresh();
        changed.run();
    }

    private void refresh() {
        // This hides the whole pager, and its buttons with it, whenever there is only one page.
        setVisible(pages > 1); // при одной странице пагинация не нужна
        previous.setDisabled(page == 0);
        next.setDisabled(page == pages - 1);
        number.setText((page + 1) + "/" + pages);
    }
}
