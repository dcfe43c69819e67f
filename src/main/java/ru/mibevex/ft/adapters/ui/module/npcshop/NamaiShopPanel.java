/*
 * Lists NamaiShopUseCase offers under a purchase tab and an exchange tab, split by each offer's
 * exchange() flag, with a batch-count field, an action button and a summary line. refresh rebuilds
 * the offer rows only when a signature string built from the tab and every offer field changes, so
 * calling it repeatedly does not recreate actors. Picking a row stores the offer id. The summary
 * and button are recomputed from that id, the typed count, and the use case's pending, loading and
 * retryable flags. execute either retries or asks for confirmation, and the confirmation re-checks
 * the catalog and the refusal before calling trade.
 */
package ru.mibevex.ft.adapters.ui.module.npcshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.boundary.domain.usecase.NamaiShopUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.NamaiShopOffer;

public final class NamaiShopPanel extends Group {
    private final UiSkin ui;
    private final GameDataRepository data;
    private final NamaiShopUseCase shop;
    private final ConfirmWindow.Ask confirm;
    private final Consumer<String> alert;
    private final Table rows = new Table();
    private final Label wallet;
    private final TextButton purchase;
    private final TextButton exchange;
    private final TextField batches;
    private final TextButton execute;
    private final Label summary;
    /**
     * An empty value never matches a built signature, so the first refresh, and the first one
     * after a tab switch, rebuilds the rows.
     */
    private String signature = "";
    /**
     * Holds an offer id, not a row index. It is looked up in the current offers each time, so an
     * offer that disappears reads as no selection.
     */
    private int selected;
    /**
     * The count last used for the summary; act compares it with the field to notice typing.
     */
    private int displayedCount;
    private boolean exchangeTab;

    public NamaiShopPanel(UiSkin ui, GameDataRepository data, NamaiShopUseCase shop, ConfirmWindow.Ask confirm, Consumer<String> alert) {
        this.ui = ui; this.data = data; this.shop = shop; this.confirm = confirm; this.alert = alert;
        // The group itself ignores touches, and only its children receive them.
        setSize(510, 365); setTouchable(Touchable.childrenOnly);
        wallet = new Label("", ui.skin()); wallet.setBounds(0, 342, 505, 22);
        wallet.setColor(0.22f, 0.13f, 0.05f, 1); addActor(wallet);
        purchase = button("Покупка", () -> selectTab(false)); purchase.setBounds(0, 305, 150, 28);
        exchange = button("Обмен добычи", () -> selectTab(true)); exchange.setBounds(160, 305, 150, 28);
        purchase.setName("namai-purchase-tab"); exchange.setName("namai-exchange-tab");
        // Tabs, as the other windows' tabs: the active one is drawn checked.
        purchase.setStyle(ui.skin().get(UiSkin.BUTTON_TOGGLE, TextButton.TextButtonStyle.class));
        // Both tabs share the toggle style; refresh sets which one is checked.
        exchange.setStyle(purchase.getStyle());

        final ScrollPane scroll = new ScrollPane(rows, ui.skin());
        scroll.setName("namai-offers-scroll"); final var scrollStyle = new ScrollPane.ScrollPaneStyle(scroll.getStyle());
        scrollStyle.background = ui.skin().newDrawable("white", new Color(0.16f, 0.12f, 0.08f, 0.93f));
        // Only vertical scrolling is allowed, and flick scrolling is off, so rows scroll by the
        // bar or the wheel.
        scroll.setStyle(scrollStyle); scroll.setScrollingDisabled(true, false);
        scroll.setFadeScrollBars(false); scroll.setFlickScroll(false); scroll.setBounds(0, 98, 510, 200); addActor(scroll);
        rows.left().top().pad(8);

        final Label count = new Label("Партий:", ui.skin()); count.setBounds(0, 63, 65, 25);
        count.setColor(0.22f, 0.13f, 0.05f, 1); addActor(count);
        batches = new TextField("1", ui.skin()); batches.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        // Digits only and at most four characters, so the count stays within 0 to 9999 and fits an
        // int.
        batches.setMaxLength(4); batches.setBounds(67, 62, 85, 27); addActor(batches); batches.setName("namai-batches");
        execute = button("Купить", this::execute); execute.setBounds(330, 62, 175, 28); execute.setName("namai-execute");
        summary = new Label("Выберите товар", ui.skin()); summary.setWrap(true); summary.setBounds(0, 0, 505, 34);
        summary.setColor(0.22f, 0.13f, 0.05f, 1); addActor(summary); summary.setName("namai-totals");
        refresh();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Polls the text field every frame instead of using a change listener. For example, typing
        // "12" over "1" gives 12 ≠ 1, so the summary is redrawn once.
        if (count() != displayedCount) refreshSummary();
    }

    private TextButton button(String text, Runnable action) {
        final TextButton button = new TextButton(text, ui.skin());
        button.addListener(new ClickListener() { @Override public void clicked(InputEvent event, float x, float y) { action.run(); } });
        addActor(button); return button;
    }

    /**
     * Switching tabs clears the selection, resets the batch count to 1 and blanks the signature so
     * the rows are rebuilt for the new tab.
     */
    private void selectTab(boolean value) { exchangeTab = value; selected = 0; batches.setText("1"); signature = ""; refresh(); }

    public void refresh() {
        // The benefit percent shown is taken from the first offer, or 0 when the catalog is empty.
        final int benefit = shop.offers().isEmpty() ? 0 : shop.offers().get(0).benefitPercent;
        wallet.setText("Монеты Альварес: " + shop.coins() + (shop.loading() ? " · Загружаем каталог…" :
                " · Выгода гильдии: " + benefit + "%"));
        // For example, the purchase tab with offer 5 that gives item 100 ×2 for item 7 ×30, with
        // no extra payment and 10% benefit, yields "p:5/100/2/7/30/0/0/10".
        StringBuilder next = new StringBuilder(exchangeTab ? "e" : "p");
        for (NamaiShopOffer offer : shop.offers()) next.append(':').append(offer.id).append('/').append(offer.receiveItemId)
                .append('/').append(offer.receiveCount).append('/').append(offer.payItemId).append('/').append(offer.payCount)
                .append('/').append(offer.extraPayItemId).append('/').append(offer.extraPayCount).append('/')
                .append(offer.benefitPercent);
        if (!next.toString().equals(signature)) {
            signature = next.toString(); rows.clearChildren();
            for (NamaiShopOffer offer : shop.offers()) {
                // Offers belonging to the other tab are left out of the rows, but they still count
                // toward the signature.
                if (offer.exchange() != exchangeTab) continue;
                final ItemCell cell = new ItemCell(ui, data);
                cell.show(data.item(offer.receiveItemId), (int) offer.receive(1));
                final Label caption = new Label(name(offer.receiveItemId) + " (" + offer.receive(1) + " шт.)\n" +
                        "За " + payment(offer, 1), ui.skin());
                caption.setWrap(true);
                final TextButton select = new TextButton("Выбрать", ui.skin());
                select.setName("namai-offer-" + offer.id);
                select.addListener(new ClickListener() { @Override public void clicked(InputEvent event, float x, float y) {
                    selected = offer.id; refreshSummary(); } });
                rows.add(cell).size(46).padRight(7);
                // A second pay item lengthens the payment text, so the row height grows from 53 to
                // 72.
                rows.add(caption).left().width(285).height(offer.extraPayItemId == 0 ? 53 : 72).padRight(7);
                rows.add(select).width(97).height(28); rows.row();
            }
            rows.invalidateHierarchy();
        }
        // Runs even when the rows are unchanged, so the tab state, summary and button follow
        // pending and loading changes.
        purchase.setChecked(!exchangeTab); exchange.setChecked(exchangeTab); refreshSummary();
    }

    private int count() {
        // An empty field or any text that fails to parse counts as 0 batches.
        if (batches.getText().isEmpty()) return 0;
        try { return Integer.parseInt(batches.getText()); } catch (final NumberFormatException error) { return 0; }
    }
    private NamaiShopOffer selected() {
        for (NamaiShopOffer offer : shop.offers()) if (offer.id == selected) return offer; return null;
    }
    /**
     * Items missing from the game data are shown as "#" followed by their id.
     */
    private String name(int item) { final ItemConfig config = data.item(item); return config == null ? "#" + item : config.name(); }
    private void refreshSummary() {
        displayedCount = count(); final NamaiShopOffer offer = selected();
        summary.setText(offer == null ? "Выберите товар. Обычная продажа: перетащите предмет из сумки в магазин." :
                "Получите: " + name(offer.receiveItemId) + " (" + offer.receive(count()) + " шт.)\n" +
                "Отдадите: " + payment(offer, count()));
        // The label is chosen in priority order: waiting, then retry, then the tab's own action.
        execute.setText(shop.pending() ? "Ожидаем ответ…" : shop.retryable() ? "Повторить" :
                exchangeTab ? "Обменять" : "Купить");
        // The button is disabled while a request is pending or the catalog is loading. With
        // nothing selected it stays enabled only when a retry is possible.
        execute.setDisabled(shop.pending() || shop.loading() || (!shop.retryable() && offer == null));
    }

    private String payment(NamaiShopOffer offer, int count) {
        return name(offer.payItemId) + " (" + offer.pay(count) + " шт.)" +
                (offer.extraPayItemId == 0 ? "" : " + " + name(offer.extraPayItemId) + " (" + offer.extraPay(count) + " шт.)");
    }

    private void execute() {
        // A retryable state takes precedence; the current selection and count are ignored.
        if (shop.retryable()) {
            shop.retry();
            return;
        }
        final int count = count();
        final int id = selected;
        // An empty string means the trade is allowed. Any other text is shown as an alert and
        // stops here.
        final String refusal = shop.refusal(id, count);
        if (!refusal.isEmpty()) { alert.accept(refusal); return; }
        final NamaiShopOffer offer = selected();
        // The map id and list reference are captured now so the confirm callback can detect a
        // catalog that changed while the dialog was open.
        final int catalogMap = shop.mapId();
        final List<NamaiShopOffer> catalog = shop.offers();
        confirm.ask("Получите: " + name(offer.receiveItemId) + " (" + offer.receive(count) + " шт.)\n" +
                "Отдадите: " + payment(offer, count) + "\nПодтвердить обмен?", () -> {
                    // The list check compares references, so any new list returned by offers()
                    // counts as a change even if its contents are equal.
                    if (shop.mapId() != catalogMap || shop.offers() != catalog) { alert.accept("Каталог изменился: откройте подтверждение ещё раз."); return; }
                    // The refusal is checked again because coins or stock may have changed while
                    // the dialog was open.
                    final String current = shop.refusal(id, count);
                    if (current.isEmpty()) shop.trade(id, count); else alert.accept(current);
                });
    }
}
