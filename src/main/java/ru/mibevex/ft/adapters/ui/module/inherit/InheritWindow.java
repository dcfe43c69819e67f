/*
 * Lets the player pick a donor partner and a recipient partner from the party, shows each one's
 * portrait, name, level and job, and sends an inherit request that spends a card item from bag 0.
 * open(card) records the card and clears the selection, and showParty supplies the party; both
 * then call refresh, which filters the candidates and resolves the pair through InheritPlan. The
 * arrow buttons page one side at a time through step. OK runs a refusal check and asks for
 * confirmation, and the confirm callback checks again before sending. Taking the window off its
 * stage resets the inherit use case.
 */
package ru.mibevex.ft.adapters.ui.module.inherit;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.party.EquipFilter;
import ru.mibevex.ft.adapters.ui.module.party.PartnerPlaque;
import ru.mibevex.ft.adapters.ui.module.party.PartnerTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.InheritUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.service.InheritPlan;

public final class InheritWindow extends PackWindow {

    /**
     * Layout pack name used for every pack image and button here, and passed to the superclass.
     */
    public static final String PACK = "extends";

    /**
     * Nominal font size; fit scales labels by size / BASE_SIZE, so 11 gives about 0.917 and
     * MIN_SIZE gives about 0.833, the smallest scale fit will use.
     */
    private static final float BASE_SIZE = 12f;

    private static final float MIN_SIZE = 10f;

    private static final float VIEW_W = 422f;

    private static final float CLOSE_X = 378f;

    private static final float CLOSE_Y = 10f;

    private static final float DONOR_CELL_X = 41f;

    private static final float RECIPIENT_CELL_X = 247f;

    private static final float DONOR_LEFT_X = 44f;

    private static final float DONOR_RIGHT_X = 84f;

    private static final float RECIPIENT_LEFT_X = 248f;

    private static final float RECIPIENT_RIGHT_X = 288f;

    private static final float CELL_Y = 113f;

    private static final float CELL = 64f;

    private static final float PORTRAIT = 50f;

    private static final float PORTRAIT_X = 7f;

    private static final float PORTRAIT_Y = 6.5f;

    /**
     * Right edges of each side's text frames; Side.text stretches each label from its layout x to
     * this edge.
     */
    private static final float DONOR_TEXT_RIGHT = 188f;

    private static final float RECIPIENT_TEXT_RIGHT = 389f;

    private static final float ARROW_Y = 66f;

    private static final float ARROW = 18f;

    private static final int BASELINE_LIFT = 5;

    /**
     * Height applySize sets on every fitted label, which also undoes the extra line a previous
     * wrap added.
     */
    private static final float FIELD_HEIGHT = 17.45f;

    private final GameDataRepository data;

    private final BagUseCase bags;

    private final InheritUseCase inherit;

    private final ConfirmWindow.Ask confirm;

    private final Consumer<String> alert;

    private final Side donorSide;

    private final Side recipientSide;

    private final Label percent;

    /**
     * Last list given to showParty, never null; candidates is the filtered subset that find
     * searches, so an ID outside it resolves to null.
     */
    private List<Partner> partners = new ArrayList<>();

    private List<Partner> candidates = new ArrayList<>();

    /**
     * Role IDs rather than list indexes; -1 means nothing is selected on that side.
     */
    private int donor = -1;

    private int recipient = -1;

    /**
     * Card identity from open, -1 when there is none; InheritPlan.card resolves it against the
     * current bag, and send writes the resolved position back.
     */
    private int cardPosition = -1;

    private int cardItemId = -1;

    public InheritWindow(
            UiSkin ui,
            GameDataRepository data,
            BagUseCase bags,
            InheritUseCase inherit,
            ConfirmWindow.Ask confirm,
            Consumer<String> alert,
            Runnable onClose) {
        super(ui, PACK, onClose);
        this.data = data;
        this.bags = bags;
        this.inherit = inherit;
        this.confirm = confirm;
        this.alert = alert;

        Image expTitle = new Image(ui.image(PACK, "expTitle"));
        expTitle.setTouchable(Touchable.disabled);
        place(expTitle, "expTitle");

        // Each side binds its own layout labels through different element names, for example
        // "nameTxt" against "nameTxts".
        donorSide = new Side(DONOR_CELL_X, "nameTxt", "levelTxt", "jobTxt", DONOR_TEXT_RIGHT);
        recipientSide = new Side(RECIPIENT_CELL_X, "nameTxts", "levelTxts", "jobTxts", RECIPIENT_TEXT_RIGHT);

        // Two arrows per side; the side flag and the direction (-1 or +1) are captured in each
        // button's step callback.
        arrow("pagerLeft", DONOR_LEFT_X, true, -1);
        arrow("pagerRight", DONOR_RIGHT_X, true, 1);
        arrow("pagerLeft", RECIPIENT_LEFT_X, false, -1);
        arrow("pagerRight", RECIPIENT_RIGHT_X, false, 1);

        percent = new Label("", ui.skin(), "default");
        percent.setAlignment(Align.center);
        percent.setTouchable(Touchable.disabled);
        place(percent, "expTxt");
        lift(percent);

        PackButton button;
        button = new PackButton(ui, PACK, layout, "okBtn", false, this::okClicked);
        addActor(button);

        addClose(CLOSE_X, CLOSE_Y);
    }

    public void open(Item card) {
        // A null card is accepted: position and item ID become -1 and the percent is computed from
        // a null config.
        cardPosition = card == null ? -1 : card.position();
        cardItemId = card == null ? -1 : card.itemId();
        percent.setText(InheritPlan.percent(card == null ? null : card.config()) + "%");
        // Clearing both IDs before refresh makes InheritPlan.pair choose a fresh pair for the new
        // card.
        donor = -1;
        recipient = -1;

        refresh();
    }

    public void showParty(List<Partner> partners) {
        // A null party becomes an empty list so that find and heroLevel can always iterate.
        this.partners = partners == null ? new ArrayList<>() : partners;

        refresh();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means the window was detached; the use case is reset only after super has
        // updated the stage.
        if (stage == null) {
            inherit.reset();
        }
    }

    // Re-resolve both sides from the freshly filtered partner list and repaint.
    private void refresh() {
        // Candidates are recomputed on every refresh, and the previous IDs are handed to pair,
        // which returns the new donor and recipient as a two-element array.
        candidates = InheritPlan.candidates(partners);
        int[] pair = InheritPlan.pair(candidates, donor, recipient);
        donor = pair[0];
        recipient = pair[1];
        donorSide.show(find(donor));
        recipientSide.show(find(recipient));
    }

    // Step one side through the filtered list and repaint both sides.
    private void step(boolean donorSide, int direction) {
        // Paging uses the current candidates without filtering them again.
        int[] pair = InheritPlan.step(candidates, donor, recipient, donorSide, direction);
        donor = pair[0];
        recipient = pair[1];
        this.donorSide.show(find(donor));
        this.recipientSide.show(find(recipient));
    }

    private void okClicked() {
        Partner from = find(donor);
        Partner to = find(recipient);
        String refusal = refusal(from, to);
        // A non-null refusal is shown to the player and nothing is asked.
        if (refusal != null) {
            alert.accept(refusal);
            return;
        }
        // The IDs are frozen here, so the confirmation acts on the pair named in the question even
        // if the arrows change the selection while the dialog is open.
        final int recipientId = recipient;
        final int donorId = donor;
        confirm.ask(InheritPlan.question(name(from), name(to), InheritPlan.capped(to, heroLevel())),
                () -> send(recipientId, donorId));
    }

    // Re-validate after confirmation, resolve the card, then send the inherit request.
    private void send(int roleB, int roleA) {
        // The confirmation can arrive after the window has closed; in that case nothing is sent.
        if (getStage() == null) {
            return;
        }
        // Looked up again because showParty may have replaced the party during the dialog; a
        // partner that has dropped out becomes null and is left to refusal.
        Partner donorCandidate = find(roleA);
        Partner recipientCandidate = find(roleB);
        String refusal = refusal(donorCandidate, recipientCandidate);
        if (refusal != null) {
            alert.accept(refusal);
            return;
        }
        // The card is resolved again from the live bag, and its current position is kept for later
        // lookups; send receives the recipient ID first and the donor ID second.
        Item card = InheritPlan.card(bag(), cardPosition, cardItemId);
        cardPosition = card.position();
        inherit.send(roleB, roleA, card.position());
    }

    private String refusal(Partner donorCandidate, Partner recipientCandidate) {
        // The same bag snapshot is used both to resolve the card and to check the refusal, so the
        // two agree.
        Bag bag = bag();
        Item card = InheritPlan.card(bag, cardPosition, cardItemId);
        return InheritPlan.refusal(bag, donorCandidate, recipientCandidate, card, name(donorCandidate));
    }

    private Bag bag() {
        return bags.bag(0);
    }

    private int heroLevel() {
        // The hero is the first non-null partner flagged self(); if there is none the level is 0.
        for (Partner p : partners) {
            if (p != null && p.self()) {
                return p.level();
            }
        }
        return 0;
    }

    private Partner find(int roleId) {
        if (roleId == -1) {
            return null;
        }
        for (Partner partner : candidates) {
            if (partner.roleId() == roleId) {
                return partner;
            }
        }
        return null;
    }

    private static String name(Partner partner) {
        // A missing partner gives an empty name, so labels blank out and the question text still
        // builds.
        return partner == null ? "" : PartnerPlaque.displayName(partner);
    }

    private String jobName(Partner partner) {
        if (partner == null || data == null) {
            return "";
        }
        // The job is looked up through EquipFilter.job; missing rates or a missing name give an
        // empty string.
        JobRates rates = data.jobRates(EquipFilter.job(partner));
        return rates == null || rates.name() == null ? "" : rates.name();
    }

    private void arrow(String element, float x, final boolean donorSide, final int direction) {
        PackButton button =
                new PackButton(ui, PACK, element, 3, false, () -> step(donorSide, direction));
        put(button, x, ARROW_Y, ARROW, ARROW);
    }

    // Nudges a label up from its layout position by BASELINE_LIFT.
    private static void lift(Label label) {
        label.setY(label.getY() + BASELINE_LIFT);
    }

    // Fits one label into its frame: at the base size if it fits; otherwise, when wrapping is allowed and the text
    // has a space, wraps into two lines with the frame grown one line downward; otherwise shrinks by 1pt steps down
    // to MIN_SIZE.
    private static void fit(Label label, float y, String text, boolean wraps) {
        // Wrap and ellipsis are reset on every call because an earlier call may have left the
        // label in wrap mode.
        label.setText(text);
        label.setWrap(false);
        label.setEllipsis(true);
        applySize(label, y, BASE_SIZE);
        if (!overflows(label)) {
            return;
        }
        // indexOf(' ') > 0 needs a space after the first character: "Ab Cd" wraps, but " Abc" goes
        // to shrinking. Wrapping adds one line of height and lowers y by the same amount, so the
        // top edge stays put.
        if (wraps && text.indexOf(' ') > 0) {
            label.setEllipsis(false);
            label.setWrap(true);
            float line = label.getStyle().font.getLineHeight();
            label.setHeight(label.getHeight() + line);
            label.setY(y - line);
            return;
        }
        // Shrinks 12 → 11 → 10, at most two steps; if the text still overflows at MIN_SIZE, the
        // ellipsis truncates it.
        float size = BASE_SIZE;
        while (size > MIN_SIZE && overflows(label)) {
            size -= 1f;
            applySize(label, y, size);
        }
    }

    private static boolean overflows(Label label) {
        return label.getPrefWidth() > label.getWidth();
    }

    // Applies a font size relative to BASE_SIZE; integer glyph positions only at the unscaled size, and the label is
    // shifted so the scaled text stays vertically anchored within the FIELD_HEIGHT frame.
    private static void applySize(Label label, float y, float size) {
        // Example: size 11 gives a scale of about 0.917, and y drops by about 0.083 × (capHeight −
        // descent), rounded to a whole pixel. Because descent is negative, this span is the cap
        // height plus the depth of the descenders.
        float scale = size / BASE_SIZE;
        label.setFontScale(scale);
        ((GlowLabel) label).setIntegerGlyphs(scale == 1f);
        BitmapFont font = label.getStyle().font;
        label.setHeight(FIELD_HEIGHT);
        label.setY(Math.round(y - (1f - scale) * (font.getCapHeight() - font.getDescent())));
    }

    /** One side of the pair: portrait cell, name, level and job block. */
    private final class Side {

        private final Group cell = new Group();
        private final Image portrait;
        private final Label name;
        private final Label level;
        private final Label job;
        private final float nameY;
        private final float jobY;

        Side(float cellX, String name, String level, String job, float textRight) {
            // Only the cell takes touch, so the tooltip attached in show receives hover while its
            // children stay untouchable.
            cell.setTouchable(Touchable.enabled);
            // Role tile backdrop with the portrait inset inside it.
            Image backdrop = new Image(ui.image("common", "rolebg"));
            backdrop.setTouchable(Touchable.disabled);
            backdrop.setBounds(0f, 0f, CELL, CELL);
            cell.addActor(backdrop);
            portrait = new Image();
            portrait.setScaling(Scaling.fit);
            portrait.setTouchable(Touchable.disabled);
            // Math.round turns PORTRAIT_Y 6.5 into 7, placing the portrait on a whole pixel.
            portrait.setBounds(PORTRAIT_X, Math.round(PORTRAIT_Y), PORTRAIT, PORTRAIT);
            cell.addActor(portrait);
            put(cell, cellX, CELL_Y, CELL, CELL);
            this.name = text(name, textRight);
            this.level = text(level, textRight);
            this.job = text(job, textRight);
            // The lifted layout y is captured once, so every fit starts from the same spot and
            // wrapping or shrinking cannot drift.
            this.nameY = this.name.getY();
            this.jobY = this.job.getY();
        }

        // Repaint the portrait and every text block for one resolved partner.
        void show(Partner partner) {
            // A null partner, or a null icon from the skin, hides the portrait.
            Drawable icon = partner == null ? null : ui.icon("role", partner.icon());
            portrait.setDrawable(icon);
            portrait.setVisible(icon != null);
            fit(name, nameY, InheritWindow.name(partner), false);
            level.setText(partner == null ? "" : "Ур. " + partner.level());
            String jobName = jobName(partner);
            fit(job, jobY, jobName, true);
            // The tooltip receives null instead of an empty job name.
            PartnerTooltip.attach(cell, ui, partner, jobName.isEmpty() ? null : jobName);
        }

        // `right` is the text frame's right edge; the label spans from its layout x to that edge.
        private Label text(String element, float right) {
            Label label = new GlowLabel("", ui.skin(), "default");
            label.setAlignment(Align.topLeft);
            label.setEllipsis(true);
            label.setTouchable(Touchable.disabled);
            InheritWindow.this.place(label, element);
            InheritWindow.lift(label);
            // The +1 makes the right edge inclusive; a label at x 120 with a right edge of 188
            // gets width 69.
            label.setWidth(right - label.getX() + 1f);
            return label;
        }
    }
}
