/*
 * Renders one auction lot as a fixed-size row with an icon, name, price, countdown and status. It
 * adds a cancel button when the row belongs to the player's own-lots list and a bid button
 * otherwise. show fills everything from a lot and ends by calling tick. Later ticks refresh only
 * the countdown and whether the button is enabled. The button callbacks report the lot the row
 * currently holds.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AuctionLot;
import ru.mibevex.ft.domain.entity.ItemConfig;

/** Строка лота в списке торгов, 433×54. */
final class AuctionLotCell extends Group {

interface ActionListener {
void onBid(AuctionLot lot);

void onCancel(AuctionLot lot);
}

static final float WIDTH = 433f, HEIGHT = 54f;

private static final float SLOT_X = 8f, SLOT_Y = 4f;

private static final float TEXT_X = 62f;

private static final float TOP_LINE = 4f;

private static final float BOTTOM_LINE = 34f;

private static final float LINE_HEIGHT = 16f;

private static final float COLUMN_WIDTH = 146f;

private static final float RIGHT_COLUMN_X = 208f;

private static final float BUTTON_X = 362f, BUTTON_Y = 13f, BUTTON_WIDTH = 57f, BUTTON_HEIGHT = 28f;

/**
 * With less than this many seconds left, which is five minutes, the countdown turns red.
 */
private static final long WARN_SECONDS = 300L;

private final UiSkin ui;

private final GameDataRepository gameData;

private final boolean mineList;

private final ItemCell icon;

private final GlowLabel nameLabel;

private final GlowLabel priceLabel;

private final GlowLabel timeLabel;

private final GlowLabel statusLabel;

private final AuctionButton action;

private Group mark;

/**
 * The lot last passed to show. While it is null, tick and both button callbacks do nothing.
 */
private AuctionLot lot;

AuctionLotCell(
UiSkin ui,
String pack,
GameDataRepository gameData,
boolean mineList,
ActionListener listener) {
this.ui = ui;
this.gameData = gameData;
this.mineList = mineList;
setSize(WIDTH, HEIGHT);

Image background = new Image(ui.image(pack, mineList ? "myLotRow" : "lotRow"));
background.setSize(WIDTH, HEIGHT);
background.setTouchable(Touchable.disabled);
addActor(background);
Image slot = new Image(ui.image(pack, "slot"));
// Offsets are measured from the top and converted by up. For example, SLOT_Y 4 with height 46
// gives y = 54 - 4 - 46 = 4.
slot.setBounds(SLOT_X, up(SLOT_Y, 46f), 46f, 46f);
slot.setTouchable(Touchable.disabled);
addActor(slot);
icon = new ItemCell(ui, gameData);
icon.setPosition(SLOT_X, up(SLOT_Y, 46f));
addActor(icon);

nameLabel = line(TEXT_X, TOP_LINE, Align.left, AuctionSkin.LIGHT);
nameLabel.setEllipsis(true);
UiFontScopes.mark(nameLabel, UiFontScope.ITEM_NAMES);
priceLabel = line(TEXT_X, BOTTOM_LINE, Align.left, AuctionSkin.GOLD);
timeLabel = line(RIGHT_COLUMN_X, TOP_LINE, Align.right, AuctionSkin.LIGHT);
statusLabel = line(RIGHT_COLUMN_X, BOTTOM_LINE, Align.right, AuctionSkin.DIM);

action =
mineList
? AuctionButton.drawn(ui, BUTTON_WIDTH, BUTTON_HEIGHT, "Отмена", () -> {
if (lot != null) listener.onCancel(lot);
})
: AuctionButton.image(ui, pack, "btnBid", BUTTON_WIDTH, BUTTON_HEIGHT, () -> {
if (lot != null) listener.onBid(lot);
});
action.setPosition(BUTTON_X, up(BUTTON_Y, BUTTON_HEIGHT));
addActor(action);
}

AuctionLot lot() {
return lot;
}

void show(AuctionLot value, long nowSeconds, boolean myLotActive) {
lot = value;
// A null lot hides the row and leaves lot null.
setVisible(value != null);
if (value == null) return;

ItemConfig item = gameData.item(value.itemId());
icon.show(item, value.quantity());
nameLabel.setText(item == null ? AuctionText.unknownItem(value.itemId()) : item.name());
if (mineList) {
priceLabel.setText(AuctionText.startPrice(value.startPrice()));
// In the own-lots list, any bid turns the status gold. With no bids it stays dim.
statusLabel.setText(value.bids() > 0 ? AuctionText.bidPlaced(value.price()) : AuctionText.noBids());
statusLabel.setColor(value.bids() > 0 ? AuctionSkin.GOLD : AuctionSkin.DIM);
} else {
priceLabel.setText(AuctionText.price(value.price()));
statusLabel.setText(
value.bids() == 0
? AuctionText.noBids()
: value.leading() ? AuctionText.myBid() : AuctionText.someBid());
statusLabel.setColor(value.leading() ? AuctionSkin.GREEN : AuctionSkin.DIM);
}
showMark(value);
// Ends with tick so the countdown and button state are set on the first show, not only on the next
// tick.
tick(nowSeconds, myLotActive);
}

void tick(long nowSeconds, boolean myLotActive) {
if (lot == null) return;
long left = lot.endsAt() - nowSeconds;
if (left <= 0L) {
timeLabel.setText("торги закрыты");
timeLabel.setColor(AuctionSkin.RED);
} else {
timeLabel.setText(AuctionText.countdown(left));
// For example, 299 seconds left shows red and 300 shows light.
timeLabel.setColor(left < WARN_SECONDS ? AuctionSkin.RED : AuctionSkin.LIGHT);
}
// Own-lot buttons follow the caller's myLotActive flag. Bid buttons are off for the player's own
// lots and for ended lots.
if (mineList) action.setEnabled(myLotActive);
else action.setEnabled(!lot.mine() && left > 0L);
}

private void showMark(AuctionLot value) {
// Removes the previous frame so a reused row never stacks frames.
if (mark != null) {
mark.remove();
mark = null;
}
// Own lots get a red frame, which takes precedence over the green leading-bid frame.
if (value.mine()) mark = AuctionSkin.frame(ui, WIDTH, HEIGHT, AuctionSkin.RED);
else if (value.leading()) mark = AuctionSkin.frame(ui, WIDTH, HEIGHT, AuctionSkin.GREEN);
if (mark != null) {
// The frame is added last and draws over the row, so it ignores touches to let clicks reach the
// button.
mark.setTouchable(Touchable.disabled);
addActor(mark);
}
}

private GlowLabel line(float x, float top, int align, Color color) {
GlowLabel label = new GlowLabel("", ui.skin(), "default");
label.setColor(color);
label.setAlignment(align);
label.setBounds(x, up(top, LINE_HEIGHT), COLUMN_WIDTH, LINE_HEIGHT);
label.setTouchable(Touchable.disabled);
addActor(label);
return label;
}

private static float up(float top, float height) {
// Converts a top offset into a bottom-up y inside the 54-unit row.
return HEIGHT - top - height;
}
}
