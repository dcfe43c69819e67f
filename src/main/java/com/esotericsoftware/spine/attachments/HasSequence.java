package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.Color;

/** Interface for attachments that have {@link Sequence} support. */
public interface HasSequence {

	/**
	 * The sequence this attachment exposes. updateSequence refreshes it from the attachment's
	 * current state.
	 */
	Sequence getSequence ();

	String getPath ();

	void setPath (String path);

	/** Updates the {@link Sequence} based on the current state. */
	void updateSequence ();

	Color getColor ();
}
