package ru.mibevex.ft.adapters.ui.module.npc;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.boundary.platform.AssetSource;

/**
 * An NPC's portrait: the first frame of its avatar atlas, drawn with the atlas offsets.
 * The atlas loads once its asset is ready and is cached per path.
 */
public final class PortraitActor extends Actor implements Disposable {

    private final AssetSource source;
    private final Map<String, AvatarAtlas> atlases = new HashMap<String, AvatarAtlas>();
    private AvatarAtlas atlas;
    private String path = "";

    public PortraitActor(AssetSource source) {
        this.source = source;
    }

    /** Switches to {@code path}; the atlas binds once the asset is ready. */
    public void show(String path) {
        // null is treated as no portrait.
        this.path = path == null ? "" : path;
        // A cached atlas is reused at once; otherwise the field stays null until resolve loads it.
        atlas = atlases.get(this.path);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        resolve();
    }

    private void resolve() {
        // Loads at most once per path, and only after the source reports the asset ready.
        if (atlas != null || path.isEmpty() || !source.ready(path)) return;
        atlas = AvatarAtlas.load(path);
        atlases.put(path, atlas);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Resolved in draw too, so the portrait appears on the first frame its asset is ready even
        // if act has not run yet.
        resolve();
        if (atlas == null || atlas.frameCount() == 0) return;
        TextureRegion frame = atlas.frame(0);
        if (frame == null) return;
        // offsetY is measured downward from the anchor: y 230, offsetY 10 and height 80 draw at
        // 140. Rounding keeps the frame on whole pixels.
        batch.draw(frame, Math.round(getX() + atlas.offsetX(0)),
                Math.round(getY() - (atlas.offsetY(0) + frame.getRegionHeight())));
    }

    @Override
    public void dispose() {
        // The current atlas is disposed too; a later show reloads it from the source.
        for (AvatarAtlas cached : atlases.values()) cached.dispose();
        atlases.clear();
        atlas = null;
    }
}
