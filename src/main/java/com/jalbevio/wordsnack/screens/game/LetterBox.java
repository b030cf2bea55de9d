/*
 * Lays out movable letter tiles on a circle and turns touches on them into a word. touchDown
 * clears the selection and selects the tile under the finger; touchDragged adds each new tile
 * crossed, or removes the last one when the finger returns to the tile before it. touchUp asks
 * GameScreen to check and clear the word. Every selection change is mirrored to GameScreen
 * (addLetterToWord, removeLastLetter, clearWord), and selectedLetters keeps the order. A shuffle
 * is a timed spin run from act; it ends by reordering the array and animating the tiles to their
 * new slots.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.localization.L;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class LetterBox extends BaseWidgetGroup {
	/**
	 * Upper bound, in degrees either way, of the random resting tilt given to each tile.
	 */
	private static final float MAX_ROTATION = 12f;
	/**
	 * Added to the orbit angle each second during a shuffle; act uses that angle as radians.
	 */
	private static final float SHUFFLE_ROT_PER_SEC = 11f;
	private static final float SHUFFLE_DURATION = 0.4f;
	/** If the user has previously selected the letter, allow them to unselect it and all letters that follow? */
	private static final boolean ALLOW_UNDO = true;

	/**
	 * Orbit offset added to every tile's angle during a shuffle; it is reset to 0 when each
	 * shuffle starts.
	 */
	private float shuffleRot;

	/**
	 * Counts consecutive releases made with exactly one tile selected; the fifth one shows the
	 * instruction notification.
	 */
	private int simpleTaps;
	
	private final Pool<Letter> letterPool = new Pool<Letter>() {
		@Override
		protected Letter newObject() {
			return new Letter(false);
		}
	};
	private final Array<Letter> letters = new Array<Letter>();
	/**
	 * Seconds left in the current shuffle; any negative value means no shuffle is running.
	 */
	private float shuffleTime = -1;
	private final GameScreen gameController = ScreenManager.getInstance().getScreen(GameScreen.class);

	/**
	 * unselectAll also locks this list while it deselects tiles and clears it.
	 */
	private final List<Letter> selectedLetters = Collections.synchronizedList(new ArrayList<Letter>());
	
	public LetterBox() {
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// While an extra word is animating, touches are swallowed. Returning true still
				// keeps the drag and up events coming to this listener.
				if (gameController.getGameBoard().getWordDisplay().isAnimatingExtraWord()) return true;
				if (shuffleTime < 0) {
					// Unselect all letters
					unselectAll(false);
					
					// Select letter
					Actor actor = hit(x, y, true);
					// Group hit reaches Letter.hit, so only the inner region of a tile counts.
					if (actor instanceof Letter) trySelect((Letter) actor);
				}
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if (gameController.getGameBoard().getWordDisplay().isAnimatingExtraWord()) return;
				if (shuffleTime < 0){
					// Select letter
					Actor actor = hit(x, y, true);
					if (actor instanceof Letter) trySelect((Letter) actor);
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (gameController.getGameBoard().getWordDisplay().isAnimatingExtraWord()) return;
				
				// Touch UP
				onTouchUp();
			}
		});
	}
	
	private float getLetterRadius(int count) {
		// Fraction of the box height by tile count. For example, 5 tiles in a 400-high box gives
		// 0.34 × 400 = 136.
		float m = count >= 9 ? 0.36f : count >= 7 ? 0.37f : count == 6 ? 0.35f : count >= 4 ? 0.34f : 0.32f;
		return getHeight() * m;
	}
	
	private float getLetterSize(int count) {
		// Tiles shrink as the count grows, from 0.26 of the height for 3 or fewer down to 0.17 for
		// 9 or more.
		float m = count >= 9 ? 0.17f : count >= 7 ? 0.2f : count == 6 ? 0.22f : count == 5 ? 0.23f : count == 4 ? 0.24f : 0.26f;
		return getHeight() * m;
	}
	
	private boolean isNotShuffling() {
		// Also false with no tiles, or while the first tile still has actions such as the settle
		// animation from showLetters. This stops layout from snapping tiles mid-animation and
		// stops a new shuffle from starting.
		return shuffleTime < 0 && letters.size > 0 && !letters.first().hasActions();
	}
	
	private boolean isPreviouslySelected(Letter letter) {
		// The second-to-last selected tile; dragging back onto it undoes the last step.
		return selectedLetters.size() > 1 && letter == selectedLetters.get(selectedLetters.size()-2);
	}
	
	private void layoutLetters() {
		int length = letters.size;
		float radius = getLetterRadius(length);
		// Slot 0 is straight above the centre, and the slots run counter-clockwise. With 4 tiles,
		// slot 1 is at the angle -90°, so sin gives -1 and the tile sits radius to the left.
		float anglePerLetter = 360f / length;
		float size = getLetterSize(length);
		for(int i = 0; i < length; i++) {
			Letter letter = letters.get(i);
			float r = -anglePerLetter * i * MathUtils.PI / 180f;
			float x = getWidth()/2f + MathUtils.sin(r) * radius;
			float y = getHeight()/2f + MathUtils.cos(r) * radius;
			letter.setSizeX(size, -1);
			letter.setPosition(x, y, Align.center);
			// A centred origin makes the random tilts and the shuffle spin turn around the middle
			// of the tile.
			letter.setOrigin(Align.center);
		}
	}
	
	private void onTouchUp() {
		// Notification Tap
		if (selectedLetters.size() == 1) {
			if (++simpleTaps >= 5) {
				NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.game.instruction"));
				simpleTaps = 0;
			}
		} else {
			simpleTaps = 0;
		}
		
		// Check Completion
		boolean completion = gameController.checkWordCompletion();
		
		// Clear / Fail
		gameController.clearWord(!completion);
		// The wobble and wrong-word sound play only when the word was not completed and more than
		// one tile was selected.
		unselectAll(!completion && selectedLetters.size() > 1);
	}
	
	private void showLetters() {
		int length = letters.size;
		float radius = getLetterRadius(length);
		float anglePerLetter = 360f / length;
		for (int i = 0; i < length; i++) {
			Letter letter = letters.get(i);
			float r = -anglePerLetter * i * MathUtils.PI / 180f;
			float x = getWidth()/2f + MathUtils.sin(r) * radius;
			float y = getHeight()/2f + MathUtils.cos(r) * radius;
			
			// Random Rotation
			float rot = letter.getRotation();
			// rotateBy(-rot) first brings the tile back to 0, then it eases to a quarter of the
			// new tilt, pauses, and finishes at the full random tilt.
			float endRot = - rot;
			float setRot = MathUtils.random(-MAX_ROTATION, MAX_ROTATION);
			
			// Affect Action
			letter.clearActions();
			letter.addAction(Actions.parallel(
					Actions.moveToAligned(x, y, Align.center, 0.5f, Interpolation.swingOut),
					Actions.sequence(
							Actions.rotateBy(endRot, 0.1f, Interpolation.sineOut),
							Actions.rotateTo(setRot/4f, 0.15f),
							Actions.delay(0.08f),
							Actions.rotateTo(setRot, 0.1f))));
		}
	}
	
	/**
	 * Fisher–Yates shuffle, done in place with libGDX's shared random generator.
	 */
	private static void shuffleArray(char[] ar) {
		Random rnd = MathUtils.random;
		for (int i = ar.length - 1; i > 0; i--) {
			int j = rnd.nextInt(i + 1);
			// Simple swap
			char temp = ar[j];
			ar[j] = ar[i];
			ar[i] = temp;
		}
	}
	
	private void trySelect(Letter letter) {
		// Allows for undo if [ALLOW_UNDO] is enabled
		if (ALLOW_UNDO && isPreviouslySelected(letter)) {
			unselectLast();
		} else if (!letter.isSelected()) {
			selectLetter(letter);
		}
	}
	
	private void unselectAll(boolean fail) {
		if (fail && selectedLetters.size() > 1) AudioManager.getInstance().playSound("wrong_word");
		
		// fail is passed on so the tiles wobble instead of dipping.
		synchronized (selectedLetters) {
			for (Letter letter : letters) {
				if (letter.isSelected()) letter.setSelected(false, fail);
			}
			selectedLetters.clear();
		}
	}
	
	private void unselectLast() {
		if (selectedLetters.size() > 0) {
			// Removes the tile both here and from GameScreen's word, which keeps the two in step.
			selectedLetters.remove(selectedLetters.size()-1).setSelected(false, false);
			gameController.removeLastLetter();
			AudioManager.getInstance().playSound("letter_select");
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// Shuffle Letters
		if (shuffleTime >= 0) {
			// Layout
			int length = letters.size;
			// Radius scales with swingOut of the remaining fraction: at the start 0.4/0.4 gives
			// the full radius, and it heads toward 0 as time runs out.
			float radius = getLetterRadius(length) * Interpolation.swingOut.apply(shuffleTime/SHUFFLE_DURATION);
			float anglePerLetter = 360f / length;
			shuffleRot += SHUFFLE_ROT_PER_SEC*delta % 360;
			for(int i = 0; i < length; i++) {
				Letter letter = letters.get(i);
				float r = (-anglePerLetter * i * MathUtils.PI / 180f) + shuffleRot;
				letter.setPosition(getWidth()/2f + MathUtils.sin(r) * radius, getHeight()/2f + MathUtils.cos(r) * radius, Align.center);
				// Spin
				letter.setRotation((letter.getRotation() - 2500 * 3/5 * delta) % 360);
			}
			
			// When the time passes zero, the array order changes and showLetters animates the
			// tiles into their new slots. Selection resumes at once, while layout waits until the
			// first tile's actions finish.
			if ((shuffleTime -= delta) < 0) {
				letters.shuffle();
				showLetters();
			}
		}
	}
	
	public void clearSelection() {
		simpleTaps = 0;
		// Clearing by request is not a failure, so no fail animation or sound plays.
		gameController.clearWord(false);
		unselectAll(false);
	}
	
	public Array<Letter> getLetters() {
		return letters;
	}
	
	@Override
	public void layout() {
		super.layout();
		if (isNotShuffling()) layoutLetters();
	}
	
	/**
	 * Each tile goes back to the pool, and the pool is then cleared, so the next setupLetters
	 * obtains new instances.
	 */
	@Override
	public void reset() {
		for (Letter letter : letters) {
			letterPool.free(letter);
		}
		letters.clear();
		letterPool.clear();
		selectedLetters.clear();
	}
	
	public void selectLetter(Letter letter) {
		letter.setSelected(true, false);
		gameController.addLetterToWord(letter);
		// The tile is marked and added to GameScreen's word before it joins selectedLetters;
		// isPreviouslySelected reads the order of that list.
		selectedLetters.add(letter);
		AudioManager.getInstance().playSound("letter_select");
	}
	
	public void setupLetters(String word) {
		setupLetters(word, true);
	}
	
	public void shuffleLetters() {
		// Ignored while a shuffle or the settle animation is running.
		if (isNotShuffling()) {
			shuffleTime = SHUFFLE_DURATION;
			shuffleRot = 0;
			AudioManager.getInstance().playSound("shuffle");
		}
	}

	/**
	 * Resets first, optionally shuffles the characters, then adds one tile per character with a
	 * random tilt. An empty word leaves the box without tiles.
	 */
	public void setupLetters(String word, boolean shuffle) {
		// Reset
		reset();
		
		// Shuffle Word
		char[] letters = word.toCharArray();
		if (shuffle) shuffleArray(letters);
		
		// Create Letters
		for (char c : letters) {
			Letter letter = letterPool.obtain();
			addActor(letter);
			letter.setCharacter(c);
			letter.setOrigin(Align.center);
			letter.setRotation(MathUtils.random(-MAX_ROTATION, MAX_ROTATION));
			this.letters.add(letter);
		}
		layoutLetters();
	}
}
