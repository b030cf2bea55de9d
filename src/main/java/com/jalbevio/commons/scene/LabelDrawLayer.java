package com.jalbevio.commons.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

/**
 * \brief A class that renders labels on an {@link Actor} independently of the
 * transform.
 */
public class LabelDrawLayer extends Actor {
	/**
	 * Each label maps to its own cached stage position and the Button it sits in, if any; adding
	 * the same label again replaces its entry.
	 */
	private final ObjectMap<Label, LabelInfo> labels = new ObjectMap<>();

	private static class LabelInfo {
		public final Vector2 position;
		public Button button;

		public LabelInfo(float x, float y) {
			this.position = new Vector2(x, y);
		}
	}

	private void calculateLabelPosition(Label label, LabelInfo labelInfo) {
		Button button = labelInfo.button;
		Vector2 position = labelInfo.position;

		// Overwrites the cached point in place, so it holds stage coordinates of the label's local
		// point given by the previous value, then adds the button's state offset scaled by its
		// size.
		label.localToStageCoordinates(position.setZero());
		if (button != null) {
			// Pressed wins over disabled only while enabled; a pressed and disabled button falls
			// through to the disabled offset.
			if (button.isPressed() && !button.isDisabled()) {
				position.add(button.getWidth() * button.style.pressedOffsetX,
						button.getHeight() * button.style.pressedOffsetY);
			} else if (button.isDisabled()) {
				position.add(button.getWidth() * button.style.disabledOffsetX,
						button.getHeight() * button.style.disabledOffsetY);
			} else {
				position.add(button.getWidth() * button.style.unpressedOffsetX,
						button.getHeight() * button.style.unpressedOffsetY);
			}
		}
	}

	private void calculateLabelPositions() {
		for (ObjectMap.Entry<Label, LabelInfo> entry : labels) {
			calculateLabelPosition(entry.key, entry.value);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Positions are refreshed after children act, so draw uses coordinates from this frame's
		// movement.
		calculateLabelPositions();
	}

	/**
	 * Adds a {@link Label} to be rendered using this layer.
	 * 
	 * @param label
	 *            The {@link Label} to add to this layer.
	 */
	public void addLabel(Label label) {
		// The starting point is the negated label size; it is replaced by stage coordinates on the
		// next act.
		labels.put(label, new LabelInfo(-label.getWidth(), -label.getHeight()));

		label.setLayer(this);
	}

	/**
	 * Removes all {@link Label} added to this layer.
	 */
	public void clearLabels() {
		for (Label label : labels.keys()) {
			label.setLayer(null);
		}
		labels.clear();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Only the parent's own offset is subtracted, so the cached stage position lines up only
		// when this layer's parent sits directly in stage space.
		float x = getParent().getX();
		float y = getParent().getY();
		boolean transform = getParent().isTransform();

		for (ObjectMap.Entry<Label, LabelInfo> entry : labels) {
			Label label = entry.key;
			if (!label.isVisible())
				continue;

			float alpha = label.getAlpha();
			if (alpha == 0 || parentAlpha == 0)
				continue;

			float oldX = label.getX();
			float oldY = label.getY();

			// With a transforming parent the label keeps its own position; otherwise it is moved
			// to the cached spot for the draw and put back afterwards, so layout never sees the
			// temporary position.
			if (!transform) {
				LabelInfo labelInfo = entry.value;
				label.setPosition(labelInfo.position.x - x, labelInfo.position.y - y);
			}

			if (label.ignoresParentAlpha())
				label.drawFromLayer(batch, 1);
			else
				label.drawFromLayer(batch, parentAlpha);

			if (!transform)
				label.setPosition(oldX, oldY);
		}
	}

	/**
	 * Removes a {@link Label} that was added to this layer previously.
	 * 
	 * @param label
	 *            The {@link Label} to remove from this layer.
	 */
	public void removeLabel(Label label) {
		labels.remove(label);

		label.setLayer(null);
	}

	/**
	 * Called when the {@link Label} has been updated its layout. This method is
	 * not intended to be called by users.
	 * 
	 * @param label
	 *            The {@link Label} that was just updated.
	 */
	protected void updatedLayout(Label label) {
		LabelInfo labelInfo = labels.get(label);
		// The button is looked up only once, on the first layout after it is unset, by walking up
		// the parents to the nearest Button.
		if (labelInfo != null && labelInfo.button == null) {
			Actor actor = label.getParent();
			while (actor != null) {
				if (actor instanceof Button) {
					labelInfo.button = (Button) actor;
					return;
				}
				actor = actor.getParent();
			}
		}
	}
}
