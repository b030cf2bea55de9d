/*
 * Draws the swipe trail over the selected letters. Letter centres in stage coordinates plus the
 * current touch point become a Catmull-Rom spline, which is sampled into a path and passed to a
 * CurvedLineDrawer after every change. layout must run before dragging so touch y can be flipped
 * against the screen height.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.wordsnack.util.CurvedLineDrawer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class GameLine {
	private static final int LINE_SAMPLES = 70;

	private final CatmullRomSpline<Vector2> spline = new CatmullRomSpline<Vector2>();
	private final Array<Vector2> path = new Array<Vector2>();
	private final Array<Vector2> letterPoints = new Array<Vector2>();
	private final CurvedLineDrawer lineDrawer = new CurvedLineDrawer("img/line.png");
	private Vector2 touchPoint;
	private float topY;

	private void updatePath() {
		path.clear();

		if (letterPoints.size > 0 && touchPoint != null) {
			// The first letter and the touch point are repeated as end control points so the
			// non-looping spline runs from the first letter to the finger; two letters give [L0,
			// L0, L1, T, T].
			Vector2[] cp = new Vector2[letterPoints.size + 3];
			cp[0] = letterPoints.get(0);
			for (int i = 0; i < letterPoints.size; i++) {
				cp[i + 1] = letterPoints.get(i);
			}
			cp[cp.length - 2] = touchPoint;
			cp[cp.length - 1] = touchPoint;

			spline.set(cp, false);

			for (int i = 0; i < LINE_SAMPLES; i++) {
				path.add(spline.valueAt(new Vector2(), i / (LINE_SAMPLES - 1f)));
			}
		}

		lineDrawer.update(path);
	}

	public void addLetter(Letter letter) {
		letterPoints.add(letter.localToStageCoordinates(new Vector2(letter.getWidth() / 2, letter.getHeight() / 2)));
		updatePath();
	}

	public void clearLine() {
		letterPoints.clear();
		touchPoint = null;
		updatePath();
	}

	public void dispose() {
		lineDrawer.dispose();
	}

	public void draw(Camera camera) {
		lineDrawer.draw(camera);
	}

	public void layout() {
		topY = Gdx.graphics.getHeight();
		lineDrawer.setThickness(Gdx.graphics.getWidth() * 0.023f);
	}

	public void removeLastLetter() {
		letterPoints.pop();
		updatePath();
	}

	public void touchDragged(int x, int y) {
		if (touchPoint == null) {
			touchPoint = new Vector2();
		}

		// Screen y counts down from the top, so it is flipped against topY; the same point object
		// is reused until clearLine sets it to null.
		touchPoint.set(x, topY - y);
		updatePath();
	}

	public void touchUp() {
		clearLine();
	}
}
