/*
 * Checks that the battle overlay keeps its drawn pieces and labels in the top 120 units of a 1250
 * by 650 arena, each box wholly inside the outer third of its own side. The HUD is drawn into a
 * proxy Batch that records every five-argument TextureRegion draw as an x, y, width, height box.
 * The actors of the HUD's first two child groups are then added as boxes of their own. Each box
 * must sit in the left or right third, and both sides must end with the same count of at least
 * seven.
 */
package ru.mibevex.ft.adapters.ui.scene;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.adapters.ui.UiSkin;

public class BattleHudTest {

    /**
     * Frames, bars, marks and portraits (drawn with the shipped battle layout and common/rolebg) and
     * the name and HP labels stand in the top 120 of the arena, each wholly in the outer third of
     * its own side, clear of the fighters below.
     */
    @Test
    public void eachSidesOverlayStandsInItsOwnTopCorner() {
        UiSkin ui = HeadlessUi.skin();
        BattleHud hud = new BattleHud(ui, () -> { }, null);
        hud.skipVisible(false);
        hud.names("Own", "Foe");
        // Gives each side partial health with different fills, own side at 50 of 100 and the foe
        // at 80 of 100.
        hud.health(50, 100, 80, 100);
        hud.portraits(ui.image("common", "itembg"), ui.image("common", "itembg"));
        List<float[]> drawn = new ArrayList<>();
        // The proxy replaces a real Batch, so drawing needs no GL context. It answers
        // getTransformMatrix with a new identity Matrix4 and any float-returning method with 0f.
        // Every other method gets null.
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getTransformMatrix")) return new Matrix4();
                    // Only the draw(TextureRegion, x, y, width, height) form is recorded, with
                    // args[1] to args[4] as the box. Other draw overloads pass through unrecorded.
                    if (method.getName().equals("draw") && args.length == 5 && args[0] instanceof TextureRegion) {
                        drawn.add(new float[] {(float) args[1], (float) args[2], (float) args[3], (float) args[4]});
                    }
                    return method.getReturnType() == float.class ? 0f : null;
                });
        // Parent alpha 1; draw walks the HUD's children, and their region draws land in the list.
        hud.draw(batch, 1f);
        // The first two children are taken as the two sides' groups. Each of their actors adds its
        // own position and size as a box next to the recorded draws.
        for (int side = 0; side < 2; side++) {
            for (Actor label : ((Group) hud.getChildren().get(side)).getChildren()) {
                drawn.add(new float[] {label.getX(), label.getY(), label.getWidth(), label.getHeight()});
            }
        }
        int left = 0, right = 0;
        for (float[] box : drawn) {
            String at = box[0] + "," + box[1] + " " + box[2] + "x" + box[3];
            // The vertical band: y must be at least 650 - 120 = 530 and the top edge at most 650.
            // For example, a box 40 high at y 600 passes because it spans 600 to 640.
            assertTrue(at, box[1] >= 650 - 120 && box[1] + box[3] <= 650);
            // The thirds of the 1250 width are 0 to 416.67 and 833.33 to 1250. A box at x 400 that
            // is 40 wide ends at 440, so it fits neither third and fails.
            if (box[0] >= 0 && box[0] + box[2] <= 1250 / 3f) left++;
            else if (box[0] >= 1250 * 2 / 3f && box[0] + box[2] <= 1250) right++;
            else throw new AssertionError("between the corners: " + at);
        }
        // Equal counts show that the two sides carry the same pieces.
        assertTrue(left + " " + right, left == right && left >= 7);
    }
}
