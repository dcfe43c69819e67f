/*
 * Decides whether a world point falls on an opaque pixel of a posed skeleton by replaying the
 * renderer's walk: draw order, active bones, clipping ranges, and region or mesh world vertices.
 * Each drawable slot's triangles, clipped if a clip is open, are tested with barycentric
 * coordinates, and the UV under the point is looked up in a TextureHitMask. The vertex buffer and
 * the clipper are fields reused between calls, so one instance handles one query at a time.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.SlotPose;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.Sequence;
import com.esotericsoftware.spine.utils.SkeletonClipping;

/**
 * Попадание точки в видимый пиксель отрисованного Spine-скелета:
 * по треугольникам вложений и маске их текстур.
 */
final class SpinePixelHit {

	/**
	 * Two triangles over the four corners of a region quad.
	 */
	private static final short[] QUAD = {0, 1, 2, 2, 3, 0};

	private final FloatArray vertices = new FloatArray();
	private final SkeletonClipping clip = new SkeletonClipping();

	/** Мировая точка видна на каком-нибудь видимом слоте. */
	boolean covers(Skeleton skeleton, float x, float y, TextureHitMask masks) {
		try {
			// The applied draw order is walked so that clipStart and clipEnd pair up exactly as
			// they do when rendering. The method returns at the first slot that is hit.
			Array<Slot> drawOrder = skeleton.getDrawOrder().getAppliedPose();
			for (int i = 0, n = drawOrder.size; i < n; i++) {
				Slot slot = drawOrder.get(i);
				// clipEnd is still called so that a clip ending on this slot closes.
				if (!slot.getBone().isActive()) {
					clip.clipEnd(slot);
					continue;
				}
				SlotPose pose = slot.getAppliedPose();

				Attachment attachment = pose.getAttachment();
				if (attachment instanceof ClippingAttachment) {
					clip.clipStart(skeleton, slot, (ClippingAttachment)attachment);
					continue;
				}

				Sequence sequence;
				float[] worldVertices; short[] triangles; float alpha;
				if (attachment instanceof RegionAttachment) {
					RegionAttachment region = (RegionAttachment)attachment;
					sequence = region.getSequence();
					// A stride of 2 gives 8 floats, the x and y of four corners, using the offsets
					// of the current sequence frame.
					region.computeWorldVertices(slot, sequence.getOffsets(sequence.resolveIndex(pose)),
						worldVertices = vertices.setSize(8), 0, 2);
					triangles = QUAD;
					alpha = region.getColor().a;
				} else if (attachment instanceof MeshAttachment) {
					MeshAttachment mesh = (MeshAttachment)attachment;
					sequence = mesh.getSequence();
					// The length counts floats, that is two per vertex.
					int length = mesh.getWorldVerticesLength();
					mesh.computeWorldVertices(skeleton, slot, 0, length,
						worldVertices = vertices.setSize(length), 0, 2);
					triangles = mesh.getTriangles();
					alpha = mesh.getColor().a;
				} else {
					clip.clipEnd(slot);
					continue; // служебный или отсутствующий (пустой слот)
				}

				float visibility = pose.getColor().a * alpha;
				// The negated comparison also rejects NaN.
				if (!(visibility > 0f)) {
					clip.clipEnd(slot);
					continue; // невидимый слот не даёт попадания
				}
				int resolved = sequence.resolveIndex(pose);
				TextureRegion region = sequence.getRegion(resolved);

				float[] drawnVertices = worldVertices;
				float[] drawnUvs = sequence.getUVs(resolved);
				short[] drawnTriangles = triangles;
				int drawnCount = triangles.length;
				// Clipping replaces the vertices, UVs and triangles with the clipper's output. The
				// count becomes the number of indices in the clipped triangle list.
				if (clip.isClipping()) {
					clip.clipTrianglesUnpacked(worldVertices, 0, triangles, triangles.length,
						sequence.getUVs(resolved));
					drawnVertices = clip.getClippedVertices().items;
					drawnUvs = clip.getClippedUvs().items;
					drawnTriangles = clip.getClippedTriangles().items;
					drawnCount = clip.getClippedTriangles().size;
				}
				if (trianglesCover(drawnVertices, drawnUvs, drawnTriangles, drawnCount,
					region.getTexture(), x, y, masks)) {
					return true;
				}
				clip.clipEnd(slot);
			}
			return false;
		} finally {
			// Clears any clip left open by an early return or an exception, so the next call
			// starts without one.
			clip.clipEnd();
		}
	}

	/**
	 * Точка лежит внутри какого-нибудь треугольника, а пиксель текстуры под ней,
	 * найденный по барицентрическим координатам в UV, закрыт маской.
	 */
	private static boolean trianglesCover(float[] vertices, float[] uvs, short[] triangles,
			int count, Texture texture, float x, float y, TextureHitMask masks) {
		for (int i = 0; i < count; i += 3) {
			// The mask treats the short index as unsigned, so indices above 32767 still work, and
			// doubling gives the x offset in the xy array.
			int a = (triangles[i] & 0xFFFF) * 2;
			int b = (triangles[i + 1] & 0xFFFF) * 2;
			int c = (triangles[i + 2] & 0xFFFF) * 2;
			// Twice the signed area of the triangle. Near-zero values mean a degenerate triangle,
			// which is skipped.
			float denominator = (vertices[b + 1] - vertices[c + 1]) * (vertices[a] - vertices[c])
				+ (vertices[c] - vertices[b]) * (vertices[a + 1] - vertices[c + 1]);
			if (Math.abs(denominator) < 1e-6f) continue;
			// For example, with a=(0,0), b=(10,0), c=(0,10) and the point (2,3): the denominator
			// is 100, wa is 0.5, wb is 0.2 and wc is 0.3, all non-negative, so the point is
			// inside.
			float wa = ((vertices[b + 1] - vertices[c + 1]) * (x - vertices[c])
				+ (vertices[c] - vertices[b]) * (y - vertices[c + 1])) / denominator;
			float wb = ((vertices[c + 1] - vertices[a + 1]) * (x - vertices[c])
				+ (vertices[a] - vertices[c]) * (y - vertices[c + 1])) / denominator;
			float wc = 1f - wa - wb;
			if (wa < 0f || wb < 0f || wc < 0f) continue; // точка вне треугольника
			// The interpolated UV is scaled to texels and clamped so that u=1 maps to the last
			// column instead of one past it.
			int px = Math.min(texture.getWidth() - 1,
				(int)((uvs[a] * wa + uvs[b] * wb + uvs[c] * wc) * texture.getWidth()));
			int py = Math.min(texture.getHeight() - 1,
				(int)((uvs[a + 1] * wa + uvs[b + 1] * wb + uvs[c + 1] * wc) * texture.getHeight()));
			if (masks.covers(texture, px, py)) return true;
		}
		return false;
	}
}
