// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine.utils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The batch for skeletons with dark colours or clipping. The stand-in's renderer draws one rectangle
 * a skeleton, with no dark colour, so a plain polygon batch serves.
 */
public class TwoColorPolygonBatch extends PolygonSpriteBatch {
}
