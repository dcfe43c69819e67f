/*
 * Shows an avatar in a UI group: a plain AvatarActor child for the idle action, with a Spine
 * figure playing the war idle clip drawn instead when one can be built. show resets and picks what
 * to display, and act advances loading and the figure. draw uses the figure when it draws and
 * otherwise falls back to the children.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

import java.util.Collections;

import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.AvatarConfig;

public final class AvatarPreview extends Group implements Disposable {
    private final AvatarActor fallback;
    private final BattleAvatarSpine spines;
    private BattleAvatarSpine.Figure figure;

    public AvatarPreview(AssetSource source) {
        setTransform(false);
        fallback = new AvatarActor(source);
        addActor(fallback);
        spines = new BattleAvatarSpine(source);
    }

    public void show(AvatarConfig config) {
        hide();
        if (config == null) return;
        if (config.idle().built()) fallback.show(config.idle());
        // A Spine figure is tried only when the idle and war idle actions share one path.
        if (!config.idle().path().equals(config.warIdle().path())) return;
        figure = spines.figure(config);
        if (figure == null) return;
        figure.play(config.warIdle(), true);
        spines.start(Collections.singletonList(config.warIdle().path()));
    }

    public void hide() {
        figure = null;
        fallback.hide();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        fallback.setSize(getWidth(), getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (figure == null) return;
        spines.step();
        figure.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (figure != null && spines.available()) {
            // Flushing before clipping keeps earlier sprites out of the scissor area. The flush in
            // finally renders the figure before the scissor is removed.
            batch.flush();
            // With an empty clip area nothing is drawn, not even the fallback.
            if (!clipBegin(getX(), getY(), getWidth(), getHeight())) return;
            var drawn = false;
            try {
                batch.setColor(getColor());
                drawn = figure.draw(
                        batch, 0, getX() + getWidth() * .5f,
                        -getY(), false, parentAlpha
                );
            }
            finally {
                batch.flush();
                clipEnd();
            }
            // The children, including the fallback, are skipped only when the figure reports that
            // it drew.
            if (drawn) return;
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public void dispose() {
        spines.dispose();
        fallback.dispose();
    }
}
