/*
 * Wraps one body actor, either a sprite or a background with a centred caption, in a clickable
 * group and tints the body to show its state. A single ClickListener runs the click action. After
 * each enter, exit, press and release it also calls repaint, so the tint follows the listener's
 * hover and pressed flags. The factories build the body and caption, while setSelected and
 * setEnabled change flags that repaint reads.
 */
package ru.mibevex.ft.adapters.ui.module.auction;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/** Нажимаемая кнопка: картинка либо подложка с центрованной надписью. */
final class AuctionButton extends Group {

private static final Color NORMAL = new Color(1f, 1f, 1f, 1f);

/**
 * Components above 1 brighten the body's texture. DOWN darkens it, and DISABLED also makes it
 * translucent.
 */
private static final Color OVER = new Color(1.12f, 1.12f, 1.06f, 1f);

private static final Color DOWN = new Color(0.82f, 0.82f, 0.82f, 1f);

private static final Color SELECTED = new Color(1.09f, 1.09f, 1.03f, 1f);

private static final Color DISABLED = new Color(0.55f, 0.53f, 0.50f, 0.55f);

private final Actor body;

private final ClickListener clicks;

private Label caption;

/**
 * True for captions created gold, so deselecting never turns them light.
 */
private boolean goldCaption;

private boolean selected;

private boolean enabled = true;

private AuctionButton(Actor body, float width, float height, Runnable onClick) {
this.body = body;
setSize(width, height);
addActor(body);
clicks =
new ClickListener() {
@Override
public void clicked(InputEvent event, float x, float y) {
// Clicks are ignored while disabled.
if (enabled && onClick != null) onClick.run();
}

@Override
public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
// super runs first, so isOver and isPressed already hold the new state when repaint reads them.
super.enter(event, x, y, pointer, fromActor);
repaint();
}

@Override
public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
super.exit(event, x, y, pointer, toActor);
repaint();
}

@Override
public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
boolean handled = super.touchDown(event, x, y, pointer, button);
repaint();
return handled;
}

@Override
public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
super.touchUp(event, x, y, pointer, button);
repaint();
}
};
addListener(clicks);
}

/** Кнопка из спрайта набора. */
static AuctionButton image(
UiSkin ui, String pack, String name, float width, float height, Runnable onClick) {
Image image = new Image(ui.image(pack, name));
image.setSize(width, height);
return new AuctionButton(image, width, height, onClick);
}

/** Кнопка на нарисованной подложке со светящейся надписью. */
static AuctionButton drawn(UiSkin ui, float width, float height, String caption, Runnable onClick) {
Group plate = AuctionSkin.plate(ui, width, height);
GlowLabel label = new GlowLabel(caption, ui.skin(), "default");
label.setColor(AuctionSkin.LIGHT);
label.setAlignment(Align.center);
label.setSize(width, height);
label.setTouchable(Touchable.disabled);
plate.addActor(label);
AuctionButton result = new AuctionButton(plate, width, height, onClick);
// The caption sits inside the plate, and the plate as a whole becomes the tinted body.
result.caption = label;
return result;
}

/** Красная кнопка с золотой надписью. */

static AuctionButton red(UiSkin ui, float width, float height, String text, Runnable onClick) {
return themed(ui, "red-button", width, height, text, AuctionSkin.GOLD, onClick);
}

/** Кнопка вторичного действия. */

static AuctionButton secondary(
UiSkin ui, float width, float height, String text, Runnable onClick) {
return themed(ui, "offer-row", width, height, text, AuctionSkin.LIGHT, onClick);
}

private static AuctionButton themed(
UiSkin ui, String region, float width, float height, String text, Color textColor, Runnable onClick) {
Image background = new Image(AuctionSpecialSkin.patch(ui, region));
background.setSize(width, height);
AuctionButton button = new AuctionButton(background, width, height, onClick);
Label label = AuctionSpecialSkin.label(ui, text, 14, textColor);
label.setAlignment(Align.center);
label.setSize(width, height);
label.setTouchable(Touchable.disabled);
// The caption is a sibling of the background, so state tints change the background only.
button.addActor(label);
button.caption = label;
// Compared by reference, so only the AuctionSkin.GOLD instance itself counts as gold.
button.goldCaption = textColor == AuctionSkin.GOLD;
return button;
}

void setSelected(boolean selected) {
this.selected = selected;
// Gold captions stay gold, and light ones turn gold while selected. Buttons without a caption only
// repaint.
if (caption != null) caption.setColor(goldCaption || selected ? AuctionSkin.GOLD : AuctionSkin.LIGHT);
repaint();
}

void setEnabled(boolean enabled) {
this.enabled = enabled;
// Disabling also stops touches from reaching the listener, so hover and press stop changing the
// tint.
setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
repaint();
}

boolean enabled() {
return enabled;
}

private void repaint() {
// Precedence is disabled, then selected, then pressed, then hovered, else normal. For example, a
// selected button shows SELECTED even while pressed.
if (!enabled) body.setColor(DISABLED);
else if (selected) body.setColor(SELECTED);
else if (clicks.isPressed()) body.setColor(DOWN);
else body.setColor(clicks.isOver() ? OVER : NORMAL);
}
}
