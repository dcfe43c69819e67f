/*
 * Builds one fixed-size row of the key exchange list and fills it from a key config. The
 * constructor creates the backing image, icon, four text labels and two buttons once, converting
 * top-down layout coordinates through flip. show then sets the config's icon, rank color, texts,
 * button visibility and tooltips, or hides the whole row for null. The config last passed to show
 * is kept and read back through row(), so the owning window can tell which key a button press
 * refers to. The buy and exchange callbacks come from the caller and are attached to the buttons
 * at construction.
 */
package ru.mibevex.ft.adapters.ui.module.starkey;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.PropertyEffect;
import ru.mibevex.ft.domain.entity.StarKeyConfig;

/**
 * Одна строка списка обмена: рамка, иконка, имя, бонус и до двух кнопок — «Купить» (золото) и «Обменять»
 * (фрагменты). Данные ключа подставляются в {@link #show}. Кнопка скрыта, когда способ недоступен.
 */
final class ExchangeRow extends Group {

    /**
     * Icon box side. ICON_X and ICON_Y give the box's top-left corner in top-down row coordinates.
     */
    private static final float ICON = 40f;

    private static final float ICON_Y = 15f;

    private static final float ICON_X = 19f;

    /**
     * Name colors indexed by key type. Index 0 is the fallback for type 0 and for any type outside
     * 1..3 (see show).
     */
    private static final Color[] RANK = new Color[]{
            new Color(0xffffffff),
            new Color(0xe0975aff),
            new Color(0xdce3ecff),
            new Color(0xf5c842ff),
    };

    private static final Color BONUS = new Color(0xbfe38cff);

    /**
     * Rank words indexed the same way as RANK. The empty first entry makes category() fall back to
     * the plain word for key.
     */
    private static final String[] RANK_NAMES = new String[]{"", "бронзовый", "серебряный", "золотой"};

    private final UiSkin ui;

    private final GameDataRepository gameData;

    private final Image icon;

    private final TextTooltip iconTip;

    private final Label name;

    private final Label category;

    private final Label bonus;

    private final Label grow;

    private final PackButton buy;

    private final PackButton change;

    private final TextTooltip buyTip;

    private final TextTooltip changeTip;

    /**
     * Config shown last, or null when the row is empty. The window reads it when a button is
     * pressed.
     */
    private StarKeyConfig row;

    /**
     * Children are added in order, so the backing is drawn beneath the icon, labels and buttons.
     * The row sprite supplies the text box and button geometry from the pack layout.
     */
    ExchangeRow(UiSkin ui, String pack, UiLayout.Sprite row,
                GameDataRepository gameData, Runnable onBuy, Runnable onChange) {
        this.ui = ui;
        this.gameData = gameData;
        setSize(WIDTH, HEIGHT);

        Image backing = new Image(ui.image(pack, "changeRow"));
        // The backing ignores input, so it does not catch hover or clicks meant for the icon
        // tooltip and the buttons.
        backing.setTouchable(Touchable.disabled);
        backing.setBounds(0, 0, WIDTH, HEIGHT);
        addActor(backing);

        icon = new Image();
        icon.setScaling(Scaling.fit);
        
        // With ICON_Y 15 and ICON 40, the icon's bottom-up y is 71 - 15 - 40 = 16.
        icon.setBounds(ICON_X, flip(ICON_Y, ICON), ICON, ICON);
        addActor(icon);
        // The tooltip starts empty; show fills it with the full key description.
        iconTip = HudTooltip.text(ui, "");
        icon.addListener(iconTip);

        UiLayout.Label text = row.label("descTxt");
        // lineTop is the text box's bottom in scene2d coordinates, so text.height() + lineTop is
        // its top edge.
        float lineTop = flip(text.y(), text.height());
        name = line(ui, text.x(), 0, text.width());
        UiFontScopes.mark(name, UiFontScope.ITEM_NAMES);
        float line = name.getStyle().font.getLineHeight();
        // The first line sits one font line below the box top. category shares that y and is moved
        // right of the name in show, while bonus and grow share the line below it.
        name.setY(Math.round(text.height() + lineTop - line));
        category = line(ui, text.x(), text.height() + lineTop - line, text.width());
        bonus = line(ui, text.x(), text.height() + lineTop - 2 * line, text.width());
        grow = line(ui, text.x(), text.height() + lineTop - 2 * line, text.width());

        buy = button(ui, pack, row, "buyBtn", onBuy);
        change = button(ui, pack, row, "changeBtn", onChange);
        buyTip = HudTooltip.text(ui, "");
        buy.addListener(buyTip);
        changeTip = HudTooltip.text(ui, "");
        change.addListener(changeTip);
    }

    /**
     * Converts a y measured downward from the row's top to an element's top into scene2d's upward
     * y from the row's bottom to the element's bottom. The element's own height must be subtracted
     * because the source y marks its top edge.
     */
    private static float flip(float flashY, float height) {
        return HEIGHT - flashY - height;
    }

    /**
     * Creates a one-line, left-aligned label that ignores input and is one font line tall. The
     * position is rounded to whole pixels; the width is kept as given.
     */
    private Label line(UiSkin ui, float x, float y, float width) {
        Label label = new Label("", ui.skin(), "default");
        label.setAlignment(Align.left);
        label.setTouchable(Touchable.disabled);
        label.setBounds(Math.round(x), Math.round(y), width, label.getStyle().font.getLineHeight());
        addActor(label);
        return label;
    }

    /**
     * Reads the named button's frames and bounds from the row sprite and places the button with
     * flip, so it keeps the pack layout's position.
     */
    private PackButton button(UiSkin ui, String pack, UiLayout.Sprite row, String element, Runnable action) {
        UiLayout.Button spec = row.button(element);
        PackButton button = new PackButton(ui, pack, element, spec.frames(), false, action);
        button.setBounds(spec.x(), flip(spec.y(), spec.height()), spec.width(), spec.height());
        addActor(button);
        return button;
    }

    /**
     * Null hides the row and returns before any label is touched, so the old text stays but is
     * invisible. row() then returns null, and the window ignores presses on this row.
     */
    void show(StarKeyConfig config) {
        this.row = config;
        setVisible(config != null);
        if (config == null) {
            return;
        }
        // An empty icon name clears the drawable instead of looking up an icon.
        icon.setDrawable(config.icon().isEmpty() ? null : ui.icon("item", config.icon()));
        // Type 2 picks RANK[2]; type 0, a negative type, or type 4 and above all pick RANK[0].
        Color rank = RANK[config.type() >= 1 && config.type() < RANK.length ? config.type() : 0];
        // property may be null. The bonus line and the tooltip then show only the numbers.
        PropertyEffect property = gameData.property(config.propertyId());

        name.setText(config.name());
        name.setColor(rank);
        // The category is a separate label placed right after the measured name width, so it can
        // keep its own color. For example, a name 120 px wide starting at x 80 puts the category
        // at x 200.
        category.setX(Math.round(name.getX() + width(name)));
        category.setText(" — " + category(config.type()));

        // For example, property name p with defaultProperty 5 gives "p +5". grow then follows
        // right after it with the per-level increase.
        bonus.setText((property == null ? "" : property.name()) + " +" + config.defaultProperty());
        bonus.setColor(BONUS);
        grow.setX(Math.round(bonus.getX() + width(bonus)));
        grow.setText(", за уровень +" + config.propertyGrow());

        // A price or chip count of zero or less hides that button. Its tooltip text is still
        // updated.
        buy.setVisible(config.buyPrice() > 0);
        change.setVisible(config.chipChangNum() > 0);
        HudTooltip.setText(buyTip, "Купить за " + config.buyPrice() + " золота");
        HudTooltip.setText(changeTip, "Обменять на " + config.chipChangNum() + " фрагментов ключа");
        HudTooltip.setText(iconTip, tip(config, property));
    }

    StarKeyConfig row() {
        return row;
    }

    /**
     * Measures the rendered width of the label's current text with its style font. Used to place
     * the trailing label.
     */
    private static float width(Label label) {
        return new GlyphLayout(label.getStyle().font, label.getText()).width;
    }

    /**
     * Type 1 gives "бронзовый ключ", while 0 or an out-of-range type gives plain "ключ".
     */
    private static String category(int type) {
        String rank = type >= 1 && type < RANK_NAMES.length ? RANK_NAMES[type] : "";
        return rank.isEmpty() ? "ключ" : rank + " ключ";
    }

    /**
     * Builds the multi-line icon tooltip. The purchase and exchange lines are added only for
     * positive amounts, matching button visibility in show.
     */
    private static String tip(StarKeyConfig config, PropertyEffect property) {
        StringBuilder text = new StringBuilder(config.name())
                .append("\nКатегория: ").append(category(config.type()))
                .append("\nДаёт герою: ").append(property == null ? "" : property.name())
                .append(" +").append(config.defaultProperty())
                .append("\nЗа каждый уровень ключа: +").append(config.propertyGrow());
        if (config.buyPrice() > 0) {
            text.append("\nКупить: ").append(config.buyPrice()).append(" золота");
        }
        if (config.chipChangNum() > 0) {
            text.append("\nОбменять: ").append(config.chipChangNum()).append(" фрагментов ключа");
        }
        return text.append("\n\nМожно отдать духу, либо надеть на напарника.")
                .append(" С уровнем ключа бонус растёт.")
                .toString();
    }

    /**
     * Row size; the window also uses it to place each row.
     */
    static final float WIDTH = 616f;

    static final float HEIGHT = 71f;
}
