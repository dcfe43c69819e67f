/*
 * Builds a modal dialog over a dimmed backdrop that trades tickets of one type for each target
 * type that InnTicketExchange.targets lists. open() rebuilds the window with one ExchangeRow per
 * target and reuses the panel's balance and message labels. While the panel is visible, act()
 * calls refresh on every frame, so labels and button states follow inn.exchangePending() and the
 * latest stats. The rows read and write the panel's fromType, stats, localMessage and showResult
 * fields, and they send exchanges through InnUseCase.exchangeTickets.
 */
package ru.mibevex.ft.adapters.ui.module.inn;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.boundary.domain.usecase.InnUseCase;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.InnTicketExchange;

/** Панель обмена билетов в трактире. */
final class InnTicketExchangePanel extends Group {

    /**
     * Width of every body cell; a row's total label uses CONTENT_WIDTH - 28 to fit inside the row
     * table's 14-pixel left and right padding.
     */
    private static final float CONTENT_WIDTH = 660f;
    private static final Color GOLD = Color.valueOf("ffdf92");
    private static final Color CREAM = Color.valueOf("fff0d1");

    private final UiSkin ui;
    private final InnUseCase inn;
    private final Label balance;
    private final Label message;
    /**
     * Holds one row per target type of the current window; cleared and rebuilt on every open.
     */
    private final List<ExchangeRow> rows = new ArrayList<>();
    /**
     * Ticket type being spent, set by open and read by refresh and by every row.
     */
    private int fromType;
    /**
     * May be null; refresh then shows a balance of zero.
     */
    private PlayerStats stats;
    /**
     * Refusal text returned by the last exchange click; it takes priority over the use case's
     * message and is cleared by open, showStats and the maximum button.
     */
    private String localMessage = "";
    /**
     * When true and there is no local refusal, the message area shows inn.exchangeMessage(); an
     * accepted exchange sets it to true.
     */
    private boolean showResult;
    /**
     * Replaced on each open; the previous window is removed from this group first.
     */
    private ExchangeWindow window;

    /**
     * Builds only the full-size dim image and the two shared labels; the window is created later
     * by open, and the panel starts hidden.
     */
    InnTicketExchangePanel(UiSkin ui, InnUseCase inn, float width, float height) {
        this.ui = ui;
        this.inn = inn;
        setName("inn-ticket-exchange");
        setSize(width, height);
        setTouchable(Touchable.enabled);
        Image dim = new Image(ui.skin().getDrawable("dialogDim"));
        dim.setSize(width, height);
        addActor(dim);
        balance = label("", 16, CREAM);
        balance.setAlignment(Align.center);
        message = label("", 16, GOLD);
        message.setWrap(true);
        message.setAlignment(Align.center);
        setVisible(false);
    }

    /**
     * Does nothing when fromType has no targets, so a panel that is already open stays as it was;
     * otherwise hide() runs first so no old text field keeps keyboard focus.
     */
    void open(int fromType, PlayerStats stats) {
        int[] targets = InnTicketExchange.targets(fromType);
        if (targets.length == 0) {
            return;
        }
        hide();
        this.fromType = fromType;
        this.stats = stats;
        localMessage = "";
        // Starting from the pending flag keeps the message of an exchange that is still running
        // visible after the panel is reopened.
        showResult = inn.exchangePending();
        if (window != null) {
            window.remove();
        }
        rows.clear();
        window = new ExchangeWindow(targets.length);
        window.setName("ticket-exchange-window");
        // The same balance and message labels are added to each new window, so their text carries
        // over until refresh overwrites it.
        window.bodyTable().add(balance).width(CONTENT_WIDTH).height(28f).row();
        for (int toType : targets) {
            ExchangeRow row = new ExchangeRow(toType);
            rows.add(row);
            // Each row cell is 160 high plus 12 of top padding, which the window height in
            // ExchangeWindow allows for.
            window.bodyTable().add(row.table).width(CONTENT_WIDTH).height(160f).padTop(12f).row();
        }
        window.bodyTable().add(message).width(CONTENT_WIDTH).height(48f).padTop(6f).row();
        Label hint = label("Количество — число обменов по указанному курсу.", 16, CREAM);
        window.bodyTable().add(hint).height(24f).row();
        window.center(getWidth(), getHeight());
        addActor(window);
        setVisible(true);
        // Moves the panel above its siblings so the dim image covers them.
        toFront();
        // Fills the labels at once instead of waiting for the next act.
        refresh();
    }

    /**
     * Clears the local refusal because it was computed from the old stats; a hidden panel only
     * stores the stats.
     */
    void showStats(PlayerStats stats) {
        this.stats = stats;
        localMessage = "";
        if (isVisible()) {
            refresh();
        }
    }

    /**
     * Clears keyboard focus only when one of this panel's own fields holds it, so later typing
     * does not go to a hidden field; the window stays attached.
     */
    void hide() {
        if (getStage() != null && getStage().getKeyboardFocus() != null
                && getStage().getKeyboardFocus().isDescendantOf(this)) {
            getStage().setKeyboardFocus(null);
        }
        setVisible(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isVisible()) {
            refresh();
        }
    }

    private void refresh() {
        // Read once and passed to every row so all rows agree on the disabled state within a
        // frame.
        boolean pending = inn.exchangePending();
        balance.setText("В наличии: " + InnTicketExchange.amount(fromType, stats == null ? 0L
                : stats.ticket(fromType)));
        message.setText(!localMessage.isEmpty() ? localMessage : showResult ? inn.exchangeMessage()
                : "");
        for (ExchangeRow row : rows) {
            row.refresh(pending);
        }
    }

    /**
     * Window whose close callback is the panel's hide; one row gives a height of 392, and more
     * rows give 564, which is 172 more, exactly one extra 160-high row with 12 of padding.
     */
    private final class ExchangeWindow extends TabWindow {
        ExchangeWindow(int rowCount) {
            super(InnTicketExchangePanel.this.ui, "Обмен билетов", 660f, 0f, InnTicketExchangePanel.this::hide);
            setBackground(ui.ninePatch("inn_exchange", "frame", 52, 52, 52, 52));
            pad(64f, 30f, 30f, 30f);
            setSize(744f, rowCount == 1 ? 392f : 564f);
            CaptionLabel heading = new CaptionLabel("Обмен билетов", textStyle(24), true);
            heading.setFontScale(0.5f);
            heading.setColor(GOLD);
            TextButton closeButton = new TextButton("X", tavernButtonStyle());
            closeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    close();
                }
            });
            Table title = getTitleTable();
            // The default title is rebuilt as a 44-wide empty cell, the heading and the close
            // button; 44 equals the button's 36 plus its 8 of right padding, so the heading stays
            // centred.
            title.clearChildren();
            title.add().width(44f);
            title.add(heading).expandX().center().padTop(26f);
            title.add(closeButton).size(36f, 28f).padRight(8f);
            body.center();
        }

        /**
         * Exposes the inherited body table so the panel can fill it.
         */
        Table bodyTable() {
            return body;
        }
    }

    /**
     * One exchange target: the rate line, a count field, maximum and submit buttons, and a total
     * line that shows either the amounts or a refusal.
     */
    private final class ExchangeRow {
        final Table table = new Table();
        final TextField count = new TextField("1", tavernFieldStyle());
        final TextButton exchange = new TextButton("Обменять", tavernButtonStyle());
        final TextButton maximum = new TextButton("Макс.", tavernButtonStyle());
        final Label total = label("", 16, CREAM);
        final int toType;

        ExchangeRow(int toType) {
            this.toType = toType;
            // Cost and reward for a single exchange; color() receives true when the count is 1, so
            // the type name can be chosen for one item or for several.
            int cost = InnTicketExchange.cost(fromType, toType);
            int reward = InnTicketExchange.reward(fromType, toType);
            table.setBackground(bronze("a18158"));
            table.pad(10f, 14f, 8f, 14f);
            Table rate = new Table();
            rate.add(new Image(ui.image("inn_icons", "point" + fromType))).size(30f).padRight(6f);
            rate.add(label(cost + " " + InnTicketExchange.color(fromType, cost == 1), 18, GOLD));
            rate.add(label("  =  ", 18, CREAM)).pad(0f, 14f, 0f, 14f);
            rate.add(new Image(ui.image("inn_icons", "point" + toType))).size(30f).padRight(6f);
            rate.add(label(reward + " " + InnTicketExchange.color(toType, reward == 1), 18, GOLD));
            table.add(rate).colspan(4).center().height(34f).padBottom(8f).row();
            count.setName("exchange-count-" + toType);
            // The filter accepts only the characters '0' to '9', so the field never holds signs or
            // separators; converting the text to a number is left to parseCount.
            count.setMaxLength(10);
            count.setTextFieldFilter((field, c) -> c >= '0' && c <= '9');
            count.setAlignment(Align.center);
            table.add(label("Количество:", 16, CREAM)).left().padRight(10f);
            table.add(count).width(136f).height(38f).padRight(8f);
            maximum.setName("exchange-max-" + toType);
            table.add(maximum).width(80f).height(38f).padRight(18f);
            exchange.setName("exchange-submit-" + toType);
            table.add(exchange).width(140f).height(38f).row();
            total.setWrap(true);
            total.setAlignment(Align.center);
            table.add(total).colspan(4).width(CONTENT_WIDTH - 28f).height(48f).row();
            maximum.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Ignored while an exchange is pending.
                    if (inn.exchangePending()) {
                        return;
                    }
                    // Passing false refreshes only this row, since pending was just checked; the
                    // other rows catch up on the next act.
                    count.setText(String.valueOf(InnTicketExchange.maximum(fromType, toType, stats)));
                    localMessage = "";
                    refresh(false);
                }
            });
            exchange.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The use case returns a non-empty refusal or an empty string; only the empty
                    // case turns on showResult.
                    int value = InnTicketExchange.parseCount(count.getText());
                    localMessage = inn.exchangeTickets(fromType, toType, value, stats);
                    if (localMessage.isEmpty()) {
                        showResult = true;
                    }
                    // Qualified because the row's own refresh(boolean) would otherwise be called.
                    InnTicketExchangePanel.this.refresh();
                }
            });
        }

        /**
         * The submit button is disabled while pending or when refusal gives a reason; the maximum
         * button is disabled while pending or when the maximum is 0.
         */
        void refresh(boolean pending) {
            int value = InnTicketExchange.parseCount(count.getText());
            String refusal = InnTicketExchange.refusal(fromType, toType, value, stats);
            exchange.setDisabled(pending || !refusal.isEmpty());
            maximum.setDisabled(pending || InnTicketExchange.maximum(fromType, toType, stats) == 0);
            count.setDisabled(pending);
            if (refusal.isEmpty()) {
                total.setColor(CREAM);
                // Multiplying in long keeps large counts correct: a value of 2,000,000,000 with
                // cost 3 gives 6,000,000,000, which overflows int but fits in long.
                total.setText("Списать: " + InnTicketExchange.amount(fromType, (long) value
                        * InnTicketExchange.cost(fromType, toType)) + ". Получить: "
                        + InnTicketExchange.amount(toType, (long) value
                        * InnTicketExchange.reward(fromType, toType)) + ".");
            } else {
                total.setColor(GOLD);
                total.setText(refusal);
            }
        }
    }

    /**
     * Loads each font size once, scales it to 0.5, turns off integer positioning, sets linear
     * texture filtering and caches it in the skin as "forge" plus the size; later calls reuse it.
     * The style is white so each label's own color tints it.
     */
    private Label.LabelStyle textStyle(int size) {
        String name = "forge" + size;
        if (!ui.skin().has(name, BitmapFont.class)) {
            BitmapFont font = UiFonts.open("font/" + name + ".fnt");
            font.getData().setScale(0.5f);
            font.setUseIntegerPositions(false);
            for (TextureRegion region : font.getRegions()) {
                region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            ui.skin().add(name, font, BitmapFont.class);
        }
        return new Label.LabelStyle(ui.skin().get(name, BitmapFont.class), Color.WHITE);
    }

    private Label label(String text, int size, Color color) {
        Label label = new CaptionLabel(text, textStyle(size), false);
        label.setFontScale(0.5f);
        label.setColor(color);
        return label;
    }

    /**
     * Returns a tinted copy of the "filter-bar" drawable with zero minimum size, so it does not
     * impose a minimum size on the cells, buttons or fields it backs.
     */
    private Drawable bronze(String tint) {
        BaseDrawable drawable = (BaseDrawable) ui.skin().newDrawable("filter-bar", Color.valueOf(tint));
        drawable.setMinWidth(0f);
        drawable.setMinHeight(0f);
        return drawable;
    }

    /**
     * Copies the skin's default button style and replaces its font and its four state backgrounds
     * and font colors, so the shared default is not changed.
     */
    private TextButton.TextButtonStyle tavernButtonStyle() {
        TextButton.TextButtonStyle style =
                new TextButton.TextButtonStyle(ui.skin().get(TextButton.TextButtonStyle.class));
        style.font = textStyle(18).font;
        style.up = bronze("e5bd83");
        style.over = bronze("ffe2a8");
        style.down = bronze("b38c5b");
        style.disabled = bronze("80715c");
        style.fontColor = Color.valueOf("ffdf92");
        style.overFontColor = Color.valueOf("fff1c4");
        style.downFontColor = Color.valueOf("ffdf92");
        style.disabledFontColor = Color.valueOf("9a8c72");
        return style;
    }

    /**
     * Copies the skin's default text field style in the same way, overriding its font, backgrounds
     * and font colors.
     */
    private TextField.TextFieldStyle tavernFieldStyle() {
        TextField.TextFieldStyle style =
                new TextField.TextFieldStyle(ui.skin().get(TextField.TextFieldStyle.class));
        style.font = textStyle(18).font;
        style.background = bronze("9a7954");
        style.focusedBackground = bronze("d2aa72");
        style.disabledBackground = bronze("6d6252");
        style.fontColor = Color.valueOf("fff1ce");
        style.disabledFontColor = Color.valueOf("9a8c72");
        return style;
    }
}
