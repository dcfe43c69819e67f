package ru.mibevex.ft.adapters.ui.module.mail;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.DateText;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MailContent;

/**
 * Inbox panel of the mail screen: sender, title, time, scrolling body text,
 * up to three money rows and up to five attached items.
 *
 * <p>Money rows refit their font scale to their own width on every write;
 * the full text goes to a tooltip via {@link HudTooltip}.
 */
final class MailInboxPanel extends Group {

    /**
     * One slot per layout label moneyTxt0..moneyTxt2. Rows beyond three in a letter are not shown.
     */
    private static final int MONEY_SLOTS = 3;
    private static final int ITEM_SLOTS = 5;
    /** Panel position. */
    static final float PANEL_X = 303f;
    static final float PANEL_Y = 128f;
    /** Horizontal distance between item slots. */
    private static final float ITEM_STEP = 47f;

    private final Label senderName;
    private final Label title;
    private final Label time;
    private final Label text;
    private final ScrollPane textPane;
    private final Label[] money = new Label[MONEY_SLOTS];
    /** Layout Y of each money row, kept for re-positioning on font change. */
    private final float[] moneyY = new float[MONEY_SLOTS];
    /**
     * A null name marks an empty row, and refreshMoney leaves that row untouched.
     */
    private final String[] moneyNames = new String[MONEY_SLOTS];
    private final int[] moneyAmounts = new int[MONEY_SLOTS];
    private final List<MailItemCell> items = new ArrayList<>();
    private final GameDataRepository gameData;
    private final UiSkin ui;

    MailInboxPanel(UiSkin ui, String window, UiLayout layout,
                   GameDataRepository gameData, Runnable onClaim, Runnable onWrite) {
        this.gameData = gameData;
        this.ui = ui;
        UiLayout.Sprite inbox = layout.sprite("inbox");
        setSize(inbox.width(), inbox.height());

        Image background = new Image(ui.image(window, "inbox"));
        background.setBounds(0f, 0f, getWidth(), getHeight());
        background.setTouchable(Touchable.disabled);
        addActor(background);

        senderName = label(ui, inbox, "sendNameTxt");
        title = label(ui, inbox, "titleTxt");
        time = label(ui, inbox, "timeTxt");

        for (int i = 0; i < MONEY_SLOTS; i++) {
            money[i] = label(ui, inbox, "moneyTxt" + i);
            // Taken once, before any font change, so applyFont always shifts rows from the layout
            // position and never from an already shifted one.
            moneyY[i] = money[i].getY();
        }

        UiLayout.Label body = inbox.label("contentTxt");
        text = new GlowLabel("", ui.skin(), "default");
        text.setWrap(true);
        text.setAlignment(Align.topLeft);
        textPane = new ScrollPane(text, ui.skin(), "bare");
        // Only vertical scrolling is allowed; a wrapped label needs a fixed width.
        textPane.setScrollingDisabled(true, false);
        textPane.setFadeScrollBars(false);
        textPane.setOverscroll(false, false);
        textPane.setBounds(Math.round(body.x()), Math.round(body.y()),
                body.width(), body.height());
        addActor(textPane);

        // Item 0 sits at the layout slot; the following items step leftward.
        UiLayout.Slot firstSlot = inbox.slot("items");
        for (int i = 0; i < ITEM_SLOTS; i++) {
            MailItemCell cell = new MailItemCell(ui, gameData);
            // Item i sits at x = slot x - 47 * i. With a slot x of 200 that gives 200, 153, 106,
            // 59, 12. The y turns the top-based slot into a bottom-left y for a 46-unit cell.
            cell.setPosition(firstSlot.x() - i * ITEM_STEP, getHeight() - firstSlot.topY() - MailItemCell.SIZE);
            cell.setVisible(false);
            addActor(cell);
            items.add(cell);
        }

        button(ui, window, inbox, "getBtn", onClaim);
        button(ui, window, inbox, "writeBtn", onWrite);

        // Every field starts empty and every item cell starts hidden.
        reset();
    }

    private Label label(UiSkin ui, UiLayout.Sprite inbox, String id) {
        UiLayout.Label spec = inbox.label(id);
        Label field = new GlowLabel("", ui.skin(), "default");
        field.setAlignment(spec.align());
        field.setEllipsis(true);
        field.setTouchable(Touchable.disabled);
        field.setBounds(Math.round(spec.x()), Math.round(spec.y()),
                spec.width(), spec.height());
        addActor(field);
        return field;
    }

    private PackButton button(UiSkin ui, String window, UiLayout.Sprite inbox, String id, Runnable action) {
        UiLayout.Button spec = inbox.button(id);
        PackButton button = new PackButton(ui, window, id, spec.frames(), false, action);
        button.setBounds(spec.x(), spec.y(), spec.width(), spec.height());
        addActor(button);
        return button;
    }

    /**
     * Shows the letter; money rows and items are shown only while the
     * letter is not yet claimed.
     */
    void show(MailContent content, boolean claimed) {
        // Clears what the previous letter left behind. A null content leaves the panel blank.
        reset();
        if (content == null) {
            return;
        }
        senderName.setText(content.senderName());
        title.setText(content.title());
        time.setText(DateText.format(content.date()));
        text.setText(content.text());
        // Jumps straight to the top. updateVisualScroll makes the visible position match at once
        // instead of sliding there.
        textPane.setScrollY(0f);
        textPane.updateVisualScroll();

        if (claimed) {
            return;  // letter already collected
        }
        // Extra money rows and items beyond the slot counts are dropped.
        int moneyCount = Math.min(content.money().size(), MONEY_SLOTS);
        for (int i = 0; i < moneyCount; i++) {
            MailContent.Money row = content.money().get(i);
            moneyNames[i] = MailMoneyNames.name(row.id(), gameData);
            moneyAmounts[i] = row.amount();
            refreshMoney(i);
        }
        List<Item> attachments = content.items();
        int shown = Math.min(items.size(), attachments.size());
        for (int i = 0; i < shown; i++) {
            items.get(i).show(attachments.get(i));
        }
    }

    void reset() {
        senderName.setText("");
        title.setText("");
        time.setText("");
        text.setText("");
        for (int i = 0; i < MONEY_SLOTS; i++) {
            moneyNames[i] = null;
            money[i].setText("");
            // Undoes what refreshMoney set: the shrunken scale and the number tooltip.
            money[i].setFontScale(1f);
            money[i].setTouchable(Touchable.disabled);
            HudTooltip.replace(money[i], l -> l instanceof TextTooltip, null);
        }
        for (MailItemCell cell : items) {
            cell.show(null);
        }
    }

    /** Re-applies the font to every label and re-fits the money rows. */
    void applyFont(BitmapFont font) {
        apply(senderName, font);
        apply(title, font);
        apply(time, font);
        apply(text, font);
        float lineHeight = Math.max(16f, font.getLineHeight());
        senderName.setHeight(lineHeight);
        title.setHeight(lineHeight);
        time.setHeight(lineHeight);
        // How far money row 1 moves down when the font is taller than the layout expects.
        float shift = Math.max(0f, font.getLineHeight() * 0.75f + 2f - 20f);
        for (int i = 0; i < MONEY_SLOTS; i++) {
            apply(money[i], font);
            // Always measured from moneyY, so repeated calls do not add up. Only row 1 moves.
            money[i].setBounds(money[i].getX(), moneyY[i] - (i == 1 ? shift : 0f),
                    money[i].getWidth(), lineHeight);
            refreshMoney(i);   // re-fit after the font change
        }
        // Forces the wrapped body to lay out again, so its height and scroll range follow the new
        // font.
        textPane.invalidateHierarchy();
        textPane.validate();
    }

    private static void apply(Label label, BitmapFont font) {
        // Works on a copy, so the shared skin style is not changed.
        Label.LabelStyle style = new Label.LabelStyle(label.getStyle());
        style.font = font;
        label.setStyle(style);
    }

    /** Fits the row text into the label width, shrinking the font scale if needed. */
    private void refreshMoney(int i) {
        if (moneyNames[i] == null) {
            return;   // stays empty, no tooltip
        }
        Label label = money[i];
        BitmapFont font = label.getStyle().font;
        String full = moneyNames[i] + ": " + moneyAmounts[i];
        // Shorten the name first, scale second: the exact amount takes
        // priority over the full name.
        String fit = MailMoneyText.fit(font, moneyNames[i], moneyAmounts[i], label.getWidth());
        // Ellipsis is turned off because scaling does the fitting here; an ellipsis could cut off
        // the amount.
        label.setEllipsis(false);
        // Starts from the font's own scale, so a shrink from an earlier call is not applied twice.
        label.setFontScale(font.getData().scaleX, font.getData().scaleY);
        label.setText(fit);
        float width = new GlyphLayout(font, fit).width;
        if (width > label.getWidth()) {
            // For example, a 100-wide label and a 125-wide text give a scale of 0.8.
            float scale = label.getWidth() / width;
            label.setFontScale(font.getData().scaleX * scale, font.getData().scaleY * scale);
        }
        // The tooltip always shows the full, unshortened name and amount.
        HudTooltip.number(ui, label, full);
    }
}
