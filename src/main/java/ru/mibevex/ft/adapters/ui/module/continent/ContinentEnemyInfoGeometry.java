/*
 * Computes the on-screen layout of the enemy information card, which is drawn from a 1024×1536
 * source image cropped at x 112–912 and y 80–1400 and scaled to fit the stage width. The
 * constructor derives every size and position once from the stage size. The source is split into a
 * header (y 80–204), a body (204–1330) and a footer (1330–1400). The card is fitted between a top
 * and a bottom reserved band. The other methods map source-image coordinates into the body and
 * give collapsed or expanded offsets for the card and its fold button.
 */
package ru.mibevex.ft.adapters.ui.module.continent;

/** Pure layout contract for the continent enemy information card. */
public final class ContinentEnemyInfoGeometry {
	public static final float WIDTH = 280f;
	public static final float SIDE_GAP = 10f;
	public static final float FOLD_X = 14f;
	public static final float FOLD_SIZE = 32f;
	public static final float TOP_RESERVE = 192f;
	public static final float BOTTOM_RESERVE = 178f;

	public static final int SOURCE_WIDTH = 1024;

	public static final int SOURCE_HEIGHT = 1536;

	public static final int CROP_X = 112;

	public static final int CROP_Y = 80;

	public static final int CROP_WIDTH = 800;

	public static final int BODY_TOP = 204;

	public static final int FOOTER_TOP = 1330;

	public static final int CROP_BOTTOM = 1400;

	public final boolean collapsed;

	public final float width, scale, headerHeight, footerHeight, contentHeight, height, viewportHeight, x, y;

	private ContinentEnemyInfoGeometry(float stageWidth, float stageHeight, boolean collapsed) {
		this.collapsed = collapsed;
		// Width is capped at 280 and keeps a 10-unit gap on each side. For a 1000-wide stage it is
		// 280, so scale is 280/800 = 0.35, giving a header of 43, a footer of 25 and content of
		// 394.
		width = Math.max(0f, Math.min(WIDTH, stageWidth - SIDE_GAP * 2f));
		scale = width / CROP_WIDTH;
		headerHeight = Math.round((BODY_TOP - CROP_Y) * scale);
		footerHeight = Math.round((CROP_BOTTOM - FOOTER_TOP) * scale);
		contentHeight = Math.round((FOOTER_TOP - BODY_TOP) * scale);
		// Each reserved band is limited to a share of the stage height. On an 800-high stage that
		// is 192 on top and 178 below, leaving 430, so height becomes 430 instead of 462 and the
		// viewport is 362.
		float avoidTop = Math.min(TOP_RESERVE, Math.max(0f, stageHeight * 0.40f));
		float avoidBottom = Math.min(BOTTOM_RESERVE, Math.max(0f, stageHeight * 0.30f));
		float safeHeight = Math.max(0f, stageHeight - avoidTop - avoidBottom);
		height = Math.min(headerHeight + footerHeight + contentHeight, safeHeight);
		viewportHeight = Math.max(0f, height - headerHeight - footerHeight);
		x = Math.round(Math.min(SIDE_GAP, Math.max(0f, stageWidth - width)));
		// Centres the card in the free band above the bottom reserve, measured upward from the
		// stage bottom.
		y = Math.round((safeHeight - height) * 0.5f + avoidBottom);
	}

	public static ContinentEnemyInfoGeometry of(float stageWidth, float stageHeight) {
		return of(stageWidth, stageHeight, false);
	}

	public static ContinentEnemyInfoGeometry of(float stageWidth, float stageHeight, boolean collapsed) {
		return new ContinentEnemyInfoGeometry(stageWidth, stageHeight, collapsed);
	}

	public boolean usable() {
		return width >= 180f && viewportHeight >= 20f;
	}

	public boolean scrolls() {
		return !collapsed && contentHeight > viewportHeight;
	}

	/** Center the fold on the visible header. */
	public float foldY() {
		// In the 430-high example this gives 430 − 43 + 5.5, rounded to 393.
		return Math.round(height - headerHeight + (headerHeight - FOLD_SIZE) * 0.5f);
	}

	public float cardX() {
		// Collapsing moves the card left by its full width plus its x offset, while the fold moves
		// by −x so it stays reachable.
		return collapsed ? -width - x : 0f;
	}

	public float foldX() {
		return collapsed ? -x : FOLD_X;
	}

	public float bodyX(float sourceX) {
		return Math.round((sourceX - CROP_X) * scale);
	}

	public float bodyY(float sourceY, float sourceHeight) {
		// Source y grows downward and body y grows upward, so the result is the element's bottom
		// edge. A 100-high element at source y 204 lands at 394 − 35 = 359.
		return Math.round(contentHeight - (sourceY - BODY_TOP + sourceHeight) * scale);
	}

	public float size(float sourceSize) {
		return Math.round(sourceSize * scale);
	}
}
