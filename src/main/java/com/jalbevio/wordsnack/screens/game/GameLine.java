package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.wordsnack.util.CurvedLineDrawer;
import com.badlogic.gdx.i;
import com.badlogic.gdx.math.b;
import com.badlogic.gdx.math.n;
import com.badlogic.gdx.utils.a;

public class GameLine {
	private static final int LINE_SAMPLES = 70;

	private final b<n> spline = new b<n>();
	private final a<n> path = new a<n>();
	private final a<n> letterPoints = new a<n>();
	private final CurvedLineDrawer lineDrawer = new CurvedLineDrawer("img/line.png");
	private n touchPoint;
	private float topY;

	private void updatePath() {
		path.clear();

		if (letterPoints.b > 0 && touchPoint != null) {
			// The first letter and the touch point are each repeated so the spline passes through
			// the end points instead of only between them.
			n[] cp = new n[letterPoints.b + 3];
			cp[0] = letterPoints.get(0);
			for (int i = 0; i < letterPoints.b; i++) {
				cp[i + 1] = letterPoints.get(i);
			}
			cp[cp.length - 2] = touchPoint;
			cp[cp.length - 1] = touchPoint;

			spline.b(cp, false);

			for (int i = 0; i < LINE_SAMPLES; i++) {
				// Dividing by samples minus one makes the last sample land exactly at t = 1, the
				// touch point.
				path.a(spline.c(new n(), i / (LINE_SAMPLES - 1f)));
			}
		}

		lineDrawer.update(path);
	}

	public void addLetter(Letter letter) {
		letterPoints.a(letter.localToStageCoordinates(new n(letter.getWidth() / 2, letter.getHeight() / 2)));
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

	public void draw(com.badlogic.gdx.graphics.a batch) {
		lineDrawer.draw(batch);
	}

	public void layout() {
		topY = i.graphics.getHeight();
		lineDrawer.setThickness(i.graphics.getWidth() * 0.023f);
	}

	/**
	 * Pop on an empty letter list is not guarded, so callers must remove only letters they added.
	 */
	public void removeLastLetter() {
		letterPoints.pop();
		updatePath();
	}

	public void touchDragged(int x, int y) {
		if (touchPoint == null) {
			touchPoint = new n();
		}

		// Touch y grows downward; flipping against the screen height puts the point in the same
		// y-up space as the letter points.
		touchPoint.l(x, topY - y);
		updatePath();
	}

	public void touchUp() {
		clearLine();
	}
}
