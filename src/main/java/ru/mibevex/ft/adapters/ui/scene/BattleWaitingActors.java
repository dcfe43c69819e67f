/*
 * Builds and draws waiting fighters at up to two fixed places per side through a caller-supplied
 * Factory, with the right side mirrored. show replaces all current figures. draw puts each one in
 * stand, scales it by SCALE around the point where it stands and restores the batch transform
 * afterwards. clear disposes every figure made here.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.BattleFighter;

/** Фигурки ожидающих бойцов на фиксированных местах по краям поля. */
final class BattleWaitingActors {

    private static final float SCALE = 0.8f;
    /**
     * Only as many fighters as places are shown; any extra ones are dropped.
     */
    private static final int[][] LEFT = { { 65, 300 }, { 155, 300 } };
    private static final int[][] RIGHT = { { 1125, 300 }, { 995, 300 } };

    private final List<BattleFighterActor> actors = new ArrayList<>();
    private final Matrix4 original = new Matrix4();
    private final Matrix4 scaled = new Matrix4();

    void show(List<BattleFighter> left, List<BattleFighter> right, Factory factory) {
        clear();
        add(left, LEFT, false, factory);
        add(right, RIGHT, true, factory);
    }

    private void add(List<BattleFighter> fighters, int[][] places, boolean mirrored, Factory factory) {
        for (int i = 0; i < Math.min(fighters.size(), places.length); i++) {
            BattleFighterActor actor = factory.create(fighters.get(i), places[i][0], places[i][1],
                    mirrored);
            // A null from the factory leaves that place empty.
            if (actor != null) actors.add(actor);
        }
    }

    void draw(Batch batch, int mapHeight) {
        for (BattleFighterActor actor : actors) {
            actor.stand();
            // Уменьшение вокруг точки, в которой стоит фигурка.
            float x = actor.x();
            float y = mapHeight - actor.y();
            original.set(batch.getTransformMatrix());
            // Translate, scale, translate back keeps (x, y) fixed: with SCALE 0.8 a point 100 px
            // above it draws 80 px above.
            scaled.set(original).translate(x, y, 0).scale(SCALE, SCALE, 1).translate(-x, -y, 0);
            batch.setTransformMatrix(scaled);
            try {
                actor.draw(batch, mapHeight);
            } finally {
                // Restored in finally so an exception in draw does not leave the batch scaled.
                batch.setTransformMatrix(original);
            }
        }
    }

    void clear() {
        for (BattleFighterActor actor : actors) actor.dispose();
        actors.clear();
    }

    /** Создание фигурки ожидающего бойца; null пропускается. */
    interface Factory {
        BattleFighterActor create(BattleFighter fighter, float x, float y, boolean mirrored);
    }

}
